package com.brisazo.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Samples what this app is costing the phone: power in watts, GPU use, CPU use (whole app and
 * per thread), RAM, GPU/CPU clocks, battery temperature and the thermal headroom.
 *
 * Power comes from the battery's current and voltage, averaged over the last few samples. GPU
 * clocks and utilization and CPU clocks come from sysfs/procfs. Every one of those falls back to
 * "--" when it isn't readable rather than reporting a made-up number.
 */
final class UsageMonitor {

    private static final String TAG = "fh2";
    private static final int POWER_WINDOW = 5;
    /** Clock ticks per second in /proc/.../stat. */
    private static final double TICKS_PER_SECOND = 100.0;

    /** Where different kernels expose how busy the GPU is. */
    private static final String[] GPU_FILES = {
            "/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage",       // already a percentage
            "/sys/class/kgsl/kgsl-3d0/gpubusy",                   // two counters, first over second
            "/sys/class/misc/mali0/device/utilization",
            "/sys/kernel/gpu/gpu_busy",
            "/sys/kernel/ged/hal/gpu_utilization",
            "/sys/module/ged/parameters/gpu_loading",
    };

    /** Current-frequency and frequency-cap file pairs for GPUs exposed outside devfreq. */
    private static final String[][] GPU_CLOCK_FILES = {
            {"/sys/class/kgsl/kgsl-3d0/devfreq/cur_freq", "/sys/class/kgsl/kgsl-3d0/devfreq/max_freq"},
            {"/sys/class/kgsl/kgsl-3d0/gpuclk", "/sys/class/kgsl/kgsl-3d0/max_gpuclk"},
    };

    private final Context context;
    private final ActivityManager activityManager;
    private final int cores;
    private long lastTime;
    private long lastGpuNs = -1;
    private long lastGpuTime;
    private long lastProcessTicks = -1;
    private Map<String, Long> lastThreadTicks = new HashMap<>();
    private final double[] powerWatts = new double[POWER_WINDOW];
    private int powerCount, powerNext;
    private boolean powerLogged;
    private boolean gpuLogged;
    private String gpuFile;
    private boolean gpuClocksTried;
    private String[] gpuClockFiles;
    private long gpuCurSum, gpuCapMin = Long.MAX_VALUE;
    private File[] cpuPolicies;
    private long[] cpuCurSum, cpuCapMin;
    private int clockSamples;

    UsageMonitor(Context context) {
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        cores = Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    /** Accumulates current and cap clock samples, which clocksLine() summarizes. */
    void sampleClocks() {
        // Probing runs only once. If nothing is found, no later call looks again.
        if (!gpuClocksTried) {
            gpuClocksTried = true;
            for (String[] f : GPU_CLOCK_FILES)
                if (readLong(f[0]) > 0 && readLong(f[1]) > 0) { gpuClockFiles = f; break; }
            File[] policies = new File("/sys/devices/system/cpu/cpufreq")
                    .listFiles(file -> file.getName().startsWith("policy"));
            if (policies != null) {
                // Sorting is numeric, so policy10 follows policy2. Names that don't parse sort
                // last.
                Arrays.sort(policies, (a, b) -> Integer.compare(policyNumber(a), policyNumber(b)));
                cpuPolicies = policies;
                cpuCurSum = new long[policies.length];
                cpuCapMin = new long[policies.length];
                Arrays.fill(cpuCapMin, Long.MAX_VALUE);
            }
        }
        if (gpuClockFiles != null) {
            // A failed read adds 0 but still counts as a sample.
            gpuCurSum += Math.max(0, readLong(gpuClockFiles[0]));
            long cap = readLong(gpuClockFiles[1]);
            // The smallest cap seen since the last report is kept, so any throttling in between
            // shows.
            if (cap > 0) gpuCapMin = Math.min(gpuCapMin, cap);
        }
        if (cpuPolicies != null)
            for (int i = 0; i < cpuPolicies.length; i++) {
                cpuCurSum[i] += Math.max(0, readLong(cpuPolicies[i].getPath() + "/scaling_cur_freq"));
                long cap = readLong(cpuPolicies[i].getPath() + "/scaling_max_freq");
                if (cap > 0) cpuCapMin[i] = Math.min(cpuCapMin[i], cap);
            }
        clockSamples++;
    }

    String clocksLine() {
        StringBuilder line = new StringBuilder();
        // n is at least 1 so the division is defined. Both branches also require samples.
        int n = Math.max(1, clockSamples);
        if (gpuClockFiles != null && clockSamples > 0) {
            // Some kernels store Hz, some MHz; report MHz either way.
            long scale = (gpuCapMin != Long.MAX_VALUE && gpuCapMin > 100_000) ? 1_000_000 : 1;
            line.append(String.format(Locale.ROOT, "  GPU %d/%d MHz", gpuCurSum / n / scale,
                    gpuCapMin == Long.MAX_VALUE ? -1 : gpuCapMin / scale));
        }
        if (cpuPolicies != null && clockSamples > 0) {
            line.append("  CPU");
            for (int i = 0; i < cpuPolicies.length; i++) {
                line.append(String.format(Locale.ROOT, " %d/%d",
                        cpuCurSum[i] / n / 1000, cpuCapMin[i] == Long.MAX_VALUE ? -1 : cpuCapMin[i] / 1000));
                cpuCurSum[i] = 0;
                cpuCapMin[i] = Long.MAX_VALUE;
            }
            line.append(" MHz");
        }
        // Everything resets after each report, so each line covers only the samples since the
        // previous call.
        gpuCurSum = 0;
        gpuCapMin = Long.MAX_VALUE;
        clockSamples = 0;

        // Battery temperature and thermal headroom ride along here.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            boolean charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            if (temperature != Integer.MIN_VALUE)
                line.append(String.format(Locale.ROOT, "  bat %.1f C%s", temperature / 10.0,
                        charging ? " (carregando)" : ""));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (power != null) {
                // A forecast of 0 seconds asks for the current headroom. NaN means it is
                // unavailable.
                float headroom = power.getThermalHeadroom(0);
                if (!Float.isNaN(headroom)) line.append(String.format(Locale.ROOT, "  termico %.2f", headroom));
            }
        }
        return line.toString();
    }

    private static int policyNumber(File policy) {
        try {
            return Integer.parseInt(policy.getName().substring("policy".length()));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private static long readLong(String path) {
        String value = readLine(path);
        if (value == null) return -1;
        try {
            // Only the first whitespace token is parsed. -1 marks missing or non-numeric input, so
            // callers treat values of 0 or below as unreadable.
            return Long.parseLong(value.trim().split("\\s+")[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** CPU + GPU + RAM line for the status console. */
    String sample() {
        long now = System.nanoTime();
        // Until one read of /proc/self/stat succeeds, elapsed stays 0. That call only records a
        // baseline and the line shows "CPU --".
        double elapsed = lastProcessTicks < 0 ? 0 : (now - lastTime) / 1e9;
        lastTime = now;

        // Whole-app CPU. utime+stime in ticks over elapsed wall time, spread across the cores,
        // so one busy core on a 4-core chip reads as 25 %.
        long usedTicks = ticksOf(readLine("/proc/self/stat"));
        String cpu = "CPU --";
        if (usedTicks >= 0) {
            if (elapsed > 0) {
                // Example: 200 ticks over 1 s on 4 cores gives 200 * 100 / 100 / 1 / 4 = 50 %.
                double percent = (usedTicks - lastProcessTicks) * 100.0 / TICKS_PER_SECOND / elapsed / cores;
                cpu = String.format(Locale.ROOT, "CPU %.0f%%", percent);
            }
            lastProcessTicks = usedTicks;
        }

        // Per thread: the busiest thread and its share of one core.
        Map<String, Long> threadTicks = new HashMap<>();
        String busiest = null;
        double busiestPercent = -1;
        File[] tasks = new File("/proc/self/task").listFiles();
        if (tasks != null) for (File task : tasks) {
            String stat = readLine(task.getPath() + "/stat");
            long ticks = ticksOf(stat);
            if (ticks < 0) continue;
            // The key holds both tid and name. A reused tid under a new name gets no previous
            // value and is skipped for one sample.
            String key = task.getName() + " " + nameOf(stat);
            threadTicks.put(key, ticks);
            Long previous = lastThreadTicks.get(key);
            if (previous != null && elapsed > 0) {
                double percent = (ticks - previous) * 100.0 / TICKS_PER_SECOND / elapsed;
                if (percent > busiestPercent) { busiestPercent = percent; busiest = nameOf(stat); }
            }
        }
        // Replacing the map drops threads that have exited, so it never grows past the live thread
        // count.
        lastThreadTicks = threadTicks;
        if (busiest != null)
            cpu += String.format(Locale.ROOT, " (%s %.0f%%)", busiest, Math.min(100, busiestPercent));

        // Whole-app resident set size, next to the system's free and total memory below.
        // /proc/self/statm reports pages; 4 KB pages are assumed.
        String ram = "RAM --";
        String statm = readLine("/proc/self/statm");
        if (statm != null) {
            String[] fields = statm.split(" ");
            // Field 1 of statm is resident pages.
            if (fields.length > 1) try {
                ram = String.format(Locale.ROOT, "RAM %.1f GB",
                        Long.parseLong(fields[1]) * 4096.0 / (1 << 30));
            } catch (NumberFormatException ignored) {}
        }
        if (activityManager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memory);
            // availMem and totalMem are bytes, shown here in GB.
            ram += String.format(Locale.ROOT, AppLanguage.tr(R.string.free_1f_1f), memory.availMem / (double) (1 << 30), memory.totalMem / (double) (1 << 30));
        }
        return gpu() + "  " + cpu + "  " + ram;
    }

    /** Lists every candidate GPU-load path and what reading it gave. */
    static String gpuProbeReport() {
        StringBuilder out = new StringBuilder();
        for (String path : gpuCandidates()) {
            File file = new File(path);
            String value = readLine(path);
            out.append("  ").append(path).append(": ");
            // Any failed read of an existing file is reported as a permission problem.
            if (!file.exists()) {
                out.append("não existe");
            } else if (value == null) {
                out.append("existe, sem permissão de leitura");
            } else {
                Double parsed = gpuPercent(path, value);
                if (value.length() > 60) value = value.substring(0, 60) + "…";
                // The value is trimmed after truncation, so the quotes hold at most 60 characters
                // plus the ellipsis.
                out.append('"').append(value.trim()).append('"')
                        .append(parsed != null ? String.format(Locale.ROOT, " -> %.0f %%", parsed)
                        : " -> não é um valor");
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** The files worth trying, including anything under devfreq that looks like a GPU. */
    static List<String> gpuCandidates() {
        List<String> candidates = new ArrayList<>(Arrays.asList(GPU_FILES));
        // devfreq devices with "mali" or "gpu" in their name are tried through their "load" file.
        File[] nodes = new File("/sys/class/devfreq").listFiles();
        if (nodes != null) for (File node : nodes) {
            String name = node.getName().toLowerCase(Locale.ROOT);
            if (name.contains("mali") || name.contains("gpu"))
                candidates.add(new File(node, "load").getPath());
        }
        return candidates;
    }

    private String gpu() {
        // Every kernel names this differently and the units vary with it, so find a path that
        // parses once and keep using it.
        if (gpuFile == null) {
            // The first candidate that parses wins, so the order of GPU_FILES sets priority.
            for (String path : gpuCandidates())
                if (gpuPercent(path, readLine(path)) != null) { gpuFile = path; break; }
            if (!gpuLogged) {
                gpuLogged = true;
                Log.i(TAG, "GPU use read from " + (gpuFile == null ? "nowhere (no readable file)" : gpuFile));
            }
            // gpuFile stays null here, so every call rescans the candidates before falling back to
            // the native counter.
            if (gpuFile == null) return timestampGpu();
        }
        Double percent = gpuPercent(gpuFile, readLine(gpuFile));
        return percent == null ? "GPU --" : String.format(Locale.ROOT, "GPU %.0f%%", percent);
    }

    /** GPU busy percent from the native GPU-time counter, relative to the previous call. */
    private String timestampGpu() {
        long ns = -1;
        // A missing native library reads as no counter.
        try { ns = nativeGpuNs(); } catch (UnsatisfiedLinkError ignored) {}
        long now = System.nanoTime();
        String line;
        // The first usable call only seeds the baseline. The time check keeps the divisor
        // positive.
        if (ns < 0 || lastGpuNs < 0 || now <= lastGpuTime) {
            line = "GPU --";
        } else {
            // Example: 8 ms of GPU time over 16 ms of wall time gives 50 %.
            double percent = Math.min(100, (ns - lastGpuNs) * 100.0 / (now - lastGpuTime));
            line = String.format(Locale.ROOT, "GPU %.0f%%", percent);
        }
        lastGpuNs = ns;
        lastGpuTime = now;
        return line;
    }

    private static native long nativeGpuNs();

    /** Whether any kernel GPU-load file parses. */
    static boolean kernelGpuReadable() {
        for (String path : gpuCandidates())
            if (gpuPercent(path, readLine(path)) != null) return true;
        return false;
    }

    /** A 0..100 percentage from whatever this kernel's file holds, or null if it isn't one. */
    static Double gpuPercent(String path, String value) {
        if (value == null) return null;
        try {
            value = value.trim();
            double percent;
            // "300 1000" gives 30 %. A zero total gives 0 rather than dividing.
            if (path.endsWith("/gpubusy")) {
                // Two counters; only their ratio means anything.
                String[] fields = value.split("\\s+");
                long total = Long.parseLong(fields[1]);
                percent = total > 0 ? Long.parseLong(fields[0]) * 100.0 / total : 0;
            } else if (path.endsWith("/load")) {
                // devfreq "load" may read "PERCENT@FREQ"; the percentage is before the '@'
                percent = Double.parseDouble(value.split("@")[0].trim());
            } else {
                // A '%' sign is dropped before parsing, so "45 %" gives 45.
                percent = Double.parseDouble(value.replace("%", " ").trim().split("\\s+")[0]);
            }
            // Anything outside 0..100 isn't a percentage this code understands.
            return percent >= 0 && percent <= 100 ? percent : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Watts drawn from the battery (current times voltage), averaged over the last few samples,
     * plus frames per watt when an fps value is given. Not measured while charging.
     */
    String power(float fps) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean charging = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        if (charging) {
            // Both indexes reset together, so slots 0..powerCount-1 always hold only readings
            // taken since the reset.
            powerCount = 0; // drop readings taken across a charger swap
            powerNext = 0;
            return "PWR -- " + AppLanguage.tr(R.string.power_charging);
        }
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        long currentMicroAmps = manager == null ? Long.MIN_VALUE
                : manager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // EXTRA_VOLTAGE is in mV, so 3850 becomes 3.85 V. voltage_now is in µV, and a failed read
        // gives about -1e-6 V, which the range check rejects.
        double volts = battery == null ? -1
                : battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) / 1000.0;
        // If the reported voltage is implausible, fall back to the kernel battery-voltage file.
        if (volts < 2 || volts > 6)
            volts = readLong("/sys/class/power_supply/battery/voltage_now") / 1e6;
        // 0 and both MIN_VALUE forms are treated as "no current reading".
        if (currentMicroAmps == Long.MIN_VALUE || currentMicroAmps == 0
                || currentMicroAmps == Integer.MIN_VALUE || volts < 2 || volts > 6) {
            if (!powerLogged) {
                powerLogged = true;
                Log.i(TAG, "Power: no battery current (" + currentMicroAmps + ") or voltage (" + volts + " V)");
            }
            return "PWR --";
        }
        // Magnitudes under 20,000 are taken as mA and larger ones as µA. 1500 and 1,500,000 both
        // become 1.5 A. The sign is dropped because it varies with direction.
        double amps = Math.abs(currentMicroAmps) < 20_000
                ? Math.abs(currentMicroAmps) / 1000.0 : Math.abs(currentMicroAmps) / 1e6; // mA or uA
        if (!powerLogged) {
            powerLogged = true;
            Log.i(TAG, "Power: current " + currentMicroAmps + " (" + amps + " A), " + volts + " V");
        }

        // This is a ring of POWER_WINDOW slots. Once it is full, the write position doesn't affect
        // the average.
        powerWatts[powerNext] = amps * volts;
        powerNext = (powerNext + 1) % POWER_WINDOW;
        powerCount = Math.min(POWER_WINDOW, powerCount + 1);
        double watts = 0;
        for (int i = 0; i < powerCount; i++) watts += powerWatts[i];
        watts /= powerCount;

        String line = String.format(Locale.ROOT, "PWR %.1f W", watts);
        // The 0.1 W floor keeps a near-zero reading from producing a huge fps/W.
        if (fps > 0 && watts > 0.1) line += String.format(Locale.ROOT, "  %.1f fps/W", fps / watts);
        return line;
    }

    private static String nameOf(String stat) {
        int open = stat.indexOf('(');
        int close = stat.lastIndexOf(')');
        // "?" is returned when no parenthesised name is found.
        return open >= 0 && close > open ? stat.substring(open + 1, close) : "?";
    }

    /** utime + stime in clock ticks. */
    private static long ticksOf(String stat) {
        if (stat == null) return -1;
        // The command name can contain spaces and parentheses of its own, so split after the last ')'.
        int cut = stat.lastIndexOf(')');
        if (cut < 0) return -1;
        // Skipping ") " leaves rest[0] as field 3, so rest[11] and rest[12] are fields 14 and 15,
        // utime and stime.
        String[] rest = stat.substring(cut + 2).split(" ");
        // Fewer than 13 entries means rest[12] does not exist, so -1 is returned as unreadable.
        if (rest.length < 13) return -1;
        try {
            // Fields 14 and 15 of /proc/.../stat.
            return Long.parseLong(rest[11]) + Long.parseLong(rest[12]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String readLine(String path) {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            return in.readLine();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
