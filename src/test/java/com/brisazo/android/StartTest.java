/*
 * Starts the launcher through its full lifecycle on a 960 by 540 dp landscape screen, checks and
 * prints the Home screen's texts, and draws the decor view into a bitmap saved as launcher.png.
 * Native graphics mode lets that drawing produce real pixels.
 */
package com.brisazo.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher through its lifecycle, its texts printed and its screen drawn to a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class StartTest {
    @Test
    public void launcherStartsOnHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        List<String> texts = Ui.texts(screen);
        System.out.println("Launcher screen: " + texts);
        assertTrue(texts.contains("Home"));
        assertTrue(texts.contains("Player"));
        assertTrue(texts.contains("Game not found"));

        // The bitmap is sized to the laid-out decor view. The PNG goes to the folder named by the
        // screenshot.dir system property, or to target when it is unset.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File(System.getProperty("screenshot.dir", "target"), "launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
