/*
 * Stand-in for SDL's Java glue (org.libsdl.app) and the native game behind it, which no registry
 * here serves. It shows the game's surface the way SDL does and asks the activity for the game's
 * arguments once the surface is there; the game itself is not here, so that is where it stops.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

public class SDLActivity extends Activity {
    protected static SDLSurface mSurface;
    protected static RelativeLayout mLayout;

    /** The arguments the game was started with, null before the surface came up. */
    public static String[] startedWith;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startedWith = null;
        mSurface = new SDLSurface(this);
        mLayout = new RelativeLayout(this);
        mLayout.addView(mSurface);
        setContentView(mLayout);
    }

    /** Called by the surface once it exists, as SDL does before it starts the game. */
    void startGame() {
        if (startedWith != null) return;
        startedWith = getArguments();
        Log.i("SDL", "game arguments: " + String.join(" ", startedWith));
        Log.w("SDL", "the native game is not part of this build; nothing runs on the surface");
    }

    protected String[] getArguments() {
        return new String[0];
    }

    public void setOrientationBis(int w, int h, boolean resizable, String hint) {
    }
}
