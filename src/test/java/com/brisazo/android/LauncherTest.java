/*
 * Robolectric tests of MainActivity, the launcher. The class also holds the static helpers the
 * other test classes share: start, iso, writeXex and positive. The tests cover when Play starts
 * GameActivity and how the launcher asks for all-files access. They also cover the warning for an
 * unsupported edition, the one-run variants behind a long press, how a player name is cleaned, and
 * how an edition is identified by the digest of default.xex.
 */
package com.brisazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    static MainActivity start() {
        // An installed app always has its native library folder; Robolectric's leaves it unset.
        android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The folder is set under dataDir before the activity is built, so launcher code that
        // reads nativeLibraryDir gets a path; setup then runs the activity through create, start
        // and resume.
        info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View screen(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Folders are created first. The bytes written decide the edition GameEdition reports.
     */
    static void writeXex(byte[] data) throws Exception {
        MainActivity.gameRoot().mkdirs();
        Files.write(new File(MainActivity.gameRoot(), "default.xex").toPath(), data);
    }

    /** An Xbox disc image: the media descriptor at one of GameIso's partition offsets. */
    static File iso(String name, long partition) throws Exception {
        // The file is sparse. Seeking to partition + 0x10000 and writing the 20-byte marker plus 8
        // zero bytes makes it partition + 0x1001C bytes long; for partition 0, that is 0x1001C.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(partition + 0x10000);
            out.write("MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[8]);
        }
        return file;
    }

    /**
     * This is the button that confirms a prompt or accepts a text field. Ui.idle runs the click's
     * follow-up work before the caller checks results.
     */
    static void positive() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    /**
     * Without game data the tile reads "Game not found", and tapping it only shows a toast. Once
     * an image is set, Play starts GameActivity and stores a launch time greater than zero.
     */
    @Test
    public void playStartsTheGameOnlyWithGameData() throws Exception {
        MainActivity activity = start();
        Ui.tap(screen(activity), "Game not found");
        assertEquals("Game not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        GameOptions.set(activity, GameOptions.GAME_ISO, iso("game.iso", 0x0FD90000L).getPath());
        Ui.tap(screen(activity), "Home");
        Ui.tap(screen(activity), "Play");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.getSharedPreferences("fh2_diagnostics", 0).getLong("last_launch_ms", 0) > 0);
    }

    @Test
    public void withoutStorageAccessTheLauncherAsksForItThenShowsWhatItFinds() throws Exception {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        // MODE_ERRORED denies all-files access. On start, the launcher shows a toast and opens the
        // system settings screen for this package.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, "com.brisazo.android", AppOpsManager.MODE_ERRORED);
        MainActivity activity = start();
        assertEquals("To use internal storage, allow the app access to all files.", ShadowToast.getTextOfLatestToast());
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.getAction());
        assertEquals("package:com.brisazo.android", asked.getDataString());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, "com.brisazo.android", AppOpsManager.MODE_ALLOWED);
        writeXex(new byte[]{1});
        // The result is RESULT_CANCELED, yet the launcher then finds the game. So it checks access
        // again on return rather than going by the result code.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        Ui.idle();
        assertTrue(Ui.texts(screen(activity)).contains("Play"));
        shadowOf(activity).clearNextStartedActivities();
        // Access is now allowed, so a new launcher starts nothing.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    /**
     * A default.xex whose digest is not a supported edition makes Play show a warning instead of
     * starting. "Play anyway" starts the game.
     */
    @Test
    public void anUnsupportedEditionWarnsAndPlayAnywayStarts() throws Exception {
        writeXex("not the supported edition".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = start();
        Ui.tap(screen(activity), "Play");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Unsupported game edition", shadowOf(warning).getTitle().toString());
        assertEquals("Play anyway", warning.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        positive();
        assertEquals(GameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOffersTheOneRunVariants() throws Exception {
        MainActivity activity = start();
        GameOptions.set(activity, GameOptions.GAME_ISO, iso("game.iso", 0).getPath());
        Ui.tap(screen(activity), "Home");
        View tile = Ui.find(screen(activity), "Play");
        while (!tile.isLongClickable()) tile = (View) tile.getParent();
        tile.performLongClick();
        Ui.idle();
        // Item 1 starts the game with the fh2.resolucao extra set to "480p". Item 4 asks for
        // arguments in a text field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Ui.idle();
        assertEquals("480p", shadowOf(activity).getNextStartedActivity().getStringExtra("fh2.resolucao"));

        tile.performLongClick();
        Ui.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Ui.idle();
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText("--fps=60  --x=1");
        positive();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The text is split on whitespace, so the double space yields no empty argument.
        assertEquals("[--fps=60, --x=1]", java.util.Arrays.toString(started.getStringArrayExtra("fh2.args")));
    }

    /**
     * Leading and trailing spaces are trimmed, inner runs of spaces become one, and symbols are
     * dropped, so "  Ab  c!!" becomes "Ab c". Text with no letters or digits is refused with a
     * toast, and the stored name is kept.
     */
    @Test
    public void editingThePlayerNameStoresTheCleanedGamertag() {
        MainActivity activity = start();
        Ui.tap(screen(activity), "Edit player name");
        EditText field = (EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        field.setText("  Ab  c!!");
        positive();
        assertEquals("Ab c", GameOptions.get(activity, GameOptions.GAMERTAG));
        assertTrue(Ui.texts(screen(activity)).contains("Ab c"));

        Ui.tap(screen(activity), "Edit player name");
        field = (EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        field.setText("!!! ###");
        positive();
        assertEquals("The name needs letters or digits.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ab c", GameOptions.get(activity, GameOptions.GAMERTAG));
    }

    /**
     * With no default.xex, GameEdition.of returns null. Otherwise sha256 holds the lowercase hex
     * SHA-256 of the file bytes, and the digest of these bytes is not a supported edition.
     */
    @Test
    public void gameEditionIsTheDigestOfDefaultXex() throws Exception {
        File folder = MainActivity.gameRoot();
        assertNull(GameEdition.of(RuntimeEnvironment.getApplication(), folder));
        writeXex("abc".getBytes(StandardCharsets.US_ASCII));
        GameEdition edition = GameEdition.of(RuntimeEnvironment.getApplication(), folder);
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", edition.sha256);
        assertFalse(edition.supported());
    }
}
