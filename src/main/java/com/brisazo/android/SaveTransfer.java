package com.brisazo.android;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Exporta e importa o save do jogo entre a pasta do app e as pastas
 *  de saves no armazenamento externo. */
final class SaveTransfer {

    private static final String TAG = "FH2Save";

    private SaveTransfer() {
    }

    /** Raiz do save do jogo dentro do próprio app. */
    static File userRoot(Context context) {
        return new File(new File(context.getFilesDir(), "fh2"), "user");
    }

    /** Pasta de backups. */
    static File backupsFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                "jogos/BrisaZo-saves");
    }

    /** Pasta de saves exportados. */
    static File exportsFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                "jogos/BrisaZo-saves-exportados");
    }

    /** Esconde a pasta de saves da galeria: cria `.nomedia` no topo e apaga
     *  `achievements/icons` de cada subpasta. */
    static void hideFromGallery(File folder) {
        // mkdirs returns false when the folder already exists. isDirectory tells that case apart
        // from a real failure.
        if (!folder.mkdirs() && !folder.isDirectory()) {
            return;
        }
        try {
            new File(folder, ".nomedia").createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "Não foi possível criar .nomedia em " + folder, e);
        }
        // Null when the folder cannot be listed, in which case there is nothing to prune.
        File[] entries = folder.listFiles(File::isDirectory);
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            File icons = new File(new File(entry, "achievements"), "icons");
            if (icons.isDirectory()) {
                GameActivity.deleteTree(icons);
            }
        }
    }

    /** Copia `source` para `target` sem a subpasta `icons`. */
    static void copyEntry(File source, File target) throws IOException {
        File icons = new File(source, "icons");
        // Excludes only the icons folder directly under source. For the achievements entry this
        // drops achievements/icons.
        GameActivity.copyTree(source, target, file -> !file.equals(icons));
    }

    /** Entrada do save: pasta com id de 16 dígitos hexadecimais ou `achievements`. */
    private static boolean isSaveEntry(File f) {
        // Other names at the top level, and plain files, are not part of the save and are never
        // copied or deleted.
        return f.isDirectory()
                && (f.getName().matches("[0-9A-Fa-f]{16}") || f.getName().equals("achievements"));
    }

    /** Pastas com save em exportados e em backups, cada grupo do nome
     *  maior para o menor. */
    static List<File> importable() {
        List<File> folders = new ArrayList<>();
        for (File base : new File[]{exportsFolder(), backupsFolder()}) {
            File[] backups = base.listFiles(b -> b.isDirectory() && hasSave(b));
            if (backups != null) {
                // Descending by name. Export folders use the zero-padded yyyy-MM-dd_HH-mm-ss
                // stamp, so within each group the newest comes first. Exports are listed before
                // backups.
                Arrays.sort(backups, (a, b) -> b.getName().compareTo(a.getName()));
                folders.addAll(Arrays.asList(backups));
            }
        }
        return folders;
    }

    static boolean hasSave(File folder) {
        File[] entries = folder.listFiles(SaveTransfer::isSaveEntry);
        return entries != null && entries.length > 0;
    }

    /** Caminho absoluto é usado como está; nome relativo é procurado em
     *  exportados e, se não existir lá, em backups. */
    static File resolve(String route) {
        File absolute = new File(route);
        if (absolute.isAbsolute()) {
            return absolute;
        }
        File inExports = new File(exportsFolder(), route);
        // If the name is not a folder in exports, the backups path is returned even when it does
        // not exist there either.
        return inExports.isDirectory() ? inExports : new File(backupsFolder(), route);
    }

    /** Exporta o save atual para uma pasta com data e hora em exportados. */
    static File export(Context context) throws IOException {
        File saveRoot = userRoot(context);
        File[] entries = saveRoot.listFiles(SaveTransfer::isSaveEntry);
        if (entries == null || entries.length == 0) {
            throw new IOException(AppLanguage.tr(R.string.there_is_no_save_yet));
        }
        // Locale.ROOT keeps the stamp in ASCII digits, so names sort the same way on every device.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT)
                .format(new Date());
        hideFromGallery(exportsFolder());
        File backup = new File(exportsFolder(), stamp);
        for (File entry : entries) {
            copyEntry(entry, new File(backup, entry.getName()));
        }
        Log.i(TAG, "Save exportado para " + backup);
        return backup;
    }

    /** Substitui o save atual pelo conteúdo da pasta (import). */
    static void importFrom(Context context, File folder) throws IOException {
        File[] entries = folder.listFiles(SaveTransfer::isSaveEntry);
        if (entries == null || entries.length == 0) {
            throw new IOException(AppLanguage.tr(R.string.the_folder_has_no_save) + folder);
        }
        File saveRoot = userRoot(context);
        if (!saveRoot.mkdirs() && !saveRoot.isDirectory()) {
            throw new IOException("mkdir " + saveRoot);
        }
        // Only save entries are removed, so other files under the save root survive. Old entries
        // are deleted before copying so no stale files mix with the imported ones.
        File[] current = saveRoot.listFiles(SaveTransfer::isSaveEntry);
        if (current != null) {
            for (File entry : current) {
                GameActivity.deleteTree(entry);
            }
        }
        for (File entry : entries) {
            GameActivity.copyTree(entry, new File(saveRoot, entry.getName()));
        }
        Log.i(TAG, "Save importado de " + folder);
    }

}
