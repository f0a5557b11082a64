package com.brisazo.android;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Diagnóstico que exige root: tombstones e ANR do jogo (lidos direto em
 * {@code /data/tombstones} e {@code /data/anr}, onde o usuário não enxerga),
 * dmesg, logcat de todos os buffers, sensores, estado do sistema e `simpleperf`.
 *
 * <p>Todo pedido usa {@code su}: comando curto, tempo limite e saída limitada.</p>
 */
final class RootDiagnostics {

    private static final String PACKAGE = BuildConfig.APPLICATION_ID;

    private RootDiagnostics() {
    }

    /** Dá para pedir root? Pelo `su`. */
    static boolean available() {
        // If su cannot start, run returns null. If root is refused, the output lacks uid=0. Both
        // give false.
        String id = run("id", 30, 4 * 1024);
        return id != null && id.contains("uid=0");
    }

    /** Executa `cmd` via `su -c`, limitado a tempo e a bytes lidos. */
    static String run(String cmd, int timeoutSeconds, int maxBytes) {
        Process p = null;
        try {
            p = new ProcessBuilder("su", "-c", cmd)
                    .redirectErrorStream(true)
                    .start();
            Process watcher = p;
            // Reading the output blocks until the child closes it. This watchdog kills the child
            // after timeoutSeconds so the read loop ends, and a hung su never blocks the caller.
            Thread watchdog = new Thread(() -> {
                try {
                    if (!watcher.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                        watcher.destroyForcibly();
                    }
                } catch (InterruptedException e) {
                    // An interrupted watchdog still kills the child, so the read in run cannot
                    // hang.
                    watcher.destroyForcibly();
                    Thread.currentThread().interrupt();
                }
            }, "RootDiagnosticsTimeout");
            // Daemon, so a pending watchdog never keeps the process alive.
            watchdog.setDaemon(true);
            watchdog.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                byte[] buf = new byte[16 * 1024];
                int n;
                // Reading continues past maxBytes and the extra is dropped, so the child never
                // stalls on a full pipe. With maxBytes 4096 and a first read of 16384 bytes, 4096
                // are kept and the rest is discarded.
                while ((n = in.read(buf)) > 0) {
                    if (out.size() < maxBytes) {
                        out.write(buf, 0, Math.min(n, maxBytes - out.size()));
                    }
                }
            }
            // Output is returned whatever the exit status, so a denied or failing command yields
            // text rather than null. Null comes only from IOException or interrupt.
            p.waitFor(2, TimeUnit.SECONDS);
            // The cut at maxBytes can split a multi-byte character. Decoding replaces the broken
            // tail instead of failing.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            if (p != null) {
                // Runs on every path, including early returns, so the child never outlives this
                // call.
                p.destroy();
            }
        }
    }

    /**
     * Coleta os arquivos do diagnóstico com root. A chave vazia guarda a
     * linha-resumo do que de fato foi obtido.
     */
    static Map<String, byte[]> collect() {
        // Insertion order is kept, so entries come out in collection order and the summary comes
        // last.
        Map<String, byte[]> files = new LinkedHashMap<>();
        StringBuilder total = new StringBuilder();

        // Tombstones: entre os 40 mais recentes, até 3 que citam o jogo.
        String tombstones = run("for f in $(ls -t /data/tombstones/tombstone_* 2>/dev/null"
                + " | grep -v '\\.pb$' | head -40); do"
                + " grep -q '" + PACKAGE + "' \"$f\" && echo \"$f\"; done | head -3",
                20, 8 * 1024);
        int tombstoneCount = 0;
        if (tombstones != null) {
            for (String tombstone : tombstones.split("\n")) {
                tombstone = tombstone.trim();
                // Only lines that start with the directory count, so su messages or other noise in
                // the output are skipped.
                if (!tombstone.startsWith("/data/tombstones/")) {
                    continue;
                }
                String texto = run("cat '" + tombstone + "'", 15, 512 * 1024);
                if (texto != null) {
                    files.put("root/tombstones/"
                            + tombstone.substring(tombstone.lastIndexOf('/') + 1)
                            + ".txt", bytes(texto));
                    tombstoneCount++;
                }
            }
        }
        total.append("tombstones do jogo: ").append(tombstoneCount);

        // ANR do jogo, se houver (o mais recente).
        String anrs = run("for f in $(ls -t /data/anr/* 2>/dev/null | head -20); do"
                + " grep -q 'Cmd line: " + PACKAGE + "' \"$f\" && echo \"$f\" && break; done",
                20, 4 * 1024);
        if (anrs != null && anrs.trim().startsWith("/data/anr/")) {
            // The shell loop breaks after the first match, but only the first line is trusted in
            // any case.
            String anr = anrs.trim().split("\n")[0].trim();
            String texto = run("cat '" + anr + "'", 15, 1024 * 1024);
            if (texto != null) {
                files.put("root/anr/" + anr.substring(anr.lastIndexOf('/') + 1) + ".txt",
                        bytes(texto));
                total.append(", ANR: 1");
            }
        }

        // Log do kernel (últimas 6000 linhas).
        String dmesg = run("dmesg 2>&1 | tail -n 6000", 20, 1024 * 1024);
        if (dmesg != null) {
            files.put("root/dmesg.txt", bytes(dmesg));
            total.append(", dmesg ok");
        } else {
            total.append(", dmesg falhou");
        }

        // Logcat de TODOS os buffers, não só o principal.
        String logcatCompleto = run("logcat -b all -d -v threadtime -t 20000", 30, 3 * 1024 * 1024);
        if (logcatCompleto != null) {
            files.put("root/logcat-completo.txt", bytes(logcatCompleto));
            total.append(", logcat completo ok");
        } else {
            total.append(", logcat completo falhou");
        }

        // Os nodes de GPU variam conforme o fabricante: cada um que existir
        // é lido com head -c, até 200 bytes.
        StringBuilder nodes = new StringBuilder();
        // Each node is guarded by [ -e ], so files missing on a given vendor print nothing instead
        // of errors.
        for (String node : GPU_SENSOR_FILES) {
            nodes.append("[ -e ").append(node).append(" ] && echo \"")
                    .append(node).append(": $(head -c 200 ").append(node).append(" 2>&1)\"; ");
        }
        String sensoresTexto = run("echo '== GPU'; "
                + nodes
                + "for d in /sys/class/devfreq/*; do echo \"$d: atual $(cat $d/cur_freq 2>/dev/null)"
                + " min $(cat $d/min_freq 2>/dev/null) max $(cat $d/max_freq 2>/dev/null)"
                + " carga $(cat $d/load 2>/dev/null)"
                + " governador $(cat $d/governor 2>/dev/null)\"; done;"
                // Térmico: temperatura de cada zona.
                + " echo '== Termico (miligraus)';"
                + " for z in /sys/class/thermal/thermal_zone*;"
                + " do echo \"$(cat $z/type 2>/dev/null): $(cat $z/temp 2>/dev/null)\"; done;"
                // CPU: governador e frequência atual de cada cluster.
                + " echo '== CPU (kHz)';"
                + " for p in /sys/devices/system/cpu/cpufreq/policy*;"
                + " do echo \"$p: nucleos $(cat $p/related_cpus 2>/dev/null)"
                + " atual $(cat $p/scaling_cur_freq 2>/dev/null)"
                + " limite $(cat $p/scaling_max_freq 2>/dev/null)"
                + " de $(cat $p/cpuinfo_max_freq 2>/dev/null)"
                + " governador $(cat $p/scaling_governor 2>/dev/null)\"; done",
                20, 256 * 1024);
        if (sensoresTexto != null) {
            files.put("root/sensores.txt", bytes(sensoresTexto));
            total.append(", sensores ok");
        }

        // Propriedades do sistema.
        String props = run("getprop", 15, 512 * 1024);
        if (props != null) {
            files.put("root/getprop.txt", bytes(props));
        }
        // Estado do SurfaceFlinger, GPU, serviço térmico, gfx e memória do
        // jogo, cada um cortado em 400000 bytes.
        String dumpsys = run("for s in 'SurfaceFlinger' 'gpu' 'thermalservice'"
                + " 'gfxinfo " + PACKAGE + "' 'meminfo " + PACKAGE + "';"
                + " do echo \"===== dumpsys $s\"; dumpsys $s 2>&1 | head -c 400000; done",
                40, 2 * 1024 * 1024);
        if (dumpsys != null) {
            files.put("root/dumpsys.txt", bytes(dumpsys));
        }
        String meminfo = run("cat /proc/meminfo", 10, 64 * 1024);
        if (meminfo != null) {
            files.put("root/meminfo.txt", bytes(meminfo));
        }

        // Linha-resumo sem caminho.
        files.put("", bytes(total
                .append(props == null || dumpsys == null ? ", sistema incompleto" : ", sistema ok")
                .toString()));
        return files;
    }

    /**
     * Depois de `delaySeconds`, amostra 10 s do processo `pid` com
     * `simpleperf` e grava os relatórios (por thread, e por thread,
     * biblioteca e função) em `basePath + "_perfil.txt"`, numa thread própria.
     */
    static void profileLater(int pid, String basePath, int delaySeconds) {
        Thread profiler = new Thread(() -> {
            try {
                // The long multiplier keeps large delays from overflowing int.
                Thread.sleep(delaySeconds * 1000L);
            } catch (InterruptedException e) {
                // Interrupted during the delay: no profiling and no report file.
                return;
            }
            StringBuilder report = new StringBuilder("== simpleperf: 10 s do jogo (pid " + pid
                    + ") depois de " + delaySeconds + " s de partida\n");
            String record = run("simpleperf record -p " + pid
                    + " --duration 10 -f 1000 -o /data/local/tmp/fh2_perfil.data 2>&1", 60, 64 * 1024);
            // A null record means su or simpleperf could not run. The report is still written with
            // that note.
            report.append(record == null ? "sem root ou sem simpleperf\n" : record).append('\n');
            if (record != null) {
                String porThread = run("simpleperf report -i /data/local/tmp/fh2_perfil.data"
                        + " --sort comm --percent-limit 0.5 2>&1", 60, 256 * 1024);
                String porFuncao = run("simpleperf report -i /data/local/tmp/fh2_perfil.data"
                        + " --sort comm,dso,symbol --percent-limit 0.3 2>&1", 90, 1024 * 1024);
                report.append("== por thread\n")
                        .append(porThread == null ? "falhou (simpleperf report)\n" : porThread)
                        .append("\n== por thread, biblioteca e funcao\n")
                        .append(porFuncao == null ? "falhou (simpleperf report)\n" : porFuncao)
                        .append('\n');
                // Reached only after a record attempt, so the temporary data file is removed
                // before the report is written.
                run("rm -f /data/local/tmp/fh2_perfil.data", 10, 1024);
            }
            try (FileWriter writer = new FileWriter(basePath + "_perfil.txt")) {
                writer.write(report.toString());
            } catch (IOException e) {
                // Perfil é opcional: sem arquivo, sem perfil.
            }
        }, "RootProfile");
        // Daemon, so a pending profile never keeps the process alive.
        profiler.setDaemon(true);
        profiler.start();
    }

    /** Arquivos de carga, clock e limite da GPU de vários fabricantes. */
    private static final String[] GPU_SENSOR_FILES = {
            "/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage",
            "/sys/class/kgsl/kgsl-3d0/gpubusy",
            "/sys/class/kgsl/kgsl-3d0/devfreq/cur_freq",
            "/sys/class/kgsl/kgsl-3d0/devfreq/max_freq",
            "/sys/class/kgsl/kgsl-3d0/devfreq/min_freq",
            "/sys/class/kgsl/kgsl-3d0/max_gpuclk",
            "/sys/class/kgsl/kgsl-3d0/thermal_pwrlevel",
            "/sys/class/kgsl/kgsl-3d0/throttling",
            "/sys/kernel/ged/hal/gpu_utilization",
            "/sys/kernel/ged/hal/current_freqency",
            "/sys/module/ged/parameters/gpu_loading",
            "/proc/gpufreqv2/gpufreq_status",
            "/sys/kernel/gpu/gpu_busy",
            "/sys/kernel/gpu/gpu_clock",
            "/sys/kernel/gpu/gpu_max_clock",
            "/sys/class/misc/mali0/device/utilization",
    };

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
