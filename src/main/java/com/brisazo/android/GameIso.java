/*
 * Checks whether a chosen file is an Xbox disc image and finds the byte span of one file inside
 * it, so the game can read that file from the image without extracting it. The disc descriptor is
 * probed at a fixed set of partition offsets; under the first one that holds the magic, the XDVDFS
 * directory tables are walked one path component at a time. It also turns a document picker Uri
 * back into a real file path. It tries the path encoded in the document id first, then the path
 * behind an opened descriptor, rewriting mount paths to their /storage form.
 */
package com.brisazo.android;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.system.Os;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GameIso {

    // Partition offsets to probe, the magic sits at +0x10000
    private static final long[] PARTITIONS = {
            0x00000000L,
            0x0FD90000L,
            0x02080000L,
            0x18300000L
    };
    /**
     * Compared byte for byte with what sits at the descriptor offset; its length also sets how
     * many bytes each probe reads.
     */
    private static final byte[] MAGIC = "MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII);
    /**
     * Added to every partition offset, so a partition at offset p is probed at p + 0x10000.
     */
    private static final long DESCRIPTOR = 0x10000;

    private GameIso() {
    }

    /**
     * The saved location when it is still a file.
     */
    static File chosen(Context context) {
        // An empty setting means nothing was chosen, and a saved path that no longer names a
        // regular file also gives null, so callers fall back the same way in both cases.
        String path = GameOptions.get(context, GameOptions.GAME_ISO);
        if (path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    /**
     * The container the game is read from.
     */
    static File gameDataRoot(Context context) {
        File iso = chosen(context);
        // Without a usable image, the game is read from whatever MainActivity.gameRoot gives.
        return iso != null ? iso : MainActivity.gameRoot();
    }

    /**
     * Reads the descriptor at every known offset, null when the file is an Xbox disc under one of
     * them, otherwise why it is not.
     */
    static String check(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[MAGIC.length];
            for (long offset : PARTITIONS) {
                long at = offset + DESCRIPTOR;
                // Offsets whose magic would run past the end are skipped, so a file shorter than
                // every probe gets the not-an-Xbox message instead of an EOF error.
                if (at + MAGIC.length > in.length()) {
                    continue;
                }
                in.seek(at);
                in.readFully(head);
                if (Arrays.equals(head, MAGIC)) {
                    return null;
                }
            }
            return AppLanguage.tr(R.string.the_file_is_not_an_xbox);
        } catch (IOException e) {
            // The exception text is appended to the translated prefix so the user sees why the
            // read failed.
            return AppLanguage.tr(R.string.could_not_read_the_file) + e.getMessage();
        }
    }

    /**
     * The byte span of one file inside the disc, so the caller can read it without mapping it.
     * <p>
     * A read error or a missing entry gives null.
     */
    static long[] find(File iso, String path) {
        try (RandomAccessFile in = new RandomAccessFile(iso, "r")) {
            byte[] head = new byte[MAGIC.length];
            for (long partition : PARTITIONS) {
                long at = partition + DESCRIPTOR;
                // Besides the magic, 8 more bytes must fit: the root directory's sector and size,
                // both little-endian 32-bit.
                if (at + MAGIC.length + 8 > in.length()) {
                    continue;
                }
                in.seek(at);
                in.readFully(head);
                if (!Arrays.equals(head, MAGIC)) {
                    continue;
                }
                byte[] root = new byte[8];
                in.readFully(root);

                // The root table is where the walk starts; folder starts true so the first
                // component is looked up there.
                long sector = le32(root, 0);
                long size = le32(root, 4);
                boolean folder = true;
                // Each component is looked up in the current table, and its entry gives the next
                // table. For "a/b", a must be a folder (checked at the top of the next pass) and b
                // must not be one (checked after the loop).
                for (String part : path.split("/")) {
                    // Rejects stepping into a file, empty tables, and tables over 1 MiB, which
                    // also keeps the int cast below from overflowing.
                    if (!folder || size <= 0 || size > 1 << 20) {
                        return null;
                    }
                    byte[] table = new byte[(int) size];
                    // Sectors are 2048 bytes from the partition start; sector 5 of a partition at
                    // p starts at p + 10240.
                    in.seek(partition + sector * 2048L);
                    in.readFully(table);
                    int entry = findEntry(table, 0, part);
                    if (entry < 0) {
                        return null;
                    }
                    sector = le32(table, entry + 4);
                    size = le32(table, entry + 8);
                    // Attribute bit 0x10 marks a folder; it decides whether the next component may
                    // be looked up inside this entry.
                    folder = (table[entry + 12] & 0x10) != 0;
                }
                if (folder) {
                    return null;
                }
                // The start is returned as an absolute file offset, ready for a seek, with the
                // length taken from the entry.
                return new long[]{partition + sector * 2048L, size};
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Searches the XDVDFS directory tree from the given node, ignoring case, and gives the entry
     * offset or -1.
     */
    private static int findEntry(byte[] table, int node, String name) {
        // Node numbers count 4-byte units, so node 3 sits at byte 12 and the root entry is node 0;
        // 14 bytes cover the fixed part of an entry.
        int at = node * 4;
        if (at + 14 > table.length) {
            return -1;
        }
        // Each entry holds the 16-bit left and right child nodes, then sector at +4, size at +8,
        // attributes at +12, name length at +13 and the name from +14.
        int left = (table[at] & 0xff) | ((table[at + 1] & 0xff) << 8);
        int right = (table[at + 2] & 0xff) | ((table[at + 3] & 0xff) << 8);
        // A left link of 0xFFFF marks an empty slot, so no entry is read there.
        if (left == 0xFFFF) {
            return -1;
        }
        int length = table[at + 13] & 0xff;
        if (at + 14 + length > table.length) {
            return -1;
        }
        String entry = new String(table, at + 14, length, StandardCharsets.ISO_8859_1);
        if (entry.equalsIgnoreCase(name)) {
            return at;
        }
        // The left subtree is searched first and the right only if that fails. The name order is
        // not used to choose a side, so a case-insensitive match is found wherever it sits.
        int found = left != 0 ? findEntry(table, left, name) : -1;
        if (found < 0 && right != 0) {
            found = findEntry(table, right, name);
        }
        return found;
    }

    private static long le32(byte[] bytes, int at) {
        // Builds an unsigned value from four little-endian bytes; 00 10 00 00 gives 0x1000 = 4096,
        // and the long result keeps values above 2^31 positive.
        return (bytes[at] & 0xFFL) | ((bytes[at + 1] & 0xFFL) << 8)
                | ((bytes[at + 2] & 0xFFL) << 16) | ((bytes[at + 3] & 0xFFL) << 24);
    }

    /**
     * The real path of a picked file, taken from the document id or, failing that, from the
     * opened descriptor.
     */
    static File pathOf(Context context, Uri uri) {
        File fromId = pathInId(uri);
        // A path from the id is used only if it names an existing file; otherwise the opened
        // descriptor is tried, and the id's path is still returned when that fails too.
        if (fromId != null && fromId.isFile()) {
            return fromId;
        }
        File direct = pathOfOpened(context, uri);
        return direct != null ? direct : fromId;
    }

    private static File pathInId(Uri uri) {
        // file: Uris already carry the path.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String id;
        try {
            // Uris that are not documents throw here and give no path.
            id = DocumentsContract.getDocumentId(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String authority = uri.getAuthority();
        // Ids look like volume:relative path; "primary:Download/a.iso" becomes Download/a.iso
        // under the external storage directory, and any other volume maps under /storage/<volume>.
        if ("com.android.externalstorage.documents".equals(authority)) {
            int colon = id.indexOf(':');
            if (colon < 0) {
                return null;
            }
            String volume = id.substring(0, colon);
            String rest = id.substring(colon + 1);
            File base;
            if ("primary".equalsIgnoreCase(volume)) {
                base = Environment.getExternalStorageDirectory();
            } else if ("home".equalsIgnoreCase(volume)) {
                base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            } else {
                base = new File("/storage/" + volume);
            }
            return new File(base, rest);
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            // Downloads ids with the raw: prefix carry an absolute path after those four
            // characters.
            if (id.startsWith("raw:")) {
                return new File(id.substring(4));
            }
        }
        return null;
    }

    /**
     * Resolves the path behind the opened descriptor, when it is the same readable file.
     */
    private static File pathOfOpened(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) {
                return null;
            }
            // The descriptor's /proc link names the file it was opened on, often in a mount form
            // that storagePath rewrites.
            String link = Os.readlink("/proc/self/fd/" + pfd.getFd());
            File file = new File(storagePath(link));
            // The rewritten path is accepted only if its length equals the descriptor's size, as a
            // check that it reaches the same file.
            long size = Os.fstat(pfd.getFileDescriptor()).st_size;
            if (file.isFile() && file.canRead() && file.length() == size) {
                return file;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps the FUSE and media mount paths back to their /storage form.
     */
    private static String storagePath(String path) {
        // "/mnt/user/0/emulated/0/Download/a.iso" becomes "/storage/emulated/0/Download/a.iso";
        // the third rule leaves emulated to the first two and maps other volumes, such as
        // /mnt/media_rw/<vol>/x, to /storage/<vol>/x.
        Matcher m = Pattern
                .compile("^/mnt/user/\\d+/emulated/(\\d+)/(.*)").matcher(path);
        if (m.matches()) {
            return "/storage/emulated/" + m.group(1) + "/" + m.group(2);
        }
        m = Pattern.compile("^/data/media/(\\d+)/(.*)").matcher(path);
        if (m.matches()) {
            return "/storage/emulated/" + m.group(1) + "/" + m.group(2);
        }
        m = Pattern.compile("^/mnt/(?:user/\\d+|media_rw)/([^/]+)/(.*)").matcher(path);
        if (m.matches() && !"emulated".equals(m.group(1))) {
            return "/storage/" + m.group(1) + "/" + m.group(2);
        }
        return path;
    }
}
