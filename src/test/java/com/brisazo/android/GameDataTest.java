/*
 * Robolectric tests of the launcher's Game and Achievements screens, driven through the Ui helpers
 * by the labels a user would tap. Each test checks what the launcher leaves behind: toasts, stored
 * GameOptions values, and files in the save and achievement folders. When a tap opens the document
 * picker, pickFile answers the pending request with a file URI, the way the picker would. The save
 * tests write fake progress under SaveTransfer.userRoot, then check three things: what an export
 * copies, how an import replaces the user folder, and the order in which importable folders are
 * offered.
 */
package com.brisazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListPopupWindow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own launcher from
     * LauncherTest.start.
     */
    private final MainActivity activity = LauncherTest.start();

    /**
     * The decor view covers the whole launcher window, so Ui.tap and Ui.texts can find any label
     * on the current screen.
     */
    private View screen() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Call only right after a tap that opened the picker. The queued request is taken and checked
     * to be ACTION_OPEN_DOCUMENT, so a tap that started something else fails here. Ui.idle lets
     * the launcher handle the result and post its toast before the caller asserts.
     */
    private void pickFile(File file) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Ui.idle();
    }

    /**
     * Parent folders are created first, so nested paths such as achievements/icons/1.png can be
     * written in one call. An existing file is overwritten.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A file without the media descriptor is refused with a toast and nothing is stored. A built
     * image is then stored as GAME_ISO, becomes the game data root and is shown on the Game
     * screen. After that, Home reports the game as ready, and "Stop using the ISO" clears the
     * choice again.
     */
    @Test
    public void anXboxImageIsChosenAndAPlainFileRefused() throws Exception {
        File plain = new File(activity.getCacheDir(), "plain.iso");
        write(plain, "not a disc");
        Ui.tap(screen(), "Game");
        Ui.tap(screen(), "Use the game ISO");
        pickFile(plain);
        assertEquals("The file is not an Xbox disc image.", ShadowToast.getTextOfLatestToast());
        assertNull(GameIso.chosen(activity));

        // LauncherTest.iso writes the marker at partition + 0x10000, here at 0x02090000.
        File iso = LauncherTest.iso("game.iso", 0x02080000L);
        Ui.tap(screen(), "Use the game ISO");
        pickFile(iso);
        assertEquals("ISO chosen", ShadowToast.getTextOfLatestToast());
        assertEquals(iso.getPath(), GameOptions.get(activity, GameOptions.GAME_ISO));
        assertEquals(iso, GameIso.gameDataRoot(activity));
        assertTrue(Ui.texts(screen()).contains(iso.getPath()));
        Ui.tap(screen(), "Home");
        assertTrue(Ui.texts(screen()).contains("Ready to play"));

        Ui.tap(screen(), "Game");
        Ui.tap(screen(), "Stop using the ISO");
        assertNull(GameIso.chosen(activity));
    }

    /**
     * Item 2 of the language dropdown is Brazilian Portuguese. Picking it stores "pt-BR", adds a
     * language and a country argument for the game, and updates the description shown under the
     * option.
     */
    @Test
    public void theGameLanguageIsPickedFromItsDropdown() {
        Ui.tap(screen(), "Game");
        Ui.tap(screen(), "The game's language");
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals("Português (Brasil) · Voiced", popup.getListView().getAdapter().getItem(2));
        popup.performItemClick(2);
        Ui.idle();
        assertEquals("pt-BR", GameOptions.get(activity, GameOptions.GAME_LANGUAGE));
        // The check uses containsAll, so other arguments may come before, between or after these
        // two.
        assertTrue(GameOptions.arguments(activity).containsAll(java.util.Arrays.asList("--user_language=9", "--user_country=13")));
        assertTrue(Ui.texts(screen()).contains("Brazilian Portuguese texts and voices"));
    }

    /**
     * With no save yet, both import and export fail with a toast. Once progress exists, an export
     * copies it into one new folder. An import of that folder, after the progress was changed and
     * a second profile added, brings the old file back and removes the added profile. So an import
     * replaces the user folder; it does not merge into it.
     */
    @Test
    public void aSaveExportsAndImportsBackOverChangedProgress() throws Exception {
        Ui.tap(screen(), "Game");
        Ui.tap(screen(), "Import a save");
        assertEquals("No save to import in jogos/.", ShadowToast.getTextOfLatestToast());
        Ui.tap(screen(), "Export the save");
        assertEquals("Could not export: There is no save yet.", ShadowToast.getTextOfLatestToast());

        File user = SaveTransfer.userRoot(activity);
        write(new File(user, "E0000123456789AB/progress.dat"), "lap 1");
        write(new File(user, "achievements/catalog_1.json"), "{}");
        write(new File(user, "achievements/icons/1.png"), "icon");
        Ui.tap(screen(), "Export the save");
        // Only directories are counted, and this test has made exactly one export, so there must
        // be exactly one.
        File[] exports = SaveTransfer.exportsFolder().listFiles(File::isDirectory);
        assertEquals(1, exports.length);
        assertEquals("Save exported to " + exports[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(exports[0], "achievements/catalog_1.json").isFile());
        // The catalog is exported but the icons folder under achievements is not.
        assertFalse(new File(exports[0], "achievements/icons").exists());

        write(new File(user, "E0000123456789AB/progress.dat"), "lap 9");
        write(new File(user, "F0000123456789AB/progress.dat"), "other");
        Ui.tap(screen(), "Import a save");
        // Item 0 is the export just made, because importable lists exports first, newest first,
        // and no backup exists in this test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Ui.idle();
        // The chosen folder is not applied until this confirmation is accepted with positive.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Replace the current progress?", shadowOf(confirm).getTitle().toString());
        LauncherTest.positive();
        assertEquals("lap 1", read(new File(user, "E0000123456789AB/progress.dat")));
        assertFalse(new File(user, "F0000123456789AB").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save imported from BrisaZo-saves-exportados/"));
    }

    /**
     * The catalog has three entries and the toml unlocks only id 1. Entry 2 has flags 0 and is
     * still locked, so its label and description are hidden behind a secret placeholder. Entry 3
     * has flags 8 and is locked, so it is listed by name with its locked_description in place of
     * its description, along with its gamerscore as "30 G".
     */
    @Test
    public void achievementsAreListedLockedSecretAndUnlocked() throws Exception {
        Ui.tap(screen(), "Achievements");
        assertTrue(Ui.texts(screen()).contains("No achievements yet."));

        File folder = Achievements.folder(activity);
        write(new File(folder, "catalog_4D5307F1.json"), "{\"title_id\":\"4D5307F1\",\"achievements\":["
                + "{\"id\":1,\"label\":\"First Win\",\"description\":\"Win a race.\",\"gamerscore\":10,\"flags\":8,\"image_id\":5},"
                + "{\"id\":2,\"label\":\"Hidden\",\"description\":\"Find it.\",\"gamerscore\":20,\"flags\":0},"
                + "{\"id\":3,\"label\":\"Collector\",\"description\":\"Bought 10 cars.\",\"locked_description\":\"Buy 10 cars.\","
                + "\"gamerscore\":30,\"flags\":8}]}");
        // 2024-01-01 00:00:00 UTC as a Windows filetime.
        write(new File(folder, "4D5307F1.toml"), "[unlocked.1]\nfiletime = 133485408000000000\n");
        // Leaving and reopening the screen makes it read the folder again, after the files written
        // above.
        Ui.tap(screen(), "Home");
        Ui.tap(screen(), "Achievements");
        List<String> texts = Ui.texts(screen());
        assertTrue(texts.contains("First Win"));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("Win a race.\nUnlocked on ") && t.contains("2024")));
        assertTrue(texts.contains("Secret achievement"));
        assertTrue(texts.contains("Keep playing to find out."));
        assertFalse(texts.contains("Hidden"));
        assertTrue(texts.contains("Collector"));
        assertTrue(texts.contains("Buy 10 cars."));
        assertFalse(texts.contains("Bought 10 cars."));
        assertTrue(texts.contains("30 G"));
    }

    /**
     * GameIso.check returns null for an image with the marker at any of the four partition
     * offsets. For anything else it returns the message to show: a file it cannot read gets a
     * message starting with "Could not read the file: ".
     */
    @Test
    public void isoCheckLooksAtEveryPartitionOffset() throws Exception {
        for (long partition : new long[]{0, 0x0FD90000L, 0x02080000L, 0x18300000L}) {
            assertNull(GameIso.check(LauncherTest.iso(partition + ".iso", partition)));
        }
        // The marker lands at 0x10100, which matches none of the offsets, so the file is refused.
        File shifted = LauncherTest.iso("shifted.iso", 0x100);
        assertEquals("The file is not an Xbox disc image.", GameIso.check(shifted));
        assertTrue(GameIso.check(new File(activity.getCacheDir(), "missing.iso")).startsWith("Could not read the file: "));
    }

    /**
     * Folders are named by timestamp. The result holds the two exports that contain a profile
     * folder, newest first, followed by the backup. The newest export holds only a notes folder
     * and is left out of the list. The backup holds only achievements and is still listed.
     */
    @Test
    public void importableListsExportsThenBackupsNewestFirst() throws Exception {
        write(new File(SaveTransfer.backupsFolder(), "2024-01-02_00-00-00/achievements/a"), "x");
        write(new File(SaveTransfer.exportsFolder(), "2024-01-01_00-00-00/0123456789ABCDEF/a"), "x");
        write(new File(SaveTransfer.exportsFolder(), "2024-01-03_00-00-00/0123456789ABCDEF/a"), "x");
        write(new File(SaveTransfer.exportsFolder(), "2024-01-04_00-00-00/notes/a"), "x");
        List<File> folders = SaveTransfer.importable();
        assertEquals(3, folders.size());
        assertEquals("2024-01-03_00-00-00", folders.get(0).getName());
        assertEquals("2024-01-01_00-00-00", folders.get(1).getName());
        assertEquals(SaveTransfer.backupsFolder(), folders.get(2).getParentFile());
    }
}
