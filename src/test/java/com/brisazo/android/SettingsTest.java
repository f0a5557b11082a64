/*
 * Checks that each settings row writes its option and the game argument derived from it, by
 * tapping rows and moving sliders on the launcher screen. Rows are found by their title: row
 * climbs from the title to the content beside a divider, and slider searches that content for its
 * Slider, whose setValue reaches the listeners as a drag would. Other tests cover rows greyed out
 * by a parent option, HDR rows that need an HDR10 display, the restore dialog, the app language
 * across recreation, and an old anti-aliasing value read in its new form.
 */
package com.brisazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.slider.Slider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final MainActivity activity = LauncherTest.start();

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private List<String> arguments() {
        return GameOptions.arguments(activity);
    }

    /** The row (divider and content) that shows the title. */
    private View row(String title) {
        View view = Ui.find(screen(), title);
        // Climbs until the parent's first child is the view tagged divider, so the result is the
        // row content next to that divider; the title's TextView can sit several levels below it.
        while (!(view.getParent() instanceof ViewGroup && ((ViewGroup) view.getParent()).getChildAt(0).getTag() == "divider")) {
            view = (View) view.getParent();
        }
        return view;
    }

    private Slider slider(View row) {
        // Depth-first, returning the first Slider under the view, or null.
        if (row instanceof Slider) return (Slider) row;
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                Slider found = slider(((ViewGroup) row).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void changingARowChangesTheOptionAndItsArgument() {
        Ui.tap(screen(), "Graphics");
        // Slider position 4 is expected to give a render scale of 50, shown in the title and
        // passed as the native scale argument.
        slider(row("Render resolution  100 %")).setValue(4);
        assertEquals("50", GameOptions.get(activity, GameOptions.RENDER_SCALE));
        assertTrue(arguments().contains("--fh2_nativo_escala=50"));
        assertTrue(Ui.texts(screen()).contains("Render resolution  50 %"));
        Ui.tap(screen(), "MSAA");
        Ui.tap(screen(), "2x");
        // One MSAA choice feeds two arguments.
        assertTrue(arguments().contains("--gpu_msaa_muestras=2"));
        assertTrue(arguments().contains("--fh2_nativo_msaa=2"));
        slider(row("Grass  ×1.0")).setValue(2);
        assertTrue(arguments().contains("--fh2_mundo_grama=0.5"));

        Ui.tap(screen(), "Performance");
        // Choosing 60 FPS with Mailbox is expected to give a 120 Hz refresh rate and allow the
        // mailbox present mode.
        Ui.tap(screen(), "60");
        Ui.tap(screen(), "Mailbox");
        assertTrue(arguments().contains("--video_mode_refresh_rate=120"));
        assertTrue(arguments().contains("--vulkan_allow_present_mode_mailbox=true"));

        Ui.tap(screen(), "Volume");
        Ui.tap(screen(), "150 %");
        Ui.tap(screen(), "Gamepad only");
        assertTrue(arguments().contains("--audio_ganancia_pct=150"));
        assertTrue(arguments().contains("--fh2_android_vibracao_modo=gamepad"));

        Ui.tap(screen(), "Display");
        Ui.tap(screen(), "Show FPS");
        assertTrue(GameOptions.flag(activity, GameOptions.SHOW_FPS));
        // HDR rows stay hidden on the default display, which reports no HDR capability.
        assertFalse(Ui.texts(screen()).contains("HDR output"));
    }

    @Test
    public void hdrRowsShowOnlyOnAnHdr10Screen() {
        android.view.Display display = ((android.hardware.display.DisplayManager)
                activity.getSystemService(android.content.Context.DISPLAY_SERVICE)).getDisplay(0);
        // Gives display 0 HDR10 support with 800 as maximum luminance; the test then expects
        // 1000.0 as the display maximum argument and a 200 nits choice on screen.
        org.robolectric.Shadows.shadowOf(display).setDisplayHdrCapabilities(0, 800f, 400f, 0.1f,
                android.view.Display.HdrCapabilities.HDR_TYPE_HDR10);
        Ui.tap(screen(), "Display");
        Ui.tap(screen(), "HDR output");
        assertTrue(arguments().contains("--present_hdr=true"));
        assertTrue(arguments().contains("--present_hdr_display_max_nits=1000.0"));
        assertTrue(Ui.texts(screen()).contains("200 nits  ▾"));
    }

    @Test
    public void greyedRowsFollowTheirParent() {
        Ui.tap(screen(), "Performance");
        assertTrue(row("Fastest core for the game").isEnabled());
        Ui.tap(screen(), "Pin threads to cores");
        assertFalse(GameOptions.flag(activity, GameOptions.PIN_THREADS));
        // Greying is checked on the first child of the row content. Turning pin threads off also
        // sets the affinity argument to off.
        View fastest = ((ViewGroup) row("Fastest core for the game")).getChildAt(0);
        assertFalse(fastest.isEnabled());
        assertTrue(arguments().contains("--fh2_android_afinidade=off"));
        Ui.tap(screen(), "Pin threads to cores");
        assertTrue(((ViewGroup) row("Fastest core for the game")).getChildAt(0).isEnabled());

        Ui.tap(screen(), "Graphics");
        Ui.tap(screen(), "FSR");
        // FSR greys render resolution and CAS brings it back; the Emulated renderer greys shadow
        // quality and drops the native renderer argument.
        assertFalse(((ViewGroup) row("Render resolution  100 %")).getChildAt(0).isEnabled());
        Ui.tap(screen(), "CAS");
        assertTrue(((ViewGroup) row("Render resolution  100 %")).getChildAt(0).isEnabled());
        assertTrue(((ViewGroup) row("Shadow quality")).getChildAt(0).isEnabled());
        Ui.tap(screen(), "Emulated");
        assertFalse(((ViewGroup) row("Shadow quality")).getChildAt(0).isEnabled());
        assertFalse(arguments().contains("--nfsmw_renderizador=nativo"));
    }

    @Test
    public void restoreDefaultsAsksThenKeepsNameAndLanguage() {
        GameOptions.set(activity, GameOptions.GAMERTAG, "Ace");
        GameOptions.set(activity, GameOptions.APP_LANGUAGE, "en");
        Ui.tap(screen(), "Performance");
        Ui.tap(screen(), "60");
        Ui.tap(screen(), "Restore defaults");
        // Nothing changes until the dialog's positive button confirms; the gamertag and app
        // language survive the restore.
        assertEquals("60", GameOptions.get(activity, GameOptions.FPS));
        LauncherTest.positive();
        assertEquals("Defaults restored", ShadowToast.getTextOfLatestToast());
        assertEquals("30", GameOptions.get(activity, GameOptions.FPS));
        assertEquals("Ace", GameOptions.get(activity, GameOptions.GAMERTAG));
        assertEquals("en", GameOptions.get(activity, GameOptions.APP_LANGUAGE));
        assertTrue(Ui.texts(screen()).contains("Restore defaults"));
    }

    @Test
    public void pickingALanguageShowsTheLauncherInIt() {
        // Its own controller, so the activity can be recreated to show the saved language.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.tap(controller.get().getWindow().getDecorView(), "Language");
        Ui.tap(controller.get().getWindow().getDecorView(), "Português");
        assertEquals("pt", GameOptions.get(controller.get(), GameOptions.APP_LANGUAGE));
        controller.recreate();
        List<String> texts = Ui.texts(controller.get().getWindow().getDecorView());
        assertTrue(texts.contains("Início"));
        // Section headers are shown upper-cased.
        assertTrue(texts.contains("Idioma do app".toUpperCase(java.util.Locale.ROOT)));
        Ui.tap(controller.get().getWindow().getDecorView(), "English");
        controller.recreate();
        assertTrue(Ui.texts(controller.get().getWindow().getDecorView()).contains("Home"));

        // With System language the launcher follows the device locale: English by default,
        // Portuguese once the qualifiers change to pt.
        Ui.tap(controller.get().getWindow().getDecorView(), "System language");
        controller.recreate();
        assertTrue(Ui.texts(controller.get().getWindow().getDecorView()).contains("Home"));
        RuntimeEnvironment.setQualifiers("pt");
        controller.recreate();
        assertTrue(Ui.texts(controller.get().getWindow().getDecorView()).contains("Início"));
    }

    @Test
    public void theArrowRowsSetTheNextGameScreensControls() {
        Ui.tap(screen(), "Display");
        Ui.tap(screen(), "Steer with arrows");
        slider(row("Arrow steering strength  100 %")).setValue(55);
        assertTrue(Ui.texts(screen()).contains("Arrow steering strength  55 %"));
        // A new controls view reads the saved options when built, as the next game screen would;
        // 55 % becomes an arrow lock of 0.55.
        TouchControlsView controls = new TouchControlsView(activity);
        assertTrue(controls.steeringArrows);
        assertEquals(0.55f, controls.arrowLock, 0.001f);
    }

    @Test
    public void anOldAntiAliasingValueReadsAsMsaaWithItsSamples() {
        // The old value msaa2 is read back split into the mode msaa and 2 samples.
        GameOptions.set(activity, GameOptions.ANTI_ALIASING, "msaa2");
        assertEquals("msaa", GameOptions.get(activity, GameOptions.ANTI_ALIASING));
        assertEquals("2", GameOptions.get(activity, GameOptions.MSAA_SAMPLES));
        assertTrue(arguments().contains("--gpu_msaa_muestras=2"));
    }
}
