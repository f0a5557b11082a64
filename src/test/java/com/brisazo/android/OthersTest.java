/*
 * Drives the launcher's Others and About sections the way a user does, through Robolectric. Each
 * test taps rows by their text with Ui, answers the activity requests the launcher starts, and
 * checks toasts, saved options, game arguments and files. Driver zips are built in the cache
 * folder and fed back through the import request. Reports are created through their dialogs and
 * read back from the share provider or from a picked file. await polls for work that finishes off
 * the main thread, and the crash test swaps the default uncaught exception handler only for its
 * own length.
 */
package com.brisazo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OthersTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly started
     * launcher.
     */
    private final MainActivity activity = LauncherTest.start();

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    /** A driver zip named Turnip v24; elfClass 2 is 64-bit, 1 is 32-bit, 0 leaves the .so out. */
    private File driverZip(String name, int elfClass) throws Exception {
        return driverZip(name, elfClass, "Turnip v24");
    }

    private File driverZip(String name, int elfClass, String driver) throws Exception {
        // The zip always carries meta.json naming the driver and its library file. Only a positive
        // elfClass adds the library entry, whose bytes begin an ELF header with elfClass as the
        // fifth byte; the first test's rejected and accepted zips differ only in this byte or in
        // the missing entry.
        File zip = new File(activity.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("meta.json"));
            out.write(("{\"name\":\"" + driver + "\",\"libraryName\":\"libvulkan_freedreno.so\"}").getBytes(StandardCharsets.UTF_8));
            if (elfClass > 0) {
                out.putNextEntry(new ZipEntry("lib/libvulkan_freedreno.so"));
                out.write(new byte[]{0x7F, 'E', 'L', 'F', (byte) elfClass, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        3, 0, (byte) 0xB7, 0, 1, 0, 0, 0});
            }
        }
        return zip;
    }

    private void importDriver(File zip) {
        Ui.tap(screen(), "Import a driver zip");
        // The tap starts a request for a result. Its intent is answered with RESULT_OK and the
        // zip's file Uri, as a picker would, then the looper is drained so the import's toast is
        // posted before the caller checks it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        Ui.idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times, 50 ms apart, so for about 20 seconds, draining the main looper
        // each round so results posted from background work get delivered; the last assert fails
        // the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Ui.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aDriverZipImportsIsChosenAndRemoved() throws Exception {
        Ui.tap(screen(), "Others");
        // Three imports in order: no library entry, a 32-bit library, then a 64-bit one. Only the
        // last succeeds, and each failure puts its reason in the latest toast.
        importDriver(driverZip("no-so.zip", 0));
        assertEquals("Could not import the driver: The zip has no driver .so.", ShadowToast.getTextOfLatestToast());
        importDriver(driverZip("arm32.zip", 1));
        assertEquals("Could not import the driver: The driver must be an Android arm64 library.",
                ShadowToast.getTextOfLatestToast());
        importDriver(driverZip("turnip.zip", 2));
        assertEquals("Driver imported", ShadowToast.getTextOfLatestToast());
        // A name of dots alone gets the default folder, and the drivers already there stay.
        importDriver(driverZip("dots.zip", 2, ".."));
        assertEquals("Driver imported", ShadowToast.getTextOfLatestToast());
        // The dots-only driver lands in gpu_drivers/driver, beside Turnip_v24 from the earlier
        // import.
        assertTrue(new File(activity.getFilesDir(), "gpu_drivers/driver/libvulkan_freedreno.so").isFile());

        // The driver's row shows its folder name, the display name with the space turned into an
        // underscore. Choosing it sets the directory argument, with a trailing slash, and the
        // library name taken from meta.json.
        Ui.tap(screen(), "Turnip_v24");
        File folder = new File(activity.getFilesDir(), "gpu_drivers/Turnip_v24");
        assertTrue(GameOptions.arguments(activity).contains("--android_gpu_driver_dir=" + folder.getPath() + "/"));
        assertTrue(GameOptions.arguments(activity).contains("--android_gpu_driver_name=libvulkan_freedreno.so"));
        assertTrue(Ui.texts(screen()).contains("Turnip and Qualcomm drivers are for Adreno GPUs."));

        // Deleting removes the folder, clears the saved choice and leaves the directory argument
        // with an empty value.
        Ui.tap(screen(), "Delete the chosen one");
        assertFalse(folder.exists());
        assertEquals("", GameOptions.get(activity, GameOptions.DRIVER));
        assertTrue(GameOptions.arguments(activity).contains("--android_gpu_driver_dir="));
        assertFalse(Ui.texts(screen()).contains("Turnip_v24"));

        // A saved name with no folder behind it; reopening the section shows the fallback notice.
        GameOptions.set(activity, GameOptions.DRIVER, "Gone");
        Ui.tap(screen(), "Others");
        assertTrue(Ui.texts(screen()).contains("The chosen driver is no longer installed; the system driver is used."));
    }

    @Test
    public void theDriverTestSaysTheDiagnosticsLibraryIsMissing() throws Exception {
        Ui.tap(screen(), "Others");
        assertTrue(Ui.texts(screen()).contains("Not tested yet"));
        Ui.tap(screen(), "Test the driver");
        // The driver test reports by toast after background work, so the toast is awaited; this
        // test expects loading the diagnostics library to fail.
        await(() -> "Could not load the diagnostics library.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Creates a report through the Others section and gives the dialog that offers it. */
    private AlertDialog createReport(String description) throws Exception {
        Ui.tap(screen(), "Others");
        Ui.tap(screen(), "Create report");
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        // The first dialog is the description prompt, whose view is a LinearLayout with the text
        // field as its first child.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((LinearLayout) shadowOf(ask).getView()).getChildAt(0)).setText(description);
        LauncherTest.positive();
        // Confirming replaces the prompt with the dialog that offers the report, seen as a latest
        // dialog different from the prompt.
        await(() -> ShadowAlertDialog.getLatestDialog() != ask);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void aReportCarriesTheDescriptionAndIsSharedThroughTheProvider() throws Exception {
        createReport("Crashed at the bridge");
        // Positive on the offer shares the report as a chooser wrapping an ACTION_SEND whose
        // stream is a content Uri of the reports provider.
        LauncherTest.positive();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.brisazo.android.reports", uri.getAuthority());
        // Exactly one report file is expected in cache/reports, and the bytes read through the
        // provider must equal it.
        File[] reports = new File(activity.getCacheDir(), "reports").listFiles();
        assertEquals(1, reports.length);
        byte[] shared;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            shared = out.toByteArray();
        }
        assertArrayEquals(Files.readAllBytes(reports[0].toPath()), shared);
        String report = null;
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(shared))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // The description must follow its label on the next line inside the relatorio.txt
                // entry.
                if (entry.getName().equals("relatorio.txt")) report = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        assertTrue(report.contains("Descrição do jogador:\nCrashed at the bridge"));
    }

    @Test
    public void anUncaughtExceptionIsRecordedHandedOnAndReported() throws Exception {
        // The recording handler goes in before the launcher starts, so the launcher's own handler
        // hands crashes on to it; the finally block puts the original back for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        java.util.List<Throwable> handedOn = new java.util.ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        try {
            MainActivity launcher = LauncherTest.start();
            RuntimeException crash = new IllegalStateException("boom");
            // Calls the launcher's handler directly instead of crashing a thread. It must hand the
            // same exception on exactly once and write last-java-crash.txt, starting with a
            // Timestamp line and then the exception's toString.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(java.util.Collections.singletonList(crash), handedOn);
            String recorded = new String(Files.readAllBytes(new File(launcher.getFilesDir(), "last-java-crash.txt").toPath()),
                    StandardCharsets.UTF_8);
            assertTrue(recorded.matches("(?s)Timestamp: \\d+\njava.lang.IllegalStateException: boom\n.*"));

            // A session log is written before the report is made. The report is then expected to
            // name the crash file as from this session and to carry it unchanged.
            File log = new File(Diagnostics.sessionLogFolder(), "fh2_20240101_000000.log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), "x".getBytes(StandardCharsets.UTF_8));
            String report = null, zipped = null;
            try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(Diagnostics.createReport(launcher)))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    if (entry.getName().equals("relatorio.txt")) report = text;
                    if (entry.getName().equals("last-java-crash.txt")) zipped = text;
                }
            }
            assertTrue(report.contains(" (nesta sessão), em last-java-crash.txt"));
            assertEquals(recorded, zipped);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void aReportIsSavedWhereTheUserPicks() throws Exception {
        // With an empty description, the offer's neutral button saves instead of sharing, starting
        // an ACTION_CREATE_DOCUMENT request that is answered with a cache file Uri.
        createReport("").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Ui.idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        File target = new File(activity.getCacheDir(), "saved.zip");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        Ui.idle();
        assertEquals("Diagnostics saved", ShadowToast.getTextOfLatestToast());
        // The saved file must match, byte for byte, the report kept in cache/reports.
        File report = new File(activity.getCacheDir(), "reports").listFiles()[0];
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aboutShowsTheVersionAndLogsReachTheGame() {
        Ui.tap(screen(), "About");
        assertTrue(Ui.texts(screen()).contains("0.4.5 (6f88eeca, 2026-11-05 13:21)"));
        Ui.tap(screen(), "Others");
        // Turning Verbose log on adds its flag to the game arguments.
        Ui.tap(screen(), "Verbose log");
        assertTrue(GameOptions.arguments(activity).contains("--log_detalhado=true"));
    }
}
