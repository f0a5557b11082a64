package com.brisazo.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** The game edition in a folder, told apart by the SHA-256 of its default.xex. */
final class GameEdition {
    /**
     * SHA-256 of the supported edition's default.xex, lowercase hex. Those digests are not known
     * to this build, so the list is empty and every edition counts as unsupported.
     */
    static final String[] SUPPORTED_SHA256 = {};

    final String sha256;

    private GameEdition(String sha256) {
        this.sha256 = sha256;
    }

    /** Null when the folder has no readable default.xex. */
    static GameEdition of(Context context, File folder) {
        File xex = new File(folder, "default.xex");
        if (!xex.isFile()) return null;
        try (InputStream in = new FileInputStream(xex)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] chunk = new byte[65536];
            int n;
            while ((n = in.read(chunk)) > 0) digest.update(chunk, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return new GameEdition(hex.toString());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    boolean supported() {
        return Arrays.asList(SUPPORTED_SHA256).contains(sha256);
    }
}
