package com.brisazo.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.libsdl.app.SDLActivity;

/** Runs the game. */
public final class GameActivity extends SDLActivity
    implements TouchControlsView.Host, InputManager.InputDeviceListener, SensorEventListener {

  private static final String TAG = "FH2";

  /** The options file, in the user data root. */
  private static final String SETTINGS = "fh2.toml";

  private String gameRoot;
  private String userRoot;
  private String cacheRoot;

  private TouchControlsView controls;
  private LinearLayout toolbar;
  private final Handler clock = new Handler(Looper.getMainLooper());

  /** Last layout size the surface was fitted to. */
  private int lastWidth = -1;
  private int lastHeight = -1;

  /** Stretches the image over the whole surface; false keeps it at 16:9 with black bars. */
  private boolean stretched = true;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(AppLanguage.wrap(base));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Recreated after the process died: close and go back to the launcher.
    if (savedInstanceState != null) {
      Log.w(TAG, "Tela do jogo recriada depois que o processo morreu: volta ao launcher");
      // super.onCreate must still run before finish(); an Activity that skips it throws.
      super.onCreate(savedInstanceState);
      finish();
      return;
    }
    Diagnostics.recordCrashes(this);

    File root = new File(getFilesDir(), "fh2");
    gameRoot = GameIso.gameDataRoot(this).getAbsolutePath();
    userRoot = new File(root, "user").getAbsolutePath();
    cacheRoot = new File(root, "cache").getAbsolutePath();
    new File(userRoot).mkdirs();
    new File(cacheRoot).mkdirs();

    // This must be set before super.onCreate, so the variable exists in the process before the SDL
    // side starts the game.
    try {
      // game_data_root is where the data is read. REX_APP_FOLDER points to where it's written.
      android.system.Os.setenv("REX_APP_FOLDER", userRoot, true);
    } catch (android.system.ErrnoException e) {
      Log.w(TAG, "REX_APP_FOLDER", e);
    }

    // Copies the bundled fh2.toml to the user data root (see installSettings).
    installSettings();
    // Both steps come before super.onCreate: the options file and the save backup have to be in
    // place before the native game reads or writes them.
    backUpSaves();

    // Landscape, pinned, in either direction.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    // mSurface and mLayout only exist after this call. Everything below that touches them has to
    // stay after it.
    super.onCreate(savedInstanceState);
    useWholeScreen();
    hideSystemBars();

    // The SDL surface (mSurface) already exists with super.onCreate(). We add the controls
    // over it, filling the whole window.
    ViewGroup content = findViewById(android.R.id.content);
    controls = new TouchControlsView(this);
    controls.setHost(this);
    content.addView(
        controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));

    toolbar = buildToolbar();
    toolbar.setVisibility(View.GONE);
    FrameLayout.LayoutParams tbp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER);
    content.addView(toolbar, tbp);

    // This must come before layoutSurface, whose resize listener reads the stretch flag.
    stretched = controls.stretch;
    layoutSurface();
    // Measurement overlay: shows the live fps and usage. Also forced on by the launcher's "fh2.uso" extra.
    boolean diagnostico = getIntent() != null && getIntent().getBooleanExtra("fh2.uso", false);
    boolean mostraFps = GameOptions.flag(this, GameOptions.SHOW_FPS) || diagnostico;
    // showUsage starts the monitor itself. The check below starts it only when the overlay didn't,
    // so exactly one monitor thread runs in either case.
    boolean mostraUso = GameOptions.flag(this, GameOptions.SHOW_USAGE) || diagnostico;
    if (mostraFps || mostraUso) {
      LinearLayout mostrador = new LinearLayout(this);
      mostrador.setOrientation(LinearLayout.VERTICAL);
      FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
          FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
      mp.setMargins(dp(12), dp(12), 0, 0);
      content.addView(mostrador, mp);
      if (mostraFps) showFpsCounter(mostrador);
      if (mostraUso) showUsage(mostrador);
    }
    // Without the usage overlay, the monitor still runs to write the _uso.log.
    if (!mostraUso) startUsageMonitor(null);
    if (GameOptions.flag(this, GameOptions.ROOT_PROFILE)) {
      // One shot: we turn it off right away, or every game would profile.
      GameOptions.flag(this, GameOptions.ROOT_PROFILE, false);
      // The one-shot flag is already cleared above, so a crash during profiling won't trigger it
      // again on the next start.
      RootDiagnostics.profileLater(android.os.Process.myPid(), sessionLogBase(), 60);
    }

    inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    if (sensorManager != null) {
      gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
      // Without a gravity sensor, the raw accelerometer is used instead. It includes motion, so
      // tilt readings are noisier. If neither sensor exists, tilt stays off.
      if (gravity == null) gravity = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
  }

  /** Quick backup of the save, every time we open the game. */
  private static final int SAVE_BACKUPS = 10;

  /**
   * Copies the save to /sdcard/jogos/BrisaZo-saves/&lt;date&gt; before the game touches it.
   *
   * <p>Keeps only the last few backups.
   */
  private void backUpSaves() {
    // Only directories named with exactly 16 hex digits, or named "achievements", are backed up.
    // Loose files in the user root are not.
    File[] perfis = new File(userRoot).listFiles(f -> f.isDirectory()
        && (f.getName().matches("[0-9A-Fa-f]{16}") || f.getName().equals("achievements")));
    if (perfis == null || perfis.length == 0) return;

    File base = SaveTransfer.backupsFolder();
    // Sorting File objects compares their paths as text, and this zero-padded year-first mark
    // sorts in date order that way. A format that isn't zero-padded and year-first would break the
    // pruning order.
    String mark = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date());
    File destino = new File(base, mark);
    try {
      SaveTransfer.hideFromGallery(base);
      // Each run goes into a new timestamped folder. Two runs in the same second share a folder,
      // and copyTree overwrites files in it.
      for (File perfil : perfis) SaveTransfer.copyEntry(perfil, new File(destino, perfil.getName()));
      // Prunes: keeps the most recent ones.
      File[] antigos = base.listFiles(File::isDirectory);
      // Pruning only starts above SAVE_BACKUPS + 1 folders, counting the one just written, because
      // the oldest one is kept as well.
      if (antigos != null && antigos.length > SAVE_BACKUPS + 1) {
        Arrays.sort(antigos); // oldest mark first
        // Index 0, the oldest mark, is never deleted, so the very first backup survives alongside
        // the newest SAVE_BACKUPS. With 15 folders this deletes indices 1 to 4 and keeps index 0
        // plus 5 to 14, which is 11 folders.
        for (int i = 1; i < antigos.length - SAVE_BACKUPS; i++) deleteTree(antigos[i]);
      }
      Log.i(TAG, "Cópia do save em " + destino);
    } catch (IOException e) {
      Log.w(TAG, "Não foi possível copiar o save para " + destino, e);
    }
  }

  static void copyTree(File de, File para) throws IOException {
    copyTree(de, para, f -> true);
  }

  /** Copies a tree, skipping the files the filter rejects. */
  static void copyTree(File de, File para, FileFilter filtro) throws IOException {
    // The filter is also applied to directories, so rejecting one skips its whole subtree.
    if (!filtro.accept(de)) return;
    if (de.isDirectory()) {
      // mkdirs returns false when the folder already exists, so that case is not an error.
      if (!para.mkdirs() && !para.isDirectory()) throw new IOException("mkdir " + para);
      File[] filhos = de.listFiles();
      if (filhos != null) {
        for (File f : filhos) copyTree(f, new File(para, f.getName()), filtro);
      }
    } else {
      java.nio.file.Files.copy(
          de.toPath(), para.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void deleteTree(File f) {
    File[] filhos = f.listFiles();
    if (filhos != null) {
      for (File c : filhos) deleteTree(c);
    }
    // For a plain file, listFiles returns null and only the delete runs. A failed delete is
    // silent.
    f.delete();
  }

  /** setOrientationBis: the native side asks to pin the orientation. Always landscape here. */
  @Override
  public void setOrientationBis(int w, int h, boolean resizable, String hint) {
    // The requested parameters are ignored.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }

  /** Picks the slowest display mode that covers the fps limit and keeps the screen on. */
  private void useWholeScreen() {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    // For example, fps = 60 with frame_gen gives a limit of 120, so a 60/90/120 Hz panel picks
    // 120. Without frame_gen it picks 60.
    int limite = Integer.parseInt(GameOptions.get(this, GameOptions.FPS));
    if (limite <= 0) limite = 240; // 0 = unlimited: we fall back to the usual cap
    else if (GameOptions.flag(this, GameOptions.FRAME_GEN)) limite *= 2; // two displayed frames per rendered one
    Log.i(TAG, "useWholeScreen: fpsLimit=" + limite);

    Display tela = getWindowManager().getDefaultDisplay();
    Display.Mode atual = tela.getMode();
    Log.i(TAG, "useWholeScreen: current display mode=" + atual.getPhysicalWidth() + "x" + atual.getPhysicalHeight() + " @" + atual.getRefreshRate() + " Hz");
    Display.Mode melhor = null;
    for (Display.Mode m : tela.getSupportedModes()) {
      Log.i(TAG, "useWholeScreen: available mode=" + m.getPhysicalWidth() + "x" + m.getPhysicalHeight() + " @" + m.getRefreshRate() + " Hz id=" + m.getModeId());
      // Only modes with the current physical width are considered, so the panel resolution never
      // changes, only the rate.
      if (m.getPhysicalWidth() != atual.getPhysicalWidth()) continue;
      // The 0.5 Hz slack lets a mode reported as 59.94 count as covering 60.
      if (m.getRefreshRate() + 0.5f < limite) continue; // covers our limit
      // Among those that cover it, the slowest one.
      if (melhor == null || m.getRefreshRate() < melhor.getRefreshRate()) melhor = m;
    }
    if (melhor != null) {
      Log.i(TAG, "useWholeScreen: selected mode=" + melhor.getPhysicalWidth() + "x" + melhor.getPhysicalHeight() + " @" + melhor.getRefreshRate() + " Hz id=" + melhor.getModeId());
      lp.preferredDisplayModeId = melhor.getModeId();
    } else {
      // Plan B: if no same-width mode covers the limit, take the fastest available.
      Display.Mode melhorAbsoluto = null;
      for (Display.Mode m : tela.getSupportedModes()) {
        if (m.getPhysicalWidth() == atual.getPhysicalWidth()) {
          if (melhorAbsoluto == null || m.getRefreshRate() > melhorAbsoluto.getRefreshRate()) {
            melhorAbsoluto = m;
          }
        }
      }
      if (melhorAbsoluto != null) {
        Log.w(TAG, "useWholeScreen: NO mode >=" + limite + " Hz at " + atual.getPhysicalWidth() + "px width; falling back to fastest mode " + melhorAbsoluto.getPhysicalWidth() + "x" + melhorAbsoluto.getPhysicalHeight() + " @" + melhorAbsoluto.getRefreshRate() + " Hz id=" + melhorAbsoluto.getModeId());
        lp.preferredDisplayModeId = melhorAbsoluto.getModeId();
      } else {
        Log.w(TAG, "useWholeScreen: NO display mode found >=" + limite + " Hz at " + atual.getPhysicalWidth() + "px width; display stays at " + atual.getRefreshRate() + " Hz");
      }
    }
    getWindow().setAttributes(lp);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /** Hides status bar and navigation bar (swipe brings them back, then they hide again). */
  private void hideSystemBars() {
    Window w = getWindow();
    w.setStatusBarColor(Color.TRANSPARENT);
    w.setNavigationBarColor(Color.TRANSPARENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      w.setDecorFitsSystemWindows(false);
      WindowInsetsController c = w.getInsetsController();
      if (c != null) {
        c.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        c.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
      }
      // Uses the cutout area on every edge, in landscape too.
      WindowManager.LayoutParams wlp = w.getAttributes();
      if (wlp.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
        wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        // The attributes are only rewritten when the mode differs. This upgrades the SHORT_EDGES
        // mode set in useWholeScreen.
        w.setAttributes(wlp);
      }
    }
    // The insets only show up once the window is laid out: log them a bit later.
    w.getDecorView().postDelayed(this::logScreenInsets, 500);
  }

  /** Last reading, not to repeat it. */
  private String lastInsets;

  /** Prints the layout this window sees (system bars + notch) in the log. */
  private void logScreenInsets() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
    View decor = getWindow().getDecorView();
    WindowInsets in = decor.getRootWindowInsets();
    if (in == null) return;
    Insets barras = in.getInsets(WindowInsets.Type.systemBars());
    DisplayCutout recorte = in.getDisplayCutout();
    // insets = how much of the window is covered by the bars (0 = bar hidden or transparent).
    String linha = "[tela] janela " + decor.getWidth() + "x" + decor.getHeight()
        + ", barra de status " + (in.isVisible(WindowInsets.Type.statusBars()) ? "VISÍVEL" : "escondida")
        + ", navegação " + (in.isVisible(WindowInsets.Type.navigationBars()) ? "VISÍVEL" : "escondida")
        + ", espaço das barras topo " + barras.top + " baixo " + barras.bottom
        + " esq " + barras.left + " dir " + barras.right
        + ", recorte " + (recorte == null ? "nenhum"
            : "topo " + recorte.getSafeInsetTop() + " baixo " + recorte.getSafeInsetBottom()
            + " esq " + recorte.getSafeInsetLeft() + " dir " + recorte.getSafeInsetRight());
    // hideSystemBars runs on every focus gain and resume, and each call schedules another reading.
    // This check stops identical lines from piling up.
    if (linha.equals(lastInsets)) return;
    lastInsets = linha;
    Log.i(TAG, linha);
    // Also in the usage log.
    try (FileWriter w = new FileWriter(sessionLogBase() + "_uso.log", true)) {
      // The reading is appended to the session's usage log next to the monitor lines.
      w.write(new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date()) + "  " + linha + "\n");
    } catch (IOException ignored) {
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) hideSystemBars();
  }

  @Override
  protected void onResume() {
    super.onResume();
    hideSystemBars();

    // Resetting this lets the first mouse event after a resume request capture at once, without
    // waiting out the interval.
    lastMouseCapture = 0;
    if (inputManager != null) {
      inputManager.registerInputDeviceListener(this, null);
      refreshGamepads();
    }
    updateTiltListener();
    applyStretch(controls.stretch);
    startRelativeHdr();
  }

  // ---- HDR relative to the screen ---------------------------------------
  //
  // "The brightness of the game's HDR": how many times brighter than SDR we make the highlights.
  // On Android to get HDR at all we ask the surface for 8x. The panel's real headroom is measured
  // by the display (hdrSdrRatio), so we tell it to the renderer via JNI whenever it changes.

  private Display hdrDisplay;
  private java.util.function.Consumer<Display> hdrRatioListener;

  private void startRelativeHdr() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return; // API 35
    // The listener check makes repeated resumes register only once. onPause clears it through
    // stopRelativeHdr, so the next resume registers again.
    if (hdrRatioListener != null || !GameOptions.hdrRelative(this)) return;

    // 8x is the headroom requested from the surface. The renderer is told the display's real ratio
    // separately below.
    if (mSurface != null) mSurface.setDesiredHdrHeadroom(GameOptions.HDR_DESIRED_HEADROOM);
    hdrDisplay = getWindowManager().getDefaultDisplay();
    hdrRatioListener = d -> sendHdrHeadroom(d.getHdrSdrRatio());
    hdrDisplay.registerHdrSdrRatioChangedListener(getMainExecutor(), hdrRatioListener);
    sendHdrHeadroom(hdrDisplay.getHdrSdrRatio()); // the current one
  }

  private void stopRelativeHdr() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return;
    if (hdrRatioListener == null) return;
    hdrDisplay.unregisterHdrSdrRatioChangedListener(hdrRatioListener);
    hdrRatioListener = null;
    hdrDisplay = null;
  }

  private static void sendHdrHeadroom(float ratio) {
    try {
      nativeSetHdrHeadroom(ratio);
    } catch (UnsatisfiedLinkError ignored) {
      // The engine doesn't have the hook: it keeps the fixed HDR brightness.
    }
  }

  // ---- image stretch (aspect ratio 16:9) -------------------------------
  //
  // The game draws its image at 16:9. "Stretch" fills the whole window (everything appears
  // in 16:9 coordinates, with the UI stretched too); otherwise black bars keep 16:9.

  private void applyStretch(boolean stretch) {
    // The flag is stored even when there is no layout yet, so layoutSurface picks it up later.
    this.stretched = stretch;
    if (mLayout == null) return;
    mLayout.requestLayout();
    resizeSurface(mLayout.getWidth(), mLayout.getHeight()); // may not fire if the size didn't change
  }

  /** Defines the surface's real size BEFORE the game starts (reads the resolution option). */
  private void layoutSurface() {
    if (mSurface == null || mLayout == null) return;
    mLayout.setBackgroundColor(0xFF000000); // black bars

    // A resolution passed by the launcher applies to this run only.
    String tela = getIntent() != null ? getIntent().getStringExtra("fh2.resolucao") : null;
    int[] res = GameOptions.bufferSize(tela != null ? tela : GameOptions.get(this, GameOptions.RESOLUTION));
    // A non-positive width means no fixed size was chosen.
    if (res[0] > 0) {
      // Forcing the buffer below the screen size makes the compositor scale it.
      mSurface.getHolder().setFixedSize(res[0], res[1]);
    } else {
      mSurface.getHolder().setSizeFromLayout(); // the panel's native resolution
    }
    // The listener is added once, here. Every later size change of the window goes through
    // resizeSurface and its dedup.
    mLayout.addOnLayoutChangeListener(
        (v, l, t, r, b, ol, ot, or, ob) -> resizeSurface(r - l, b - t));
  }

  private void resizeSurface(int width, int height) {
    if (width <= 0 || height <= 0) return;
    // The surface only needs a resize when the window resizes or the stretch mode changes.
    if (width == lastWidth && height == lastHeight && stretched == lastStretched) return;
    lastWidth = width;
    lastHeight = height;
    // The stretch mode is remembered along with the size, so switching modes at the same window
    // size still passes the dedup check above.
    lastStretched = stretched;
    int tw = width, th = height;
    if (!stretched) {
      // This fits the largest 16:9 box inside the window, using integer math that truncates. For
      // 2400x1080, 21600 > 17280, so the width becomes 1080*16/9 = 1920 and the view is 1920x1080,
      // centred. For 1080x2400 the height becomes 1080*9/16 = 607.
      if (width * 9 > height * 16) tw = height * 16 / 9;
      else th = width * 9 / 16;
    }
    // th and tw never exceed the window, so the centred surface leaves equal bars on both sides.
    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tw, th);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    // Applied on the next frame, not while the window is animating its resize.
    mLayout.post(() -> mSurface.setLayoutParams(lp));
    Log.i(TAG, "Superfície: vista " + tw + "x" + th
        + (stretched ? " (esticada)" : " (16:9)"));
    // Informs the native side of the aspect ratio for projection: the surface's in fill mode,
    // 16:9 (0) in letterbox mode.
    try {
      // In stretch mode this passes the real ratio, for example 2400/1080 ≈ 2.22. tw and th are
      // above 0 here because of the size guard at the top.
      nativeSetScreenAspect(stretched ? (float) tw / th : 0f);
    } catch (UnsatisfiedLinkError ignored) {
      // The engine doesn't have the hook: it keeps its default aspect.
    }
  }

  /** Stretch mode last applied by resizeSurface (deduplicates repeated layout calls). */
  private boolean lastStretched;

  /** General-purpose overlay label: white text on a translucent background. */
  private TextView overlayLabel(String text) {
    TextView t = new TextView(this);
    t.setTextColor(0xFFFFFFFF);
    t.setBackgroundColor(0x99000000);
    t.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    t.setPadding(dp(6), dp(3), dp(6), dp(3));
    t.setText(text);
    return t;
  }

  /** Shows the GPU/CPU/RAM/power usage, updated every second by the usage monitor. */
  private void showUsage(LinearLayout mostrador) {
    TextView label = overlayLabel("GPU --  CPU --  RAM --\nPWR --");
    mostrador.addView(label, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    startUsageMonitor(label);
  }

  /**
   * Polls GPU/CPU/RAM/power once a second: updates the label (when there is one) and writes to the
   * session usage log every 5s.
   */
  private void startUsageMonitor(TextView label) {
    UsageMonitor monitor = new UsageMonitor(this);
    String logUso = sessionLogBase() + "_uso.log";
    // With frame gen the screen rate differs from the game's, so it's logged too.
    final boolean frameGen = GameOptions.flag(this, GameOptions.FRAME_GEN);
    Thread t = new Thread(() -> {
      ScreenRate taxaTela = new ScreenRate();
      int n = 0;
      // The stop condition is only checked once per loop, so the thread can outlive the activity
      // by up to about a second.
      while (!isFinishing() && !isDestroyed()) {
        String uso = monitor.sample();
        monitor.sampleClocks();
        float fpsMedido = -1;
        try {
          fpsMedido = nativeFps();
        } catch (UnsatisfiedLinkError ignored) {
          // The engine doesn't have the fps meter.
        }
        String power = monitor.power(fpsMedido);
        // Label updates go through the main-thread handler. onDestroy clears it, which drops any
        // pending update.
        if (label != null) clock.post(() -> label.setText(uso + "\n" + power));
        n++;
        // Every 5th one-second sample, about every 5 s, goes to the log. The screen rate is
        // sampled only then, so it averages over that span.
        if (n % 5 == 0) {
          float fpsTela = frameGen ? taxaTela.sample() : -1;
          String linha = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date())
              + String.format(Locale.ROOT, "  %.1f fps  ", fpsMedido)
              + (fpsTela >= 0 ? String.format(Locale.ROOT, "tela %.1f fps  ", fpsTela) : "")
              + uso + "  " + power + monitor.clocksLine() + "\n";
          try (FileWriter w = new FileWriter(logUso, true)) {
            w.write(linha);
          } catch (IOException ignored) {
          }
          Log.i("fh2", "[uso] " + linha.trim());
        }
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          return;
        }
      }
    }, "fh2 uso");
    // As a daemon, the thread never keeps the process alive on its own.
    t.setDaemon(true);
    t.start();
  }

  /** Session log base (without extension) shared by the diagnostic files. */
  private String sessionLogBase;

  private String sessionLogBase() {
    if (sessionLogBase == null) {
      File logDir = Diagnostics.sessionLogFolder();
      // Keeps the 40 most recent log files and deletes the older ones when a new session starts.
      logDir.mkdirs();
      File[] logs = logDir.listFiles();
      if (logs != null && logs.length > 40) {
        Arrays.sort(logs, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        // After sorting by modification time, the oldest are deleted so that 40 remain before this
        // session adds its own files. For example, 45 files means 5 are deleted.
        for (int i = 0; i < logs.length - 40; i++) logs[i].delete();
      }
      // The base is computed once and cached, so the .log and _uso.log of one session share the
      // same timestamp even across later calls.
      sessionLogBase = new File(logDir, "fh2_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date())).getPath();
    }
    return sessionLogBase;
  }

  private TextView fpsLabel;

  private void showFpsCounter(LinearLayout mostrador) {
    // The screen rate is only shown with frame gen; without it there's only one rate and no "->".
    final boolean frameGen = GameOptions.flag(this, GameOptions.FRAME_GEN);
    // This counter has its own ScreenRate, separate from the usage monitor's. A shared one would
    // split the intervals between the two callers and give wrong rates to both.
    ScreenRate taxaTela = new ScreenRate();
    fpsLabel = overlayLabel("-- fps");
    mostrador.addView(fpsLabel, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    // How the ms and the fps relate: at 60 fps, 16.7 ms per frame.
    clock.post(new Runnable() {
      private String visto = "";
      @Override public void run() {
        float fps = -1, frameMs = -1;
        try {
          fps = nativeFps();
          frameMs = nativeFrameMs();
        } catch (UnsatisfiedLinkError ignored) {
          // The engine doesn't have the fps meter.
          fps = -1;
        }
        float fpsTela = frameGen ? taxaTela.sample() : -1;
        String texto;
        // Without the game's fps, the frame time is not shown either.
        if (fps < 0) texto = "-- fps";
        else if (fpsTela >= 0) {
          texto = String.format(Locale.ROOT, "%.0f fps → %.0f  %.1f ms", fps, fpsTela, frameMs);
        } else {
          texto = String.format(Locale.ROOT, "%.0f fps  %.1f ms", fps, frameMs);
        }
        // Only updates the label when the text changes.
        if (!texto.equals(visto)) {
          visto = texto;
          fpsLabel.setText(texto);
        }
        // The label reposts itself every 500 ms until onDestroy clears the handler.
        clock.postDelayed(this, 500);
      }
    });
  }

  /** Rate at which frames are presented to the screen, from the native presented-frame counter. */
  private static final class ScreenRate {
    private long frames = -1;
    private long nanos;

    /** fps since the last call, or -1 without a measurement yet. */
    float sample() {
      long total;
      try {
        total = nativePresentedFrames();
      } catch (UnsatisfiedLinkError ignored) {
        // The engine doesn't have the frame counter.
        return -1;
      }
      long agora = System.nanoTime();
      float fps = -1;
      // The first call only records a baseline. Two calls in the same nanosecond would divide by
      // zero, so that case also returns -1.
      if (frames >= 0 && agora != nanos) {
        // For example, 600 frames presented over 5 s gives 120 fps.
        fps = (total - frames) * 1e9f / (agora - nanos);
      }
      frames = total;
      nanos = agora;
      return fps;
    }
  }

  /** Frames passed on to the surface since the process started. */
  private static native long nativePresentedFrames();

  /** Tells the renderer how many times brighter than SDR the screen's current HDR headroom is. */
  private static native void nativeSetHdrHeadroom(float headroom);

  /** Tells the renderer the image's aspect ratio (0 = 16:9). */
  private static native void nativeSetScreenAspect(float aspectRatio);

  /** The game's measured fps. */
  private static native float nativeFps();

  /** Inter-frame interval, in ms. */
  private static native float nativeFrameMs();

  @Override
  protected void onPause() {
    stopRelativeHdr();
    if (inputManager != null) inputManager.unregisterInputDeviceListener(this);
    if (sensorManager != null) sensorManager.unregisterListener(this);
    // Edit mode is closed when the game leaves the foreground.
    if (controls.isEditing()) controls.setEditing(false);
    super.onPause();
  }

  // ---- native arguments ------------------------------------------------

  @Override
  protected String[] getArguments() {
    List<String> a = new ArrayList<>();
    a.add("--game_data_root=" + gameRoot);
    a.add("--fh2_nativo_biblioteca_dir=" + MainActivity.gameRoot().getAbsolutePath());
    a.add("--user_data_root=" + userRoot);
    a.add("--cache_root=" + cacheRoot);

    // The option arguments come after the fixed paths, and the launcher extras below can override
    // any of them.
    a.addAll(GameOptions.arguments(this));

    // Session log file.
    a.add("--log_file=" + sessionLogBase() + ".log");

    // "Ignore the setting": from the launcher's card menu. Each "--name=value" here takes
    // precedence over the equivalent option GameOptions produced above: same name, the last
    // one wins. The name is the prefix up to the "=".
    String[] extra = getIntent() != null ? getIntent().getStringArrayExtra("fh2.args") : null;
    if (extra != null) {
      for (String arg : extra) {
        int eq = arg.indexOf('=');
        // eq > 0 excludes an argument that starts with "=", so it is treated as a plain word and
        // not as an empty name.
        String prefixo = eq > 0 ? arg.substring(0, eq + 1) : arg;
        // A "--name=value" extra removes every earlier argument with the same "--name=" prefix,
        // including the "=". For example, "--fps=30" replaces "--fps=60" but leaves
        // "--fps_cap=..." alone. An extra without "=" only removes exact duplicates of itself.
        a.removeIf(x -> x.equals(arg) || (eq > 0 && x.startsWith(prefixo)));
        a.add(arg);
      }
    }
    writeSessionHeader(a);
    return a.toArray(new String[0]);
  }

  /**
   * Opens the session log with the device and the options that produced it, so a log can be
   * read on its own.
   */
  private void writeSessionHeader(List<String> args) {
    StringBuilder sb = new StringBuilder();
    sb.append("===== partida ")
        .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()))
        .append(" =====\n");
    try {
      sb.append(Diagnostics.summary(this));
    } catch (RuntimeException e) {
      sb.append("aparelho: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
    }
    sb.append("-- opções do launcher\n");
    // A TreeMap lists the keys in sorted order, so headers from different sessions line up.
    for (Map.Entry<String, ?> e : new TreeMap<>(GameOptions.prefs(this).getAll()).entrySet()) {
      sb.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
    }
    sb.append("-- controles de toque\n");
    for (Map.Entry<String, ?> e
        : new TreeMap<>(getSharedPreferences("fh2_controls", MODE_PRIVATE).getAll()).entrySet()) {
      // Long values are shortened so the header stays readable.
      String v = String.valueOf(e.getValue());
      // For example, a 100-character value is written as its first 60 characters followed by "…".
      sb.append(e.getKey()).append(" = ").append(v.length() > 60 ? v.substring(0, 60) + "…" : v).append('\n');
    }
    // The user's fh2.toml, without comments and blank lines; says so when it can't be read.
    sb.append("-- fh2.toml do usuário\n");
    File toml = new File(userRoot, SETTINGS);
    try {
      String texto = new String(readAll(new FileInputStream(toml)), java.nio.charset.StandardCharsets.UTF_8);
      for (String linha : texto.split("\n")) {
        linha = linha.trim();
        if (!linha.isEmpty() && !linha.startsWith("#")) sb.append(linha).append('\n');
      }
    } catch (IOException e) {
      sb.append("(não lido: ").append(e.getMessage()).append(")\n");
    }
    sb.append("-- argumentos do jogo\n");
    for (String arg : args) sb.append(arg).append('\n');
    sb.append("=====\n");

    // Into both session files, and into logcat.
    for (String arq : new String[] { sessionLogBase() + ".log", sessionLogBase() + "_uso.log" }) {
      // The header is appended, so it adds to whatever the file already holds and never truncates
      // it.
      try (FileWriter w = new FileWriter(arq, true)) {
        w.write(sb.toString());
      } catch (IOException ignored) {
      }
    }
    Log.i("fh2", sb.toString());
  }

  // ---- gamepad ---------------------------------------------------------

  private InputManager inputManager;
  private SensorManager sensorManager;
  private Sensor gravity;

  /** A physical gamepad or joystick. */
  private static boolean isGamepad(InputDevice d) {
    if (d == null || d.isVirtual()) return false;
    int src = d.getSources();
    return (src & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
        || (src & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
  }

  /** A physical alphanumeric keyboard that isn't a gamepad. */
  private static boolean isKeyboard(InputDevice d) {
    if (d == null || d.isVirtual() || isGamepad(d)) return false;
    int src = d.getSources();
    return (src & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
        && d.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
  }

  /** A physical mouse. */
  private static boolean isMouse(InputDevice d) {
    return d != null && !d.isVirtual()
        && (d.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
  }

  /** API 29 introduced the "built into the device" vs "external" split. On older ones, no device counts. */
  private static boolean isExternal(InputDevice d) {
    // Below API 29 this is always false, so a keyboard or mouse never switches on keyboard mode
    // there.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && d.isExternal();
  }

  private void refreshGamepads() {
    boolean pad = false, teclado = false, mouse = false;
    for (int id : inputManager.getInputDeviceIds()) {
      InputDevice d = inputManager.getInputDevice(id);
      pad |= isGamepad(d);
      // Only external keyboards and mice switch on keyboard mode. A built-in mouse still counts
      // toward the mouse flag below.
      teclado |= (isKeyboard(d) || isMouse(d)) && isExternal(d);
      mouse |= isMouse(d);
    }
    if (pad) controls.onGamepadActive();
    else controls.onGamepadGone();
    if (teclado) controls.onKeyboardActive();
    else controls.onKeyboardGone();
    if (!mouse) mouseSeen = false; // no mouse left: stop asking for pointer capture
  }

  @Override
  public void onInputDeviceAdded(int deviceId) {
    refreshGamepads();
  }

  @Override
  public void onInputDeviceRemoved(int deviceId) {
    refreshGamepads();
  }

  @Override
  public void onInputDeviceChanged(int deviceId) {
    refreshGamepads();
  }

  @Override
  public boolean dispatchKeyEvent(android.view.KeyEvent event) {
    // System keys, such as volume or back, on a keyboard don't switch to keyboard mode.
    if (isGamepad(event.getDevice())) controls.onGamepadActive();
    else if (isKeyboard(event.getDevice()) && !event.isSystem()) controls.onKeyboardActive();
    return super.dispatchKeyEvent(event);
  }

  // ---- mouse ------------------------------------------------------------
  //
  // Mouse events skip the touch controls overlay and go straight to the SDL surface, which asks
  // for pointer capture so the game gets the mouse movement.

  private boolean mouseSeen;
  private long lastMouseCapture;

  /** Minimum interval between requestPointerCapture calls, in ms. */
  private static final long MOUSE_CAPTURE_INTERVAL = 250;

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent event) {
    // Mouse motion goes to the surface directly, not through the overlay.
    if (isGamepad(event.getDevice())) controls.onGamepadActive();
    // Gamepad motion only marks the pad active and then goes through the normal dispatch. Only
    // mouse events skip the overlay.
    if (TouchControlsView.isMouse(event)) {
      onMouseUsed();
      return deliverMouseToSurface(event);
    }
    return super.dispatchGenericMotionEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Mouse clicks go straight to the surface, with pointer capture.
    if (TouchControlsView.isMouse(event)) {
      onMouseUsed();
      if (mSurface != null) {
        requestMouseCapture();
        return mSurface.dispatchTouchEvent(event);
      }
      // With no surface, a mouse click is left unhandled and never reaches the overlay.
      return false;
    }
    return super.dispatchTouchEvent(event);
  }

  private boolean deliverMouseToSurface(MotionEvent event) {
    if (mSurface == null) return false;
    requestMouseCapture();
    return mSurface.dispatchGenericMotionEvent(event);
  }

  private void onMouseUsed() {
    mouseSeen = true;
    // A mouse counts as a keyboard, as in refreshGamepads.
    controls.onKeyboardActive();
  }

  private void requestMouseCapture() {
    if (mSurface == null || !mouseSeen) return;
    long agora = SystemClock.uptimeMillis();
    // Requests are throttled to one per 250 ms, because every mouse event lands here.
    if (agora - lastMouseCapture < MOUSE_CAPTURE_INTERVAL) return;
    lastMouseCapture = agora;
    try {
      mSurface.requestPointerCapture();
    } catch (RuntimeException e) {
      // No focus yet at the exact moment of the hit: the next event tries again.
      Log.w(TAG, "requestPointerCapture: " + e);
    }
  }

  @Override
  public boolean onCapturedMouse(MotionEvent event) {
    return mSurface != null && mSurface.onCapturedPointerEvent(event);
  }

  private void updateTiltListener() {
    if (sensorManager == null || gravity == null) return;
    // The listener is always unregistered first, so toggling tilt on repeatedly never registers it
    // twice.
    sensorManager.unregisterListener(this);
    if (controls.tiltSteering) {
      sensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_GAME);
    } else {
      controls.setTilt(0f);
    }
  }

  /** Converts the tilt into left/right steering. */
  @Override
  public void onSensorChanged(SensorEvent e) {
    float gx = e.values[0], gy = e.values[1];
    // Gravity's axes follow the device: in rotation 3 we flip x and y to keep the same direction.
    if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
      // Negating both components turns the angle by 180°, so the same physical tilt reads the same
      // in either landscape direction.
      gx = -gx;
      gy = -gy;
    }
    // 30 degrees of tilt is full lock.
    double angle = Math.toDegrees(Math.atan2(gy, gx));
    // 15° gives 0.5 and 30° gives 1.0. Beyond ±30° the value goes past ±1, because nothing limits
    // it here.
    controls.setTilt((float) (angle / 30.0));
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /** The editing toolbar appears/disappears with edit mode. */
  @Override
  public void onEditModeChanged(boolean editing) {
    toolbar.setVisibility(editing ? View.VISIBLE : View.GONE);
  }

  private LinearLayout buildToolbar() {
    LinearLayout bar = new LinearLayout(this);
    bar.setOrientation(LinearLayout.VERTICAL);
    bar.setGravity(Gravity.CENTER_HORIZONTAL);
    bar.setPadding(dp(10), dp(6), dp(10), dp(8));
    GradientDrawable bg = new GradientDrawable();
    bg.setColor(0xE6121A22);
    bg.setCornerRadius(dp(14));
    bg.setStroke(dp(1), 0x55FFFFFF);
    bar.setBackground(bg);

    TextView title = new TextView(this);
    title.setText(AppLanguage.tr(R.string.tap_a_control_to_pick_it));
    title.setTextColor(0xCCFFFFFF);
    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    title.setGravity(Gravity.CENTER);
    bar.addView(title);

    // A single row so it never occupies too much height.
    LinearLayout row = new LinearLayout(this);
    row.setOrientation(LinearLayout.HORIZONTAL);
    // The shrink factor is the exact inverse of the grow factor, so one tap of each returns the
    // control to its size.
    row.addView(toolButton(AppLanguage.tr(R.string.size_smaller),
        v -> controls.resizeSelected(1f / 1.12f)));
    row.addView(toolButton(AppLanguage.tr(R.string.size_larger),
        v -> controls.resizeSelected(1.12f)));
    row.addView(toolButton(AppLanguage.tr(R.string.show_hide),
        v -> controls.toggleSelectedVisible()));
    row.addView(toolButton(AppLanguage.tr(R.string.settings), v -> showSettings()));
    row.addView(toolButton(AppLanguage.tr(R.string.reset), v -> confirmReset()));
    Button done = toolButton(AppLanguage.tr(R.string.done), v -> controls.setEditing(false));
    // Highlights the button that closes edit mode.
    ((GradientDrawable) done.getBackground()).setColor(0xFFE07B00);
    row.addView(done);
    bar.addView(row);
    return bar;
  }

  private Button toolButton(String text, View.OnClickListener listener) {
    Button b = new Button(this);
    b.setText(text);
    b.setAllCaps(false);
    b.setTextColor(0xFFFFFFFF);
    b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    b.setMinHeight(0);
    b.setMinimumHeight(0);
    b.setPadding(dp(12), dp(6), dp(12), dp(6));
    GradientDrawable bg = new GradientDrawable();
    bg.setColor(0xFF2A3440);
    bg.setCornerRadius(dp(10));
    b.setBackground(bg);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins(dp(4), dp(6), dp(4), 0);
    b.setLayoutParams(lp);
    b.setOnClickListener(listener);
    return b;
  }

  private void confirmReset() {
    new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
        .setTitle(AppLanguage.tr(R.string.reset_the_controls))
        .setMessage(AppLanguage.tr(R.string.put_every_control_back_in_its))
        .setPositiveButton(AppLanguage.tr(R.string.reset), (d, w) -> controls.resetLayout())
        .setNegativeButton(AppLanguage.tr(R.string.cancel), null)
        .show();
  }

  private void showSettings() {
    LinearLayout col = new LinearLayout(this);
    col.setOrientation(LinearLayout.VERTICAL);
    col.setPadding(dp(20), dp(8), dp(20), dp(8));
    col.addView(toggle(AppLanguage.tr(R.string.image_stretched_to_the_whole_screen), controls.stretch, v -> {
      controls.stretch = v;
      applyStretch(v);
    }));
    col.addView(toggle(AppLanguage.tr(R.string.vibrate_on_touch), controls.haptics, v -> {
      controls.haptics = v;
    }));
    col.addView(toggle(AppLanguage.tr(R.string.hide_the_controls_when_a_gamepad), controls.hideWithGamepad, v -> {
      controls.hideWithGamepad = v;
    }));
    col.addView(toggle(AppLanguage.tr(R.string.steer_by_tilting_the_phone), controls.tiltSteering, v -> {
      controls.tiltSteering = v;
      updateTiltListener();
    }));
    // The slider works in percent: 50 to 250 maps to a sensitivity of 0.5 to 2.5.
    col.addView(slider(AppLanguage.tr(R.string.tilt_sensitivity), 50, 250,
        Math.round(controls.tiltSensitivity * 100), v -> controls.tiltSensitivity = v / 100f));
    col.addView(toggle(AppLanguage.tr(R.string.steer_with_arrows), controls.steeringArrows, v -> {
      controls.setSteeringArrows(v);
    }));
    col.addView(slider(AppLanguage.tr(R.string.arrow_steering_strength), 40, 100,
        Math.round(controls.arrowLock * 100), v -> controls.arrowLock = v / 100f));
    col.addView(slider(AppLanguage.tr(R.string.controls_opacity), 15, 100,
        Math.round(controls.opacity * 100), v -> {
    controls.opacity = v / 100f;
          controls.invalidate();
        }));

    // Saving also happens on dismiss, so the changes persist whether the dialog closes through the
    // button, back or an outside tap.
    new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
        .setTitle(AppLanguage.tr(R.string.controls_settings))
        .setView(col)
        .setPositiveButton(AppLanguage.tr(R.string.close), (d, w) -> controls.save())
        .setOnDismissListener(d -> controls.save())
        .show();
  }

  private interface OnToggle {
    void set(boolean on);
  }

  private interface OnValue {
    void set(int value);
  }

  private View toggle(String text, boolean on, OnToggle apply) {
    Switch s = new Switch(this);
    s.setText(text);
    s.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    s.setChecked(on);
    s.setPadding(0, dp(8), 0, dp(8));
    s.setOnCheckedChangeListener((v, isOn) -> apply.set(isOn));
    return s;
  }

  private View slider(String label, int min, int max, int current, OnValue apply) {
    LinearLayout box = new LinearLayout(this);
    box.setOrientation(LinearLayout.VERTICAL);
    box.setPadding(0, dp(8), 0, dp(4));
    TextView t = new TextView(this);
    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    SeekBar sb = new SeekBar(this);
    sb.setMax(max - min);
    // The bar runs from 0 to max-min, offset by min. For example, an opacity of 0.4 on the 15 to
    // 100 slider gives progress 25. A stored value outside the range is clamped on the bar, but
    // the label below still shows it unclamped.
    sb.setProgress(Math.max(0, Math.min(max - min, current - min)));
    t.setText(label + ": " + current + " %");
    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
        t.setText(label + ": " + (min + progress) + " %");
        apply.set(min + progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar s) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar s) {
      }
    });
    box.addView(t);
    box.addView(sb);
    return box;
  }

  @Override
  protected void onDestroy() {
    // This stops the fps label loop and drops any pending usage-label updates.
    clock.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private int dp(int v) {
    // For example, at density 2.75, dp(12) = 33 px.
    return Math.round(v * getResources().getDisplayMetrics().density);
  }

  // ---- installation of the options file --------------------------------
  //
  // Copies its own fh2.toml (the options file) to the user data root. Takes it BY
  // CONTENT: if the one in the root is an exact copy of an earlier bundled version,
  // it takes the new one. That way every fh2.toml update reaches whoever still has
  // the previous one, without destroying any custom edits.

  private void installSettings() {
    File destino = new File(userRoot, SETTINGS);
    SharedPreferences prefs = getSharedPreferences("fh2", MODE_PRIVATE);
    try {
      byte[] seu = readAll(getAssets().open(SETTINGS));
      String hashSeu = sha256(seu);
      // This is the hash of the bundled file last written to the user root, not of the user's
      // current file.
      String hashRegistrado = prefs.getString("settings_sha256", "");
      // If there is no file yet, it is always written. An existing file is only replaced when its
      // hash matches the bundled version recorded last time.
      if (destino.isFile()) {
        String hashAtual = sha256(readAll(new FileInputStream(destino)));
        if (hashAtual.equals(hashSeu)) return; // it's already the current version
        if (!hashAtual.equals(hashRegistrado)) return; // custom edits: we don't touch them
        // exact copy of a previous version: we replace it with the bundled one
      }
      try (OutputStream out = new FileOutputStream(destino)) {
        out.write(seu);
      }
      // The hash is recorded only after a full write. If the write fails, the old record stays and
      // the next start tries again.
      prefs.edit().putString("settings_sha256", hashSeu).apply();
    } catch (IOException | NoSuchAlgorithmException e) {
      Log.w(TAG, "Não foi possível instalar " + SETTINGS, e);
    }
  }

  /** Reads the whole stream and closes it. */
  static byte[] readAll(InputStream in) throws IOException {
    // The stream passed in is closed here, even when reading fails.
    try (InputStream source = in;
        ByteArrayOutputStream bo = new ByteArrayOutputStream()) {
      byte[] chunk = new byte[16384];
      int n;
      while ((n = source.read(chunk)) > 0) bo.write(chunk, 0, n);
      return bo.toByteArray();
    }
  }

  static String sha256(byte[] data) throws NoSuchAlgorithmException {
    StringBuilder hex = new StringBuilder();
    for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(data)) {
      // Each byte gives two lowercase hex digits, so the result is always 64 characters.
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
