/*
 * Builds the achievement list from a local catalog: load reads the first catalog_*.json in the
 * user's achievements folder, makes one Entry per JSON object, then overlays unlock times parsed
 * from <title_id>.toml. Entry turns each JSON object into display fields and an icon file, unlocks
 * scans the TOML-style tables, and filetimeToMillis converts the stored times. The only mutable
 * state is Entry.unlockedAtMillis, where zero means locked.
 */
package com.brisazo.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Catálogo local de conquistas.
 */
final class Achievements
{
    /** Flag de conquista que a exibe antes de ser obtida. */
    private static final int FLAG_SHOW_LOCKED = 0x8;

    private Achievements()
    {
    }

    /**
     * Diretório de conquistas do usuário.
     */
    static File folder(Context context)
    {
        return new File(SaveTransfer.userRoot(context), "achievements");
    }

    /**
     * Lê o primeiro catálogo {@code catalog_*.json} e marca as conquistas
     * desbloqueadas segundo o arquivo {@code <title_id>.toml}.
     */
    static List<Entry> load(Context context)
    {
        List<Entry> result = new ArrayList<>();
        File folder = folder(context);
        // listFiles returns null when the folder is missing or unreadable, and its order is
        // unspecified, so "first" is whichever catalog the file system lists first.
        File[] catalogs = folder.listFiles((dir, name) ->
                name.startsWith("catalog_") && name.endsWith(".json"));
        if (catalogs == null || catalogs.length == 0)
            return result;

        try {
            JSONObject catalog = new JSONObject(read(catalogs[0]));
            // A missing title_id becomes an empty string, so the unlock file looked up is just
            // ".toml".
            String titleId = catalog.optString("title_id");
            JSONArray achievements = catalog.optJSONArray("achievements");
            if (achievements == null)
                return result;

            File icons = new File(folder, "icons");
            for (int i = 0; i < achievements.length(); i++)
                result.add(new Entry(achievements.getJSONObject(i), icons));

            Map<Integer, Long> unlockedAt = unlocks(
                    new File(folder, titleId + ".toml"));
            for (Entry entry : result) {
                Long at = unlockedAt.get(entry.id);
                // Math.max keeps an unlocked entry nonzero even when the converted time is zero or
                // negative. A table with no filetime maps to 0, which converts to -11644473600000
                // and is stored as 1.
                if (at != null)
                    entry.unlockedAtMillis = Math.max(1,
                            filetimeToMillis(at));
            }
        }
        catch (Exception ignored) {
            // Any parse or I/O failure empties the list, so callers never get a half-built
            // catalog.
            result.clear();
        }
        return result;
    }

    /** Lê tabelas {@code [unlocked.<id>]}; sem {@code filetime}, a conquista ainda conta como desbloqueada. */
    private static Map<Integer, Long> unlocks(File file)
    {
        Map<Integer, Long> result = new HashMap<>();
        if (!file.isFile())
            return result;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            Integer achievementId = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[unlocked.") && line.endsWith("]")) {
                    // Ten is the length of "[unlocked.", so "[unlocked. 42 ]" yields id 42. A
                    // non-numeric id throws NumberFormatException, which ends the scan but keeps
                    // the ids already read.
                    achievementId = Integer.parseInt(line.substring(10,
                            line.length() - 1).trim());
                    result.put(achievementId, 0L);
                    continue;
                }
                // A filetime line counts only after a table header and belongs to the most recent
                // one. Lines before any header are ignored.
                if (achievementId != null && line.startsWith("filetime")) {
                    int equal = line.indexOf('=');
                    if (equal > 0) {
                        result.put(achievementId,
                                Long.parseLong(line.substring(equal + 1).trim()));
                    }
                }
            }
        }
        catch (IOException | NumberFormatException ignored) {
        }
        return result;
    }

    private static long filetimeToMillis(long filetime100ns)
    {
        // FILETIME counts 100 ns ticks since 1601. Dividing by 10,000 gives milliseconds, and
        // subtracting the 1601 to 1970 gap gives Unix milliseconds: 116444736000000000 becomes 0.
        return filetime100ns / 10_000L - 11_644_473_600_000L;
    }

    private static String read(File file) throws IOException
    {
        try (InputStream input = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop stops early at end of stream, and
            // only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int read = input.read(data, offset, data.length - offset);
                if (read < 0)
                    break;
                offset += read;
            }
            return new String(data, 0, offset, StandardCharsets.UTF_8);
        }
    }

    static final class Entry
    {
        final int id;
        final String label;
        final String description;
        final String lockedDescription;
        final int gamerscore;
        final File icon;
        final boolean secret;
        long unlockedAtMillis;

        Entry(JSONObject object, File iconsFolder)
        {
            id = object.optInt("id");
            label = object.optString("label");
            description = object.optString("description");
            lockedDescription = object.optString("locked_description");
            gamerscore = object.optInt("gamerscore");
            int imageId = object.optInt("image_id");
            File candidate = new File(iconsFolder, imageId + ".png");
            // An image_id of 0, or a missing <image_id>.png, leaves the entry without an icon.
            icon = imageId == 0 || !candidate.isFile() ? null : candidate;
            // An achievement counts as secret unless flag bit 0x8 is set.
            secret = (object.optInt("flags") & FLAG_SHOW_LOCKED) == 0;
        }

        boolean unlocked()
        {
            return unlockedAtMillis != 0;
        }
    }
}
