package com.brisazo.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
        try {
            return new GameEdition(GameActivity.sha256(GameActivity.readAll(new FileInputStream(xex))));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    boolean supported() {
        return Arrays.asList(SUPPORTED_SHA256).contains(sha256);
    }
}
