/*
 * Plays a video from the game data onto a TextureView through a native library, and fades a
 * companion layer in once frames start arriving. Playback needs three things at once: an open
 * native handle from setSource, the resumed flag set by resume and cleared by pause, and a live
 * Surface from the texture callbacks. Every change to these funnels into update, which starts or
 * stops the native player and uses the playing flag to keep start and stop calls paired. close
 * releases the handle and hides the layer. A destroyed texture only stops playback and hides the
 * layer, keeping the handle so playback restarts when a new surface arrives.
 */
package com.brisazo.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.File;

/** Menu presentation backdrop: plays PressStart.wmv through the native
 *  fh2_home_video library onto this TextureView, and fades [layer] in once
 *  the first frame arrives. */
final class HomeVideo implements TextureView.SurfaceTextureListener {
    /**
     * Resolved against the game data root, either as a loose file under a folder or as an entry
     * looked up inside a single image file.
     */
    static final String PATH = "media/ui/videos/PressStart.wmv";

    /**
     * Fixed source size that fill uses for its crop math; every clip is scaled as if it had these
     * dimensions.
     */
    private static final int WIDTH = 1280, HEIGHT = 720;

    private final TextureView view;
    private final View layer;

    /**
     * Native player handle; 0 means no clip is open, and update never starts playback while it is
     * 0.
     */
    private long handle;
    private Surface surface;
    /**
     * shown records that the fade-in already ran, so it runs at most once per opened clip or new
     * surface.
     */
    private boolean resumed, playing, sound, shown;

    HomeVideo(TextureView view, View layer) {
        this.view = view;
        this.layer = layer;
        // Kept invisible until onSurfaceTextureUpdated sees the first frame.
        layer.setAlpha(0f);
        view.setSurfaceTextureListener(this);
    }

    /** Point playback at the video under gameDataRoot: either a loose file in
     *  a data folder, or a byte range inside a single game image file.
     *  Any current clip is closed first; returns false if the video isn't found. */
    boolean setSource(Context context, boolean withSound) {
        // Closing first means calling setSource twice never leaves an earlier native handle open.
        close();
        sound = withSound;
        // On a failed load the handle stays 0 from close, so later resume calls never start
        // anything.
        if (!loadLibrary()) return false;
        File root = GameIso.gameDataRoot(context);
        String file;
        long offset, size;
        if (root.isFile()) {
            // Image file: play the video's offset and length inside it.
            long[] r = GameIso.find(root, PATH);
            if (r == null) return false;
            file = root.getPath(); offset = r[0]; size = r[1];
        } else {
            File video = new File(root, PATH);
            if (!video.isFile()) return false;
            file = video.getPath(); offset = 0; size = video.length();
        }
        // If already resumed and a surface exists, update starts playback right away; a 0 result
        // leaves update in the stopped branch.
        handle = nativeOpen(file, offset, size);
        update();
        return handle != 0;
    }

    void setSound(boolean withSound) {
        sound = withSound;
        // With no open handle the flag is only stored, and it reaches the native side at the next
        // nativeStart.
        if (handle != 0) nativeSetSound(handle, withSound);
    }

    void resume() {
        resumed = true;
        update();
    }

    void pause() {
        resumed = false;
        update();
    }

    void close() {
        stop();
        if (handle != 0) nativeClose(handle);
        handle = 0;
        shown = false;
        layer.animate().cancel();
        layer.setAlpha(0f);
    }

    private void update() {
        boolean run = handle != 0 && resumed && surface != null;
        // The playing check stops nativeStart from being issued twice; the else branch stops as
        // soon as any one of the three conditions is missing.
        if (run && !playing) {
            nativeStart(handle, surface, sound);
            playing = true;
        } else if (!run) {
            stop();
        }
    }

    private void stop() {
        // Guarded so nativeStop only follows a matching nativeStart.
        if (playing) nativeStop(handle);
        playing = false;
    }

    /**
     * Shared by all instances; after a failed load it stays false, so each setSource tries loading
     * again.
     */
    private static boolean loaded;

    private static boolean loadLibrary() {
        if (!loaded) {
            try {
                System.loadLibrary("fh2_home_video");
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                Log.w("FH2", "home video: " + e.getMessage());
            }
        }
        return loaded;
    }

    /** Scale'n crop to cover the view: clip aspect is a fixed 16:9. */
    private void fill(int viewW, int viewH) {
        // Skips zero sizes, which would otherwise divide by zero below.
        if (viewW == 0 || viewH == 0) return;
        // Example for a 1080x2400 view: scale = max(0.84, 3.33) = 3.33, so sx = 1280*3.33/1080 ≈
        // 3.95 and sy = 720*3.33/2400 = 1.0. The height fits exactly and the sides are cropped
        // around the centre.
        float scale = Math.max((float) viewW / WIDTH, (float) viewH / HEIGHT);
        Matrix m = new Matrix();
        m.setScale(WIDTH * scale / viewW, HEIGHT * scale / viewH, viewW / 2f, viewH / 2f);
        view.setTransform(m);
    }

    @Override public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
        // This Surface is released in onSurfaceTextureDestroyed.
        surface = new Surface(texture);
        fill(w, h);
        update();
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
        fill(w, h);
    }

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stop();
        if (surface != null) surface.release();
        surface = null;
        shown = false;
        layer.animate().cancel();
        layer.setAlpha(0f);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // First rendered frame: fade the layer in.
        if (!shown && handle != 0) {
            shown = true;
            layer.animate().alpha(1f).setDuration(600).start();
        }
    }

    /**
     * For a loose file the offset is 0 and the size is the file length; for an image file they
     * select the entry's byte range.
     */
    private static native long nativeOpen(String wmvPath, long offset, long size);

    private static native void nativeStart(long handle, Surface surface, boolean sound);

    private static native void nativeStop(long handle);

    private static native void nativeSetSound(long handle, boolean sound);

    private static native void nativeClose(long handle);
}
