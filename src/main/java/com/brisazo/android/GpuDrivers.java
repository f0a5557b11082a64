/*
 * Manages custom GPU drivers and the hook libraries that load them, and reports the device's GPU
 * name. The name comes from a throwaway EGL context and is cached in memory and in preferences
 * keyed by the build fingerprint. Driver zips are unpacked into a staging folder, validated as
 * ARM64 shared objects, then renamed into gpu_drivers/<name> with a .library mark naming the
 * driver file; list only accepts folders with that mark. arguments passes the chosen driver and
 * the hook folder to the game. Hooks are copied from the APK once per app update, and a probe
 * report per driver is kept in a second preferences file.
 */
package com.brisazo.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class GpuDrivers {

    private static final String TAG = "FH2";

    /** Hook libraries copied out of the APK. */
    private static final String[] HOOKS = {
            "libmain_hook.so", "libhook_impl.so", "libfile_redirect_hook.so",
            "libgsl_alloc_hook.so", "libc++_shared.so"
    };

    private GpuDrivers() {
    }

    /**
     * Cached renderer name, also kept in preferences per build fingerprint.
     */
    private static String gpuName;

    /**
     * The name the running GPU reports, empty when the device would not say.
     */
    static synchronized String gpuName(Context context) {
        // Order of lookups: memory, then preferences when the stored fingerprint matches the
        // current build, so a system update asks EGL again.
        if (gpuName != null) {
            return gpuName;
        }
        SharedPreferences saved = context.getSharedPreferences("gpu", Context.MODE_PRIVATE);
        if (Build.FINGERPRINT.equals(saved.getString("build", null))) {
            return gpuName = saved.getString("name", "");
        }
        String name = askEgl();
        // Strip trademark marks and collapse whitespace
        gpuName = (name == null ? "" : name)
                .replace("(TM)", "").replace("(tm)", "")
                .replaceAll("\\s+", " ").trim();
        saved.edit().putString("build", Build.FINGERPRINT).putString("name", gpuName).apply();
        return gpuName;
    }

    /**
     * Asks a throwaway EGL context for the GL renderer string.
     */
    private static String askEgl() {
        // GL_RENDERER can only be read with a current context, so a 1x1 pbuffer surface and an ES2
        // context are created just for this call.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            return null;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return null;
        }
        EGLContext context = EGL14.EGL_NO_CONTEXT;
        EGLSurface surface = EGL14.EGL_NO_SURFACE;
        try {
            int[] attributes = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] found = new int[1];
            // Only one config is requested; none matching means no name.
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, found, 0)
                    || found[0] == 0) {
                return null;
            }
            int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
            int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttributes, 0);
            if (context == EGL14.EGL_NO_CONTEXT || surface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return null;
            }
            return GLES20.glGetString(GLES20.GL_RENDERER);
        } catch (RuntimeException e) {
            Log.w(TAG, "GPU name", e);
            return null;
        } finally {
            // Runs on every path, including early returns, releasing the current context before
            // destroying only what was actually created.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
        }
    }

    static boolean isAdreno(Context context) {
        // An empty name, when EGL would not answer, gives false.
        return gpuName(context).toLowerCase(Locale.ROOT).contains("adreno");
    }

    static File root(Context context) {
        File root = new File(context.getFilesDir(), "gpu_drivers");
        //noinspection ResultOfMethodCallIgnored
        root.mkdirs();
        return root;
    }

    /**
     * Folders without a library mark, or whose marked library is missing, are skipped.
     */
    static List<Driver> list(Context context) {
        List<Driver> drivers = new ArrayList<>();
        // A missing or unreadable folder gives null here and an empty list.
        File[] folders = root(context).listFiles(File::isDirectory);
        if (folders == null) {
            return drivers;
        }
        for (File folder : folders) {
            // The import staging folder gets no mark, so an unfinished import is never listed.
            File mark = new File(folder, ".library");
            if (!mark.isFile()) {
                continue;
            }
            try (InputStream in = new FileInputStream(mark)) {
                // The mark's text is trimmed, so a trailing newline still names the library; the
                // folder name becomes the driver name.
                String library = readText(in).trim();
                if (new File(folder, library).isFile()) {
                    drivers.add(new Driver(folder.getName(), folder, library));
                }
            } catch (IOException ignored) {
            }
        }
        return drivers;
    }

    static Driver find(Context context, String name) {
        if (name == null) {
            return null;
        }
        // Rebuilds the list from disk on each call; names match exactly, including case.
        for (Driver driver : list(context)) {
            if (driver.name.equals(name)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * Unpacks a driver zip into its own folder; entry names are reduced to plain file names and
     * the folder name is sanitised.
     */
    static Driver importZip(Context context, Uri source) throws IOException {
        // Files are gathered in a fixed staging folder that is wiped first, so leftovers from an
        // earlier failed import are dropped.
        File staging = new File(root(context), ".importing");
        delete(staging);
        if (!staging.mkdirs()) {
            throw new IOException(AppLanguage.tr(R.string.could_not_create) + staging);
        }
        // Becomes true once staging has been renamed to the target, so the finally block stops
        // deleting it.
        boolean kept = false;
        try {
            String name = null;
            String library = null;
            int minApi = 0;
            String firstSo = null;
            try (InputStream raw = context.getContentResolver().openInputStream(source);
                 ZipInputStream zip = new ZipInputStream(raw)) {
                byte[] buffer = new byte[65536];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Entry paths are flattened to their last part, so "x/y/lib.so" is written as
                    // lib.so; a later entry with the same name overwrites the earlier one.
                    String file = new File(entry.getName()).getName();
                    if (file.isEmpty() || file.startsWith(".")) {
                        continue;
                    }
                    if (file.equals("meta.json")) {
                        // Reads to the end of this entry only; meta.json is parsed but not copied
                        // into the folder.
                        JSONObject meta = new JSONObject(readText(zip));
                        name = meta.optString("name", null);
                        library = meta.optString("libraryName", null);
                        minApi = meta.optInt("minApi", 0);
                        continue;
                    }
                    if (file.endsWith(".so") && firstSo == null) {
                        firstSo = file;
                    }
                    try (OutputStream out = new FileOutputStream(new File(staging, file))) {
                        int read;
                        while ((read = zip.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            } catch (JSONException e) {
                throw new IOException(AppLanguage.tr(R.string.meta_json_is_not_valid_json));
            }
            // Without a libraryName in meta.json, the first .so in the zip is the driver
            library = library != null ? library : firstSo;
            // The library must be a plain file name ending in .so that was actually extracted, so
            // a libraryName pointing outside the folder is rejected.
            if (library == null || !library.matches("[A-Za-z0-9_.+-]+\\.so")
                    || !new File(staging, library).isFile()) {
                throw new IOException(AppLanguage.tr(R.string.the_zip_has_no_driver_so));
            }
            if (minApi > Build.VERSION.SDK_INT) {
                throw new IOException(AppLanguage.tr(R.string.this_driver_needs_android_api_or, minApi, Build.VERSION.SDK_INT));
            }
            checkArm64(new File(staging, library));

            if (name == null) {
                name = library.replace(".so", "");
            }
            // Runs of other characters become one underscore, so "My Driver v2" gives
            // My_Driver_v2.
            String folderName = name.replaceAll("[^A-Za-z0-9._-]+", "_");
            // A name of dots alone would point at the drivers folder or its parent.
            if (folderName.matches("\\.*")) {
                // This also covers an empty name, which matches the same pattern.
                folderName = "driver";
            }
            File target = new File(root(context), folderName);
            // A driver with the same folder name is replaced.
            delete(target);
            if (!staging.renameTo(target)) {
                throw new IOException(AppLanguage.tr(R.string.could_not_move_the_driver_to) + target);
            }
            kept = true;
            // The mark is written only after the rename; a failure here leaves a folder without a
            // mark, which list skips.
            try (OutputStream out = new FileOutputStream(new File(target, ".library"))) {
                out.write(library.getBytes(StandardCharsets.UTF_8));
            }
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    //noinspection ResultOfMethodCallIgnored
                    child.setWritable(false, false);
                }
            }
            return new Driver(folderName, target, library);
        } finally {
            if (!kept) {
                delete(staging);
            }
        }
    }

    static void remove(Context context, Driver driver) {
        delete(driver.folder);
        // The stored probe report is dropped with the folder, keyed by the same name.
        probes(context).edit().remove(driver.name).apply();
    }

    /** The driver must be a 64-bit little-endian ARM64 shared object. */
    private static void checkArm64(File library) throws IOException {
        byte[] header = new byte[20];
        try (InputStream in = new FileInputStream(library)) {
            if (in.read(header) != header.length) {
                throw new IOException("short");
            }
        } catch (IOException e) {
            throw new IOException(AppLanguage.tr(R.string.the_driver_so_is_empty_or));
        }
        // Checks the ELF magic, 64-bit class (2), little-endian data (1), shared object type (3)
        // at byte 16 and AArch64 machine 0xB7 at byte 18, each as a little-endian 16-bit field.
        boolean elf = header[0] == 0x7F && header[1] == 'E' && header[2] == 'L' && header[3] == 'F'
                && header[4] == 2 && header[5] == 1 && header[16] == 3 && header[17] == 0
                && (header[18] & 0xFF) == 0xB7 && header[19] == 0;
        if (!elf) {
            throw new IOException(AppLanguage.tr(R.string.the_driver_must_be_an_android));
        }
    }

    /** Command-line arguments that point the game at the hooks and the chosen driver. */
    static void arguments(Context context, List<String> out) {
        Driver driver = find(context, GameOptions.get(context, GameOptions.DRIVER));
        // Without a chosen driver, the driver arguments are passed with empty values; the driver
        // folder path ends in a slash.
        out.add("--android_native_lib_dir=" + hookFolder(context).getAbsolutePath());
        out.add("--android_tmp_dir=" + context.getCacheDir().getAbsolutePath());
        out.add("--android_gpu_driver_dir="
                + (driver == null ? "" : driver.folder.getAbsolutePath() + "/"));
        out.add("--android_gpu_driver_name=" + (driver != null ? driver.library : ""));
    }

    /**
     * Copies the hook libraries out of the APK into a private folder, once per app update, and
     * falls back to the installed native library folder when that fails.
     */
    static synchronized File hookFolder(Context context) {
        // The stamp file holds the app's lastUpdateTime; a match means the copy is current and
        // nothing is extracted.
        File root = new File(context.getFilesDir(), "gpu_hooks");
        String build;
        try {
            build = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).lastUpdateTime);
        } catch (Exception e) {
            // When the update time can't be read, "?" is used as the stamp, which a later call
            // with the same failure will match.
            build = "?";
        }
        File stamp = new File(root, ".build");
        try (InputStream in = new FileInputStream(stamp)) {
            if (readText(in).equals(build)) {
                return root;
            }
        } catch (IOException ignored) {
        }
        // The process id in the staging name keeps two processes from writing into the same
        // folder.
        File staging = new File(context.getFilesDir(), ".gpu_hooks-" + android.os.Process.myPid());
        delete(staging);
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            if (!staging.mkdirs()) {
                throw new IOException("mkdir " + staging);
            }
            byte[] buffer = new byte[65536];
            for (String library : HOOKS) {
                ZipEntry entry = apk.getEntry("lib/arm64-v8a/" + library);
                if (entry == null) {
                    throw new IOException("missing " + library);
                }
                try (InputStream in = apk.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(staging, library))) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // The stamp is written into staging, so it only appears in root together with a
            // complete set of libraries.
            try (OutputStream out = new FileOutputStream(new File(staging, ".build"))) {
                out.write(build.getBytes(StandardCharsets.UTF_8));
            }
            // renameTo does not replace an existing folder, so the old one goes first
            delete(root);
            if (!staging.renameTo(root)) {
                throw new IOException("rename " + staging);
            }
            // Leave the copied libraries read-only
            File[] children = root.listFiles();
            if (children != null) {
                for (File child : children) {
                    //noinspection ResultOfMethodCallIgnored
                    child.setWritable(false, false);
                }
            }
            return root;
        } catch (IOException e) {
            Log.w(TAG, "adrenotools hooks", e);
            delete(staging);
            // Fall back to the libraries the installer extracted
            return new File(context.getApplicationInfo().nativeLibraryDir);
        }
    }

    private static SharedPreferences probes(Context context) {
        return context.getSharedPreferences("gpu_probes", Context.MODE_PRIVATE);
    }

    static JSONObject lastProbe(Context context, String driverName) {
        // Null when no report is stored or the stored text is not valid JSON.
        String text = probes(context).getString(driverName, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the latest probe report for a driver, replacing the previous one.
     */
    static void saveProbe(Context context, String driverName, String report) {
        probes(context).edit().putString(driverName, report).apply();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        // Reads until the stream ends; for a ZipInputStream that is the end of the current entry.
        return out.toString("UTF-8");
    }

    private static void delete(File target) {
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        target.setWritable(true, true);
        //noinspection ResultOfMethodCallIgnored
        target.delete();
    }

    static final class Driver {
        /**
         * The folder's name, which is also the key for its probe report.
         */
        final String name;
        final File folder;
        /** File name of the driver library inside the folder. */
        final String library;

        Driver(String name, File folder, String library) {
            this.name = name;
            this.folder = folder;
            this.library = library;
        }

        /**
         * Turnip is recognised either by its library name or by the driver name.
         */
        boolean isTurnip() {
            // The library name must match exactly, while the driver name test ignores case.
            return "libvulkan_freedreno.so".equals(library)
                    || name.toLowerCase(Locale.ROOT).contains("turnip");
        }
    }
}
