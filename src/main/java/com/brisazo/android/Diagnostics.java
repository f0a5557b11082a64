/*
 * Builds a diagnostic report for the game: a text summary, a cached GPU probe from a native
 * library, and a zip archive of logs and device state. The public entry points are summary, gpu,
 * probe, the createReport overloads, recordCrashes, recordLaunch, sessionLogFolder and
 * newestSessions. createReport puts together the summary, the last-session analysis and the device
 * section, then adds log files, logcat output and process-exit records to one archive. Two earlier
 * hooks feed later reports: recordCrashes leaves last-java-crash.txt behind, and recordLaunch
 * stores the launch time that the report prints. The GPU result is computed once per process and
 * shared through a synchronized cache.
 */
package com.brisazo.android;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.view.Display;
import android.view.InputDevice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

final class Diagnostics {
  /**
   * Byte cap shared by addFile and readLimited: 5 * 1024 * 1024 = 5242880 bytes, so no single zip
   * entry copied from a file or stream grows much past 5 MiB.
   */
  private static final int LIMIT = 5 * 1024 * 1024;
  /**
   * Case-insensitive substrings; a log line that matches any of them is left out of the "últimos
   * erros" list, even when it carries an error, critical or FATAL marker.
   */
  private static final Pattern IGNORED_ERROR = Pattern.compile(
      "renderdoc|ResolvePath|XMsgStartIORequestEx|Unimplemented XAM",
      Pattern.CASE_INSENSITIVE);
  /**
   * Written and read only inside the synchronized gpu(). Once set it is never null, even after a
   * failed probe.
   */
  private static JSONObject cachedGpu;

  /**
   * Runs the native GPU report against a specific driver, passing the hook folder, the cache
   * folder, and the driver's folder and library name. When no driver is given, both driver
   * arguments are empty strings. Unlike gpu(), the result is not cached, and a load or probe
   * failure propagates to the caller.
   */
  static String probe(Context context, GpuDrivers.Driver driver) {
    System.loadLibrary("fh2_diagnostics");
    return nativeGpuReport(
        GpuDrivers.hookFolder(context).getAbsolutePath(),
        context.getCacheDir().getAbsolutePath(),
        driver == null ? "" : driver.folder.getAbsolutePath(),
        driver != null ? driver.library : "");
  }

  /**
   * Lazily runs the native probe with all four arguments empty and parses its output as JSON. Both
   * branches assign cachedGpu, so a failure is also cached and the probe is tried at most once per
   * process.
   */
  static synchronized JSONObject gpu() {
    if (cachedGpu == null) {
      try {
        System.loadLibrary("fh2_diagnostics");
        cachedGpu = new JSONObject(nativeGpuReport("", "", "", ""));
      } catch (Exception | LinkageError error) {
        cachedGpu = new JSONObject();
        try {
          cachedGpu.put("probeError", error.toString());
        } catch (Exception ignored) {
        }
      }
    }
    return cachedGpu;
  }

  /**
   * Header shared by the report text. If the package lookup fails, the version falls back to
   * "desconhecida". The GPU and Vulkan lines use gpu(), so the first call may trigger the native
   * probe.
   */
  static String summary(Context context) {
    String versionName = "desconhecida";
    try {
      versionName = context
          .getPackageManager()
          .getPackageInfo(context.getPackageName(), 0)
          .versionName;
    } catch (Exception ignored) {
    }
    JSONObject gpu = gpu();
    return "FH2 Recompiled " + versionName
        + " (commit " + BuildConfig.GIT_COMMIT + " de " + BuildConfig.GIT_DATE + ")\n"
        + "Celular: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
        + "Android: " + Build.VERSION.RELEASE + " (API "
        + Build.VERSION.SDK_INT + ")\n"
        + "GPU: " + gpu.optString("gpu", "indisponível") + "\n"
        + "Vulkan: " + gpu.optString("vulkan", "indisponível") + "\n"
        + "Edição do jogo: " + editionLine(context) + "\n";
  }

  /**
   * Three outcomes: no edition detected in the game root, a supported edition with its fixed
   * language list, or an unsupported one identified by the first 12 hex characters of its hash.
   */
  private static String editionLine(Context context) {
    GameEdition edition = GameEdition.of(context, MainActivity.gameRoot());
    if (edition == null) {
      return "sem default.xex";
    }
    return edition.supported()
        ? "USA (En, Ja, Fr, De, Es, It, Pt, Zh, Pl, Ru)"
        : "incompatível (SHA-256 " + edition.sha256.substring(0, 12) + ")";
  }

  /**
   * Worked example: a 3145728-byte library prints "3145728 bytes (3.0 MB)" followed by its
   * modification time to the minute.
   */
  private static String shaderLibraryLine(Context context) {
    File library = MainActivity.shaderLibrary(context);
    if (!library.isFile()) return "não encontrada (" + library.getPath() + ")";
    long size = library.length();
    return library.getPath()
        + " - " + size + " bytes ("
        + String.format(Locale.US, "%.1f", size / 1048576.0)
        + " MB), modificada em "
        + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
            .format(new Date(library.lastModified()));
  }

  /**
   * Analyses only the newest session log. It takes the start time from the file name and the last
   * write time from its modification time. It pairs the log with its "_uso.log" companion for FPS,
   * then scans every line once for the driver lines and recent errors.
   */
  private static String lastSessionSummary(Context context, ActivityManager activityManager) {
    StringBuilder report = new StringBuilder("Última sessão:\n");
    File[] newest = newestSessions(1);
    if (newest.length == 0) {
      return report.append("  nenhuma em ")
          .append(sessionLogFolder()).append('\n').toString();
    }
    File log = newest[0];
    long start = sessionStart(log);
    report.append("  arquivo: ").append(log.getName()).append("\n  início: ")
        .append(start > 0 ? formatTime(start) : "desconhecido")
        .append(", último registro: ").append(formatTime(log.lastModified()));
    // The duration is shown only when the start is known and not after the last write. A log
    // started at T and last written at T+95000 ms shows " (95 s)".
    if (start > 0 && log.lastModified() >= start) {
      report.append(" (").append((log.lastModified() - start) / 1000).append(" s)");
    }
    report.append("\n  término: ").append(exitLine(context, activityManager, start))
        .append("\n  FPS: ").append(fpsLine(new File(log.getParentFile(),
            log.getName().replace(".log", "_uso.log")))).append('\n');
    // Only the first occurrence of each driver line is kept; later lines are ignored once a value
    // is set.
    String requestedDriver = null;
    String openedDriver = null;
    // Bounded to five entries: when full, the oldest is dropped before the newest is added, so
    // only the last five qualifying lines of the log survive.
    ArrayDeque<String> errors = new ArrayDeque<>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(log), StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // afterLevel drops the level and thread prefixes before the marker text is removed,
        // leaving just the driver description.
        if (requestedDriver == null && line.contains("Vulkan requested driver:")) {
          requestedDriver = afterLevel(line).replace("Vulkan requested driver:", "").trim();
        }
        if (openedDriver == null && line.contains("Vulkan device '")) {
          openedDriver = afterLevel(line);
        }
        // A line counts if it has any of the three markers and matches none of the IGNORED_ERROR
        // substrings. Lines over 300 characters are cut to 300 plus an ellipsis.
        if ((line.contains("[error]") || line.contains("[critical]")
                || line.contains("FATAL")) && !IGNORED_ERROR.matcher(line).find()) {
          if (errors.size() == 5) errors.removeFirst();
          errors.addLast(line.length() > 300 ? line.substring(0, 300) + "…" : line);
        }
      }
    } catch (IOException e) {
      report.append("  (log ilegível: ").append(e.getMessage()).append(")\n");
    }
    report.append("  driver pedido: ")
        .append(requestedDriver == null ? "o do sistema" : requestedDriver)
        .append("\n  driver aberto: ")
        .append(openedDriver == null ? "não registrado" : openedDriver)
        .append("\n  último crash Java: ").append(javaCrashLine(context, start))
        .append("\n  últimos erros:").append(errors.isEmpty() ? " nenhum\n" : "\n");
    for (String error : errors) {
      report.append("    ").append(error).append('\n');
    }
    return report.toString();
  }

  /**
   * Three independent try blocks: files and storage, power/battery/display, then input and sound
   * state. A RuntimeException in one section appends an "indisponível" line and the later sections
   * still run.
   */
  private static String deviceAndGame(Context context) {
    StringBuilder report = new StringBuilder("Aparelho e jogo:\n");
    try {
      File iso = GameIso.chosen(context);
      if (iso != null) {
        report.append("  jogo: ISO ").append(iso.getPath()).append(" (")
            .append(String.format(Locale.US, "%.2f",
                iso.length() / 1073741824.0))
            .append(" GB)\n");
      } else {
        File root = MainActivity.gameRoot();
        report.append("  jogo: pasta ").append(root.getPath())
            .append(new File(root, "default.xex").isFile()
                ? " (default.xex presente)" : " (SEM default.xex)")
            .append('\n');
      }
      // Free and total space are shown in GiB (bytes / 1073741824) with one decimal.
      StatFs storage = new StatFs(Environment.getExternalStorageDirectory().getPath());
      report.append("  armazenamento livre: ")
          .append(String.format(Locale.US, "%.1f",
              storage.getAvailableBytes() / 1073741824.0))
          .append(" GB de ")
          .append(String.format(Locale.US, "%.1f",
              storage.getTotalBytes() / 1073741824.0))
          .append(" GB\n");
      // folderSize returns {bytes, files}; index 1 is the file count and index 0 is converted to
      // MiB.
      long[] saves = folderSize(SaveTransfer.userRoot(context));
      report.append("  dados do usuário (saves): ").append(saves[1])
          .append(" arquivos, ").append(String.format(Locale.US, "%.1f",
              saves[0] / 1048576.0)).append(" MB\n");
    } catch (RuntimeException e) {
      report.append("  arquivos: indisponível (").append(e.getMessage()).append(")\n");
    }
    // getCurrentThermalStatus exists only from API 29 (Q), so the thermal line is skipped on older
    // systems while the power-save line is still printed.
    try {
      PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      if (power != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          report.append("  estado térmico: ")
              .append(thermalName(power.getCurrentThermalStatus())).append('\n');
        }
        report.append("  economia de energia: ")
            .append(power.isPowerSaveMode() ? "LIGADA" : "desligada").append('\n');
      }
      // Registering a null receiver for the sticky battery broadcast only returns the last battery
      // intent; nothing stays registered.
      Intent battery = context.registerReceiver(
          null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      if (battery != null) {
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Level is scaled with integer math (level 45 of scale 50 gives 90 %). Temperature arrives
        // in tenths of a degree (315 gives 31.5 °C). A nonzero plugged value means charging.
        report.append("  bateria: ")
            .append(scale > 0 ? level * 100 / scale : level).append(" %, ")
            .append(temperature / 10.0).append(" °C")
            .append(plugged != 0 ? ", carregando" : "").append('\n');
      }
      DisplayManager displays =
          (DisplayManager) context.getSystemService(
              Context.DISPLAY_SERVICE);
      Display display = displays != null ? displays.getDisplay(
          Display.DEFAULT_DISPLAY) : null;
      if (display != null) {
        // Rates are rounded and kept in a sorted set, so modes such as 59.94 and 60.0 collapse
        // into a single 60.
        TreeSet<Integer> rates = new TreeSet<>();
        for (Display.Mode mode : display.getSupportedModes()) {
          rates.add(Math.round(mode.getRefreshRate()));
        }
        report.append("  tela: ")
            .append(Math.round(display.getRefreshRate()))
            .append(" Hz agora, suporta ").append(rates).append(" Hz\n");
      }
    } catch (RuntimeException e) {
      report.append("  estado do aparelho: indisponível (").append(e.getMessage()).append(")\n");
    }
    try {
      InputManager input =
          (InputManager) context.getSystemService(
              Context.INPUT_SERVICE);
      // Counts physical gamepads and joysticks; virtual devices and null lookups are skipped. When
      // none is found, a single touch-only line is written instead.
      int controllers = 0;
      if (input != null) {
        for (int id : input.getInputDeviceIds()) {
          InputDevice device = input.getInputDevice(id);
          // The sources mask is compared against the full constant, so a device matches only if
          // every bit of the gamepad or joystick source is set.
          if (device == null || device.isVirtual()) continue;
          int sources = device.getSources();
          if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
              || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            controllers++;
            report.append("  controle: ").append(device.getName())
                .append(String.format(Locale.US,
                    " (vendor %04x, product %04x)",
                    device.getVendorId(), device.getProductId()))
                .append(device.getVibrator().hasVibrator()
                    ? ", vibra" : ", sem vibração")
                .append('\n');
          }
        }
      }
      if (controllers == 0) {
        report.append("  controle: nenhum físico conectado (toque)\n");
      }
      report.append("  arquivos de uso da GPU (o primeiro com valor é o da tela):\n")
          .append(UsageMonitor.gpuProbeReport());
      Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      report.append("  vibração do celular: ")
          .append(vibrator == null || !vibrator.hasVibrator() ? "não tem"
              : vibrator.hasAmplitudeControl()
              ? "controla a intensidade" : "só liga e desliga (sem intensidade)")
          .append('\n');
      AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      if (audio != null) {
        int mode = audio.getRingerMode();
        report.append("  modo do toque: ")
            .append(mode == AudioManager.RINGER_MODE_SILENT ? "silencioso"
                : mode == AudioManager.RINGER_MODE_VIBRATE ? "só vibrar" : "som").append('\n');
      }
      NotificationManager notifications =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notifications != null) {
        int filter = notifications.getCurrentInterruptionFilter();
        // Both "all" and "unknown" interruption filters are reported as off; any other filter
        // value is printed as a number.
        report.append("  não perturbe: ")
            .append(filter == NotificationManager.INTERRUPTION_FILTER_ALL
                || filter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN
                ? "desligado" : "ligado (filtro " + filter + ")").append('\n');
      }
    } catch (RuntimeException e) {
      report.append("  controles: indisponível (").append(e.getMessage()).append(")\n");
    }
    return report.toString();
  }

  /**
   * Recursively sums file sizes and counts files below the folder. Directories themselves add
   * nothing. An unreadable or missing folder makes listFiles return null and contributes {0, 0}.
   */
  private static long[] folderSize(File folder) {
    long[] count = {0, 0};
    File[] children = folder.listFiles();
    if (children == null) return count;
    for (File child : children) {
      if (child.isDirectory()) {
        long[] nested = folderSize(child);
        count[0] += nested[0];
        count[1] += nested[1];
      } else {
        count[0] += child.length();
        count[1]++;
      }
    }
    return count;
  }

  /**
   * Anything outside PowerManager's thermal status constants is printed as a number.
   */
  private static String thermalName(int status) {
    switch (status) {
      case PowerManager.THERMAL_STATUS_NONE: return "normal";
      case PowerManager.THERMAL_STATUS_LIGHT: return "leve";
      case PowerManager.THERMAL_STATUS_MODERATE: return "moderado";
      case PowerManager.THERMAL_STATUS_SEVERE: return "SEVERO (o sistema corta o desempenho)";
      case PowerManager.THERMAL_STATUS_CRITICAL: return "CRÍTICO";
      case PowerManager.THERMAL_STATUS_EMERGENCY: return "EMERGÊNCIA";
      case PowerManager.THERMAL_STATUS_SHUTDOWN: return "DESLIGANDO";
      default: return "desconhecido (" + status + ")";
    }
  }

  /** The handler that records uncaught Java exceptions, once it is set. */
  private static Thread.UncaughtExceptionHandler crashRecorder;

  /**
   * Set once, by the first screen to start: an uncaught Java exception is written to
   * last-java-crash.txt, a "Timestamp: " line with the epoch milliseconds and then the trace, and
   * handed on to the handler that was set before.
   */
  static synchronized void recordCrashes(Context context) {
    // Captures the current default handler; the new recorder delegates to it after writing the
    // file.
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    // Repeated calls are no-ops while the recorder is still the default. If another handler has
    // replaced it, a new recorder is installed that wraps whatever is current now.
    if (crashRecorder != null && before == crashRecorder) return;
    File crash = new File(context.getFilesDir(), "last-java-crash.txt");
    crashRecorder = (thread, error) -> {
      StringWriter trace = new StringWriter();
      error.printStackTrace(new PrintWriter(trace));
      // Each crash overwrites the file, so it only ever holds the most recent trace. A failed
      // write is ignored so that delegation below still happens.
      try (FileOutputStream out = new FileOutputStream(crash)) {
        out.write(("Timestamp: " + System.currentTimeMillis() + "\n" + trace)
            .getBytes(StandardCharsets.UTF_8));
      } catch (IOException ignored) {
      }
      // Delegating lets the previously installed handler run after the trace is saved; with no
      // earlier handler, nothing more is done here.
      if (before != null) before.uncaughtException(thread, error);
    };
    Thread.setDefaultUncaughtExceptionHandler(crashRecorder);
  }

  /**
   * The crash time comes from the "Timestamp: " header, falling back to the file's modification
   * time when the header is missing or unparsable. It is then labelled as older or newer than the
   * session start.
   */
  private static String javaCrashLine(Context context, long sessionStart) {
    File crash = new File(context.getFilesDir(), "last-java-crash.txt");
    if (!crash.isFile()) return "nenhum";
    long time = crash.lastModified();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(crash), StandardCharsets.UTF_8))) {
      String first = reader.readLine();
      if (first != null && first.startsWith("Timestamp: ")) {
        // 11 is the length of "Timestamp: ", so the remainder is the epoch milliseconds written by
        // recordCrashes.
        time = Long.parseLong(first.substring(11).trim());
      }
    } catch (IOException | NumberFormatException ignored) {
    }
    // When the session start is unknown (0), any crash is labelled "nesta sessão", since the
    // older-than check only applies with a known start.
    return formatTime(time)
        + (sessionStart > 0 && time < sessionStart
            ? " (ANTES desta sessão: antigo)" : " (nesta sessão)")
        + ", em last-java-crash.txt";
  }

  /**
   * Reads the start time from the file name: the 15 characters after the 4-character "fh2_" prefix
   * must follow yyyyMMdd_HHmmss. A short name or parse error returns 0, which callers treat as
   * unknown.
   */
  private static long sessionStart(File log) {
    try {
      String name = log.getName();
      Date date = new SimpleDateFormat("yyyyMMdd_HHmmss",
          Locale.US).parse(name.substring(4, 19));
      return date != null ? date.getTime() : 0;
    } catch (Exception e) {
      return 0;
    }
  }

  private static String formatTime(long millis) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .format(new Date(millis));
  }

  /**
   * Strips everything through the thread tag. For "[info] [t42] [gpu] text" it finds "] [t" at 5
   * and the next "] " at 11, and returns "[gpu] text". A line without "] [t" is returned
   * unchanged.
   */
  private static String afterLevel(String line) {
    int level = line.indexOf("] [t");
    int component = level >= 0 ? line.indexOf("] ", level + 3) : -1;
    return component >= 0 ? line.substring(component + 2) : line;
  }

  /**
   * Exit history needs API 30 (R). Only the first record whose process name equals the package
   * name is examined, so records from other processes of the app are skipped.
   */
  private static String exitLine(
      Context context, ActivityManager activityManager, long sessionStart) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || activityManager == null) {
      return "desconhecido (Android 10 ou anterior)";
    }
    try {
      List<ApplicationExitInfo> exits = activityManager.getHistoricalProcessExitReasons(
          context.getPackageName(), 0, 10);
      for (ApplicationExitInfo exit : exits) {
        if (!context.getPackageName().equals(exit.getProcessName())) continue;
        // A main-process exit older than the session start belongs to an earlier run, so the
        // newest session is reported as having no recorded end.
        if (sessionStart > 0 && exit.getTimestamp() < sessionStart) {
          return "sem registro (o jogo ainda estava aberto, ou o sistema não registrou)";
        }
        return exitReason(exit) + " em " + formatTime(exit.getTimestamp());
      }
      return "sem registro (o jogo ainda estava aberto, ou o sistema não registrou)";
    } catch (RuntimeException e) {
      return "indisponível (" + e.getMessage() + ")";
    }
  }

  /**
   * Maps an exit reason to a label. For native crashes and signals the status is the signal
   * number; for self-exit it is the exit code. Unknown reasons print the raw number and the system
   * description.
   */
  private static String exitReason(ApplicationExitInfo exit) {
    switch (exit.getReason()) {
      case ApplicationExitInfo.REASON_ANR: return "TRAVOU (ANR)";
      case ApplicationExitInfo.REASON_CRASH: return "CRASH JAVA";
      case ApplicationExitInfo.REASON_CRASH_NATIVE:
        return "CRASH NATIVO (sinal " + exit.getStatus() + ")";
      case ApplicationExitInfo.REASON_USER_REQUESTED: return "fechado pelo usuário";
      case ApplicationExitInfo.REASON_USER_STOPPED: return "parado pelo usuário";
      case ApplicationExitInfo.REASON_LOW_MEMORY: return "fechado por falta de memória";
      case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
        return "fechado por uso excessivo de recursos";
      case ApplicationExitInfo.REASON_SIGNALED:
        return "morto pelo sinal " + exit.getStatus();
      case ApplicationExitInfo.REASON_EXIT_SELF:
        return "saiu sozinho (código " + exit.getStatus() + ")";
      case ApplicationExitInfo.REASON_PACKAGE_UPDATED: return "fechado por uma atualização do app";
      default:
        return "motivo " + exit.getReason() + " (" + exit.getDescription() + ")";
    }
  }

  /**
   * Reads the usage log and keeps min, mean and max of every positive reading. Zero or negative
   * values are skipped, and a file with no usable line reports "nenhuma medida".
   */
  private static String fpsLine(File usage) {
    if (!usage.isFile()) return "sem log de uso";
    // Only lines that start with an HH:MM:SS time, whitespace, a number and " fps" count. Group 1
    // is the number.
    Pattern pattern = Pattern.compile(
        "^\\d\\d:\\d\\d:\\d\\d\\s+(-?[0-9.]+) fps");
    double lowest = Double.MAX_VALUE;
    double highest = 0;
    double total = 0;
    int count = 0;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(usage), StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        Matcher match = pattern.matcher(line);
        if (!match.find()) continue;
        double value = Double.parseDouble(match.group(1));
        if (value <= 0) continue;
        lowest = Math.min(lowest, value);
        highest = Math.max(highest, value);
        total += value;
        count++;
      }
    } catch (IOException | NumberFormatException e) {
      return "log de uso ilegível";
    }
    // Checked before formatting, because lowest still holds Double.MAX_VALUE and total / count
    // would divide by zero when nothing matched.
    if (count == 0) return "nenhuma medida";
    return String.format(Locale.US,
        "mínimo %.1f, médio %.1f, máximo %.1f (%d medidas de 5 s)",
        lowest, total / count, highest, count);
  }

  /**
   * Stores the launch time and process id in private preferences; createReport prints
   * last_launch_ms as raw epoch milliseconds.
   */
  static void recordLaunch(Context context) {
    context.getSharedPreferences("fh2_diagnostics", Context.MODE_PRIVATE)
        .edit()
        .putLong("last_launch_ms", System.currentTimeMillis())
        .putInt("last_launch_pid", android.os.Process.myPid())
        .apply();
  }

  /**
   * Shortcut for a report with no player description and no root data.
   */
  static File createReport(Context context) throws Exception {
    return createReport(context, "");
  }

  static File createReport(Context context, String playerDescription)
      throws Exception {
    return createReport(context, playerDescription, false);
  }

  /**
   * Writes the archive under cache/reports and returns it. Report files in that folder older than
   * seven days are deleted first. If any step inside the zip block throws, the partial archive is
   * deleted and the exception is rethrown.
   */
  static File createReport(Context context, String playerDescription,
      boolean includeRootData)
      throws Exception {
    File folder = new File(context.getCacheDir(), "reports");
    if (!folder.isDirectory() && !folder.mkdirs()) {
      throw new IOException("Não foi possível criar o relatório.");
    }
    // Age is judged by modification time; a failed delete is ignored and retried on the next
    // report.
    File[] oldReports = folder.listFiles();
    if (oldReports != null) {
      long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
      for (File old : oldReports) {
        if (old.isFile() && old.lastModified() < cutoff) old.delete();
      }
    }
    // The stamp includes milliseconds, so two reports made in the same second still get distinct
    // archive names.
    String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
    File archive = new File(folder, "FH2-diagnostico-" + stamp + ".zip");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // When the ActivityManager is unavailable, the MemoryInfo keeps its default values, so the
      // RAM lines print zeros instead of failing.
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      if (activityManager != null) activityManager.getMemoryInfo(memory);

      // Section order in relatorio.txt: summary, date, ABIs, RAM, last launch, shader library,
      // last session, device and game, sorted options, effective arguments, then the player
      // description or a prompt.
      StringBuilder info = new StringBuilder(summary(context));
      info.append("Data: ").append(new Date()).append('\n')
          .append("ABI: ").append(Arrays.toString(Build.SUPPORTED_ABIS)).append('\n')
          .append("RAM total: ").append(memory.totalMem).append('\n')
          .append("RAM disponível: ").append(memory.availMem).append('\n')
          .append("Última tentativa de iniciar: ")
          .append(context.getSharedPreferences("fh2_diagnostics", Context.MODE_PRIVATE)
              .getLong("last_launch_ms", 0)).append('\n')
          .append("Biblioteca de shaders: ").append(shaderLibraryLine(context))
          .append("\n\n").append(lastSessionSummary(context, activityManager))
          .append('\n').append(deviceAndGame(context)).append("\nOpções:\n");
      // Copying into a TreeMap sorts the options by key, so the listing order is stable between
      // reports.
      Map<String, ?> settings = new java.util.TreeMap<>(GameOptions.prefs(context).getAll());
      for (Map.Entry<String, ?> setting : settings.entrySet()) {
        info.append(setting.getKey()).append('=').append(setting.getValue()).append('\n');
      }
      info.append("\nArgumentos efetivos:\n");
      for (String argument : GameOptions.arguments(context)) {
        info.append(argument).append('\n');
      }
      if (playerDescription != null && !playerDescription.trim().isEmpty()) {
        info.append("\nDescrição do jogador:\n").append(playerDescription.trim()).append('\n');
      } else {
        info.append("\nDescreva o que aconteceu e como reproduzir.\n");
      }
      // The entry under the empty key is removed and printed as the root collection status line.
      // Every remaining entry is written to the zip under its own key.
      if (includeRootData) {
        Map<String, byte[]> rootData = RootDiagnostics.collect();
        info.append("\nColeta com root: ")
            .append(new String(rootData.remove(""), StandardCharsets.UTF_8))
            .append(" (pasta root/ do zip)\n");
        for (Map.Entry<String, byte[]> entry : rootData.entrySet()) {
          add(zip, entry.getKey(), entry.getValue());
        }
      }
      add(zip, "relatorio.txt", info.toString().getBytes(StandardCharsets.UTF_8));
      add(zip, "gpu.json", gpu().toString(2).getBytes(StandardCharsets.UTF_8));
      addFile(zip, "last-java-crash.txt",
          new File(context.getFilesDir(), "last-java-crash.txt"));

      // Only the two most recently modified ".log" files from the native log folder are included,
      // under "native/".
      File xenia = new File(context.getFilesDir(), "fh2/user/logs");
      File[] nativeLogs = xenia.listFiles(file -> file.isFile() && file.getName().endsWith(".log"));
      if (nativeLogs != null) {
        Arrays.sort(nativeLogs, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = 0; i < Math.min(2, nativeLogs.length); i++) {
          addFile(zip, "native/" + nativeLogs[i].getName(), nativeLogs[i]);
        }
      }
      // For each of the two newest sessions, the log plus its "_uso.log" and "_perfil.txt"
      // companions are added; addFile silently skips companions that do not exist.
      for (File session : newestSessions(2)) {
        addFile(zip, "sessao/" + session.getName(), session);
        File usage = new File(session.getParentFile(),
            session.getName().replace(".log", "_uso.log"));
        addFile(zip, "sessao/" + usage.getName(), usage);
        File profile = new File(session.getParentFile(),
            session.getName().replace(".log", "_perfil.txt"));
        addFile(zip, "sessao/" + profile.getName(), profile);
      }
      addLogcat(zip);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activityManager != null) {
        addExitInfo(zip, activityManager, context);
      }
    } catch (Exception error) {
      //noinspection ResultOfMethodCallIgnored
      archive.delete();
      throw error;
    }
    return archive;
  }

  static File sessionLogFolder() {
    return new File(Environment.getExternalStorageDirectory(), "jogos/fh2-logs");
  }

  /**
   * Lists main session logs only: "fh2_" prefix and ".log" suffix, excluding "_uso.log"
   * companions. Results are newest first by modification time and trimmed to howMany. A missing or
   * unreadable folder yields an empty array.
   */
  static File[] newestSessions(int howMany) {
    File[] logs = sessionLogFolder().listFiles(file -> file.isFile()
        && file.getName().startsWith("fh2_")
        && file.getName().endsWith(".log")
        && !file.getName().endsWith("_uso.log"));
    if (logs == null) return new File[0];
    Arrays.sort(logs, Comparator.comparingLong(File::lastModified).reversed());
    return Arrays.copyOf(logs, Math.min(howMany, logs.length));
  }

  /**
   * Writes one complete entry from memory; the caller owns the zip stream and its closing.
   */
  private static void add(ZipOutputStream zip, String name, byte[] data) throws IOException {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(data);
    zip.closeEntry();
  }

  // Large files keep only their beginning and end, up to LIMIT bytes in total.
  private static void addFile(ZipOutputStream zip, String entryName, File file) throws IOException {
    // Absent or non-regular files add no entry at all.
    if (!file.isFile()) return;
    try (RandomAccessFile input = new RandomAccessFile(file, "r");
         ByteArrayOutputStream output = new ByteArrayOutputStream()) {
      long length = input.length();
      // With LIMIT / 2 = 2621440, a 3 MiB file gets its first 2621440 bytes, then the remaining
      // 524288 read from that same offset, so it is copied whole with no marker.
      int firstLength = (int) Math.min(length, LIMIT / 2L);
      byte[] firstData = new byte[firstLength];
      input.readFully(firstData);
      output.write(firstData);
      // An 8 MiB file instead gets its first 2.5 MiB, the cut marker, then its last 2.5 MiB; the
      // marker is written only when length exceeds LIMIT, that is when bytes are really skipped.
      if (length > firstLength) {
        int lastLength = (int) Math.min(length - firstLength, LIMIT / 2L);
        if (length > LIMIT) output.write("\n[... registro recortado: inicio y final ...]\n"
            .getBytes(StandardCharsets.UTF_8));
        // Seeking to length - lastLength lines the second read up with the file's end, never with
        // bytes already copied.
        input.seek(length - lastLength);
        byte[] lastData = new byte[lastLength];
        input.readFully(lastData);
        output.write(lastData);
      }
      add(zip, entryName, output.toByteArray());
    }
  }

  /**
   * Reads until end of stream or LIMIT bytes. Each read asks for at most the space left, so the
   * result never exceeds LIMIT. Data past the cap stays unread.
   */
  private static byte[] readLimited(InputStream input) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    while (output.size() < LIMIT) {
      // Once the last partial chunk fills the buffer to exactly LIMIT, the loop condition ends the
      // read.
      int count = input.read(buffer, 0, Math.min(buffer.length, LIMIT - output.size()));
      if (count < 0) break;
      output.write(buffer, 0, count);
    }
    return output.toByteArray();
  }

  /**
   * Dumps the last 1500 lines of the main and crash buffers for this app's uid only, with stderr
   * merged into stdout. A start or read failure becomes a logcat-error.txt entry, not an
   * exception.
   */
  private static void addLogcat(ZipOutputStream zip) throws IOException {
    Process logcat = null;
    try {
      logcat = new ProcessBuilder(
          "logcat", "-d", "-b", "main", "-b", "crash", "-v", "threadtime",
          "-t", "1500", "--uid=" + android.os.Process.myUid())
          .redirectErrorStream(true)
          .start();
      Process process = logcat;
      // The watchdog kills logcat after 3 seconds, which ends the stream so the read below cannot
      // block the report indefinitely.
      Thread watchdog = new Thread(() -> {
        try {
          if (!process.waitFor(3, TimeUnit.SECONDS)) process.destroyForcibly();
        } catch (InterruptedException interrupted) {
          process.destroyForcibly();
          Thread.currentThread().interrupt();
        }
      }, "ReportLogcatTimeout");
      // As a daemon thread, the watchdog does not keep the process alive if it is still waiting
      // when the app exits.
      watchdog.setDaemon(true);
      watchdog.start();
      try (InputStream input = logcat.getInputStream()) {
        add(zip, "logcat.txt", readLimited(input));
      }
    } catch (IOException error) {
      add(zip, "logcat-error.txt", error.toString().getBytes(StandardCharsets.UTF_8));
    } finally {
      if (logcat != null) logcat.destroy();
    }
  }

  /**
   * Writes one line per exit record (up to five) to process-exits.txt. It attaches the trace of
   * the first native crash or ANR that has one, capped by readLimited. A RuntimeException from the
   * system call is logged and written to the same entry name instead.
   */
  private static void addExitInfo(ZipOutputStream zip, ActivityManager activityManager, Context context) throws IOException {
    try {
      List<ApplicationExitInfo> exits = activityManager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 5);
      StringBuilder summary = new StringBuilder();
      boolean traceAdded = false;
      for (ApplicationExitInfo exit : exits) {
        summary.append("Timestamp: ").append(exit.getTimestamp())
            .append(" reason: ").append(exit.getReason())
            .append(" status: ").append(exit.getStatus())
            .append(" description: ").append(exit.getDescription()).append('\n');
        // traceAdded limits the archive to a single trace. A record whose trace stream is null
        // leaves the flag unset, so a later crash or ANR can still supply one.
        if (!traceAdded && (exit.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE
            || exit.getReason() == ApplicationExitInfo.REASON_ANR)) {
          try (InputStream trace = exit.getTraceInputStream()) {
            if (trace != null) {
              add(zip, exit.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE
                  ? "native-crash.pb" : "anr-trace.txt", readLimited(trace));
              traceAdded = true;
            }
          } catch (IOException error) {
            summary.append("Trace unavailable: ").append(error).append('\n');
          }
        }
      }
      add(zip, "process-exits.txt", summary.toString().getBytes(StandardCharsets.UTF_8));
    } catch (RuntimeException error) {
      android.util.Log.w("FH2", "Histórico de encerramentos indisponível", error);
      add(zip, "process-exits.txt", error.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * Implemented in the fh2_diagnostics library; gpu() parses its return value as a JSON object,
   * and passing four empty strings asks for the default report.
   */
  private static native String nativeGpuReport(
      String hookFolder, String cacheFolder, String driverFolder, String driverLibrary);
}
