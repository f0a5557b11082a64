/*
 * Robolectric tests of GameActivity on a 640x360 dp landscape screen. play starts the game the way
 * the launcher does, then delivers surfaceChanged so start-up work runs as it would once a real
 * surface exists. SDLActivity.startedWith records the arguments the game was started with.
 * SDLControllerManager.received records each controller event as a string, so tests clear it and
 * compare lists. Touches are given as fractions of the controls' size. Other checks read files the
 * start leaves behind: the options toml, save backups under jogos/BrisaZo-saves and session logs
 * under jogos/fh2-logs.
 */
package com.brisazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLControllerManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class GameScreenTest {
    /**
     * Files and preferences live in the application, so they carry over from one play call to the
     * next in the same test; tests use this to model a restart.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The game screen as the launcher's Play starts it. */
    private GameActivity play(Intent extras) throws Exception {
        MainActivity launcher = LauncherTest.start();
        GameOptions.set(launcher, GameOptions.GAME_ISO, LauncherTest.iso("game.iso", 0).getPath());
        Ui.tap(launcher.getWindow().getDecorView(), "Home");
        Ui.tap(launcher.getWindow().getDecorView(), "Play");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        if (extras != null) intent.putExtras(extras);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        SurfaceView surface = surface(game.get());
        // The fake surface never changes size by itself, so every registered callback is told the
        // surface is 640x360. Without this, size-dependent setup such as the controls layout would
        // not run.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(surface.getHolder(), 0, 640, 360);
        }
        return game.get();
    }

    private static ViewGroup content(GameActivity game) {
        return game.findViewById(android.R.id.content);
    }

    private static SurfaceView surface(GameActivity game) {
        // The surface is the first child of the first child of content. Wrapping it in another
        // layout would break this lookup.
        return (SurfaceView) ((ViewGroup) content(game).getChildAt(0)).getChildAt(0);
    }

    private static TouchControlsView controls(GameActivity game) {
        // Only direct children of content are searched; an AssertionError is thrown when none is a
        // TouchControlsView.
        for (int i = 0; i < content(game).getChildCount(); i++) {
            if (content(game).getChildAt(i) instanceof TouchControlsView) return (TouchControlsView) content(game).getChildAt(i);
        }
        throw new AssertionError("no controls");
    }

    /** A finger down and up at a fraction of the controls' size. */
    private static void touch(TouchControlsView view, float x, float y, float toX) {
        // The finger goes down at (x, y), moves horizontally to toX and lifts there, 10 ms apart.
        // On a 640-pixel-wide view, x = 0.90 gives 576 pixels. Ui.idle runs whatever the view
        // posted before the caller checks the events.
        long now = SystemClock.uptimeMillis();
        float px = x * view.getWidth(), py = y * view.getHeight(), tx = toX * view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, tx, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, tx, py, 0));
        Ui.idle();
    }

    private static File sessionLog() {
        // Usage logs end in _uso.log and are skipped. Exactly one session log must exist, so this
        // fits tests that call play once.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "jogos/fh2-logs")
                .listFiles((dir, name) -> name.endsWith(".log") && !name.endsWith("_uso.log"));
        assertEquals(1, logs.length);
        return logs[0];
    }

    /**
     * A profile already exists before the start, so one backup holding save.dat is made. The
     * bundled options toml is written. The arguments given in the extras reach the game next to
     * the data roots, and the extra gamertag replaces the default one rather than being added
     * beside it. The session log starts with a header that lists the arguments.
     */
    @Test
    public void setUpAndArgumentsReachTheGame() throws Exception {
        File profile = new File(app.getFilesDir(), "fh2/user/0123456789ABCDEF");
        profile.mkdirs();
        Files.write(new File(profile, "save.dat").toPath(), new byte[]{1, 2, 3});
        Intent extras = new Intent().putExtra("fh2.args", new String[]{"--fps_cap=1", "--user_gamertag=Extra"});
        GameActivity game = play(extras);

        File toml = new File(app.getFilesDir(), "fh2/user/fh2.toml");
        assertTrue(new String(Files.readAllBytes(toml.toPath()), StandardCharsets.UTF_8).startsWith("# fh2.toml"));
        File[] backups = new File(Environment.getExternalStorageDirectory(), "jogos/BrisaZo-saves").listFiles(File::isDirectory);
        // Only one start has run, so exactly one backup folder is expected.
        assertEquals(1, backups.length);
        assertTrue(new File(backups[0], "0123456789ABCDEF/save.dat").isFile());

        List<String> args = Arrays.asList(SDLActivity.startedWith);
        assertTrue(args.contains("--game_data_root=" + GameIso.chosen(app).getPath()));
        assertTrue(args.contains("--user_data_root=" + new File(app.getFilesDir(), "fh2/user").getPath()));
        assertTrue(args.contains("--gpu_plugin=xenos"));
        assertTrue(args.contains("--fps_cap=1"));
        assertTrue(args.contains("--user_gamertag=Extra"));
        assertFalse(args.contains("--user_gamertag=Player"));
        String header = new String(Files.readAllBytes(sessionLog().toPath()), StandardCharsets.UTF_8);
        assertTrue(header.startsWith("===== partida "));
        assertTrue(header.contains("-- argumentos do jogo\n--game_data_root="));
        assertNotNull(game);
    }

    /**
     * The first touch on a control sends the "add" line once, then the control's axis goes to 1.0
     * on press and back to 0.0 on release. The key at (0.64, 0.84) sends down and up for code 96.
     * The stick is dragged two radii to the left.
     */
    @Test
    public void aTouchOnAControlReachesTheGame() throws Exception {
        SDLControllerManager.added.clear();
        SDLControllerManager.received.clear();
        TouchControlsView controls = controls(play(null));
        touch(controls, 0.90f, 0.66f, 0.90f);
        touch(controls, 0.76f, 0.76f, 0.76f);
        assertEquals(Arrays.asList("add -100 buttons 1011111 axes 6 110001", "axis 5 1.0", "axis 5 0.0",
                "axis 4 1.0", "axis 4 0.0"), SDLControllerManager.received);

        SDLControllerManager.received.clear();
        touch(controls, 0.64f, 0.84f, 0.64f);
        assertEquals(Arrays.asList("down 96", "up 96"), SDLControllerManager.received);

        SDLControllerManager.received.clear();
        // The stick radius is 0.21 of the view height. Dividing by the width turns it into a
        // fraction that touch accepts; on a view of about 640x360 this is about 0.118.
        float radius = 0.21f * controls.getHeight() / controls.getWidth();
        // Dragging twice the radius still reads -1.0, so the stick's value stops at full
        // deflection.
        touch(controls, 0.16f, 0.66f, 0.16f - radius * 2);
        assertEquals(Arrays.asList("axis 0 -1.0", "axis 0 0.0"), SDLControllerManager.received);

        // received is not cleared here. The list still equals the stick events after the key
        // touch, so once added is emptied the key sends nothing.
        SDLControllerManager.added.clear();
        touch(controls, 0.64f, 0.84f, 0.64f);
        assertEquals(Arrays.asList("axis 0 -1.0", "axis 0 0.0"), SDLControllerManager.received);
    }

    /**
     * While a gamepad is active, touches and tilt send nothing. With tilt steering on and
     * sensitivity 1.5, a tilt of 0.5 gives 0.75, and a tilt of 2 gives 3.0, which is capped to
     * 1.0. A gamepad becoming active again releases steering with axis 0 at 0.0.
     */
    @Test
    public void controlsHideWithAGamepadAndTiltSteers() throws Exception {
        TouchControlsView controls = controls(play(null));
        SDLControllerManager.received.clear();
        controls.onGamepadActive();
        touch(controls, 0.90f, 0.66f, 0.90f);
        controls.setTilt(0.5f);
        assertTrue(SDLControllerManager.received.isEmpty());
        controls.onGamepadGone();
        // The fields are set directly, skipping the settings dialog that the next test goes
        // through.
        controls.tiltSteering = true;
        controls.tiltSensitivity = 1.5f;
        controls.setTilt(0.5f);
        controls.setTilt(2f);
        assertEquals(Arrays.asList("axis 0 0.75", "axis 0 1.0"), SDLControllerManager.received);
        controls.onGamepadActive();
        assertEquals(Arrays.asList("axis 0 0.75", "axis 0 1.0", "axis 0 0.0"), SDLControllerManager.received);
    }

    @Test
    public void steeringComesBackWhenTiltIsTurnedOffOrAnArrowIsLetGo() throws Exception {
        // A gravity sensor is added before the game starts; the settings dialog is then expected
        // to show the tilt switch.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        GameActivity game = play(null);
        TouchControlsView controls = controls(game);
        controls.setEditing(true);
        Ui.tap(game.getWindow().getDecorView(), "Settings");
        Switch tilt = (Switch) Ui.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                "Steer by tilting the phone");
        tilt.setChecked(true);
        SDLControllerManager.received.clear();
        controls.setTilt(0.5f);
        // Turning tilt off sends 0.0, so steering does not stay at the last tilt.
        tilt.setChecked(false);
        assertEquals(Arrays.asList("axis 0 0.5", "axis 0 0.0"), SDLControllerManager.received);

        controls.setEditing(false);
        controls.setSteeringArrows(true);
        SDLControllerManager.received.clear();
        // The arrows sit at 0.74 of the height; left at 0.08 and right at 0.24 of the width.
        float y = 0.74f * controls.getHeight(), left = 0.08f * controls.getWidth(), right = 0.24f * controls.getWidth();
        controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, y, 0));
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT marks pointer index 1, the right finger, as the
        // one going down. The plain ACTION_POINTER_UP that follows has index 0, so the left finger
        // is lifted while the right stays down. Steering stays at 1.0 and nothing more is sent.
        controls.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, left, right, y));
        controls.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, left, right, y));
        assertEquals(Arrays.asList("axis 0 -1.0", "axis 0 1.0"), SDLControllerManager.received);
    }

    /** Two fingers down, at x0 and x1. */
    private static MotionEvent fingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            coords[i].y = y;
        }
        coords[0].x = x0;
        coords[1].x = x1;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * GameActivity must declare all four changes in the manifest's configChanges, so Android hands
     * them to the running activity instead of recreating it. Masking with handled ignores any
     * other declared bits.
     */
    @Test
    public void theGameScreenHandlesTheChangesThatWouldRecreateIt() throws Exception {
        int handled = ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE
                | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_DENSITY;
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, GameActivity.class), 0);
        assertEquals(handled, info.configChanges & handled);
    }

    /**
     * A touch at (0.50, 0.92) enters edit mode and shows the hint. The control at 0.90 is dragged
     * to 0.60 and made larger, and the key at (0.64, 0.84) is picked and hidden. On the next start
     * the moved control answers at 0.60 and the hidden key sends nothing. After a confirmed Reset,
     * the control answers at 0.90 again.
     */
    @Test
    public void editModeMovesResizesHidesAndResetsAndKeepsIt() throws Exception {
        GameActivity game = play(null);
        TouchControlsView controls = controls(game);
        View screen = game.getWindow().getDecorView();
        touch(controls, 0.50f, 0.92f, 0.50f);
        assertTrue(controls.isEditing());
        assertTrue(Ui.texts(screen).contains("Tap a control to pick it, drag to move it"));

        touch(controls, 0.90f, 0.66f, 0.60f);
        Ui.tap(screen, "Larger");
        touch(controls, 0.64f, 0.84f, 0.64f);
        Ui.tap(screen, "Show/hide");
        Ui.tap(screen, "Done");
        assertFalse(controls.isEditing());
        assertFalse(Ui.texts(screen).contains("Done"));

        game = play(null);
        controls = controls(game);
        SDLControllerManager.received.clear();
        // The hidden key's touch adds nothing, so the list holds only the moved control's events.
        touch(controls, 0.64f, 0.84f, 0.64f);
        touch(controls, 0.60f, 0.66f, 0.60f);
        assertEquals(Arrays.asList("axis 5 1.0", "axis 5 0.0"), SDLControllerManager.received);

        controls.setEditing(true);
        Ui.tap(game.getWindow().getDecorView(), "Reset");
        LauncherTest.positive();
        controls.setEditing(false);
        SDLControllerManager.received.clear();
        touch(controls, 0.90f, 0.66f, 0.90f);
        assertEquals(Arrays.asList("axis 5 1.0", "axis 5 0.0"), SDLControllerManager.received);
    }

    /**
     * Two switches are changed in the settings dialog and the dialog is dismissed. The next start
     * reads steering arrows on and stretch off, and the left arrow at (0.08, 0.74) steers to -1.0.
     */
    @Test
    public void controlsSettingsAreThereAtTheNextStart() throws Exception {
        GameActivity game = play(null);
        controls(game).setEditing(true);
        Ui.tap(game.getWindow().getDecorView(), "Settings");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Switch) Ui.find(dialog.getWindow().getDecorView(), "Steer with arrows")).setChecked(true);
        ((Switch) Ui.find(dialog.getWindow().getDecorView(), "Image stretched to the whole screen")).setChecked(false);
        dialog.dismiss();
        Ui.idle();
        TouchControlsView controls = controls(play(null));
        assertTrue(controls.steeringArrows);
        assertFalse(GameOptions.stretch(app));
        SDLControllerManager.received.clear();
        touch(controls, 0.08f, 0.74f, 0.08f);
        assertEquals(Arrays.asList("axis 0 -1.0", "axis 0 0.0"), SDLControllerManager.received);
    }

    /**
     * SHOW_FPS adds an fps overlay that starts as "-- fps". ROOT_PROFILE adds a GPU/PWR panel and
     * is switched off again once the game has started. The fh2.uso extra writes a usage log, named
     * like the session log with _uso, that has its own header.
     */
    @Test
    public void overlaysFollowTheOptions() throws Exception {
        GameOptions.flag(app, GameOptions.SHOW_FPS, true);
        GameOptions.flag(app, GameOptions.ROOT_PROFILE, true);
        GameActivity game = play(new Intent().putExtra("fh2.uso", true));
        List<String> texts = Ui.texts(game.getWindow().getDecorView());
        assertTrue(texts.contains("-- fps"));
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("GPU ") && text.contains("\nPWR ")));
        assertFalse(GameOptions.flag(app, GameOptions.ROOT_PROFILE));
        File usage = new File(sessionLog().getPath().replace(".log", "_uso.log"));
        assertTrue(new String(Files.readAllBytes(usage.toPath()), StandardCharsets.UTF_8).contains("===== partida "));
    }

    /**
     * An argument from the extras replaces a default option with the same name. So exactly one
     * --log_file remains and --mnk_mode=false replaces true, while the other mnk options stay. The
     * repeated bare word appears only once.
     */
    @Test
    public void launcherArgumentsReplaceOnlyOptionsOfTheSameName() throws Exception {
        play(new Intent().putExtra("fh2.args", new String[]{"--log_file=/x.log", "--mnk_mode=false", "word", "word"}));
        List<String> args = Arrays.asList(SDLActivity.startedWith);
        assertEquals(1, args.stream().filter(a -> a.startsWith("--log_file=")).count());
        assertTrue(args.contains("--log_file=/x.log"));
        assertFalse(args.contains("--mnk_mode=true"));
        assertTrue(args.containsAll(Arrays.asList("--mnk_mode=false", "--mnk_mouse=true", "--mnk_preset=race")));
        assertEquals(1, args.stream().filter("word"::equals).count());
    }

    /**
     * Twelve backups exist and the start makes one more, 13 in all. Eleven are kept: the oldest
     * (00) plus the newest ten (03 to 11 and the new one). That removes 01 and 02. If no new
     * backup had been made, 02 would be among the newest ten, so its absence shows one was made.
     */
    @Test
    public void backupsKeepTheOldestAndTheNewestTen() throws Exception {
        new File(app.getFilesDir(), "fh2/user/achievements").mkdirs();
        File base = new File(Environment.getExternalStorageDirectory(), "jogos/BrisaZo-saves");
        for (int i = 0; i < 12; i++) new File(base, String.format("2020-01-01_00-00-%02d", i)).mkdirs();
        play(null);
        List<String> kept = Arrays.asList(base.list((dir, name) -> new File(dir, name).isDirectory()));
        assertEquals(11, kept.size());
        assertTrue(kept.contains("2020-01-01_00-00-00"));
        assertFalse(kept.contains("2020-01-01_00-00-01"));
        assertFalse(kept.contains("2020-01-01_00-00-02"));
        assertTrue(kept.contains("2020-01-01_00-00-03"));
    }

    /**
     * A toml with no recorded digest is treated as user-edited and left alone. The test then
     * writes a file and records its SHA-256 as lowercase hex under settings_sha256. The next start
     * finds the file still matching that digest, so it replaces it with the current bundled copy.
     */
    @Test
    public void theOptionsFileReplacesOnlyAnEarlierBundledCopy() throws Exception {
        File toml = new File(app.getFilesDir(), "fh2/user/fh2.toml");
        toml.getParentFile().mkdirs();
        Files.write(toml.toPath(), "edited = 1\n".getBytes(StandardCharsets.UTF_8));
        play(null);
        assertEquals("edited = 1\n", new String(Files.readAllBytes(toml.toPath()), StandardCharsets.UTF_8));

        Files.write(toml.toPath(), "old = 1\n".getBytes(StandardCharsets.UTF_8));
        // The digest recorded when an earlier bundled version was written.
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
        StringBuilder hex = new StringBuilder();
        for (byte b : sha.digest("old = 1\n".getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        app.getSharedPreferences("fh2", Context.MODE_PRIVATE).edit().putString("settings_sha256", hex.toString()).commit();
        play(null);
        assertTrue(new String(Files.readAllBytes(toml.toPath()), StandardCharsets.UTF_8).startsWith("# fh2.toml"));
    }

    /**
     * At mdpi, dp equal pixels. On 2400x1080 the height limits the box: 1080 × 16 / 9 = 1920 wide.
     * On 1080x2400 the width limits it: 1080 × 9 / 16 = 607.5, kept as 607. setQualifiers changes
     * the configuration used by the next activity that play builds.
     */
    @Test
    @Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
    public void theLetterboxIsTheLargest16By9BoxInTheWindow() throws Exception {
        GameOptions.stretch(app, false);
        SurfaceView surface = surface(play(null));
        assertEquals(1920, surface.getLayoutParams().width);
        assertEquals(1080, surface.getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("w1080dp-h2400dp-port-mdpi");
        surface = surface(play(null));
        assertEquals(1080, surface.getLayoutParams().width);
        assertEquals(607, surface.getLayoutParams().height);
    }
}
