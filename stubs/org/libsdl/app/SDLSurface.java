/* Stand-in for SDL's surface: the SurfaceView the game draws on (see SDLActivity). */
package org.libsdl.app;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback {
    private final SDLActivity activity;

    public SDLSurface(SDLActivity activity) {
        super(activity);
        this.activity = activity;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Ignores format and size here, unlike SDL's surface, which passes the new dimensions on
        // to native code.
        activity.startGame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
