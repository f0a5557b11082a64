/*
 * Stand-in for the update-check SDK that Entry.show calls. There is no update server here, so the
 * check only says so.
 */
package io.avm.r7;

import android.app.Activity;
import android.util.Log;

public final class s {
    private s() {
    }

    public static void g(Activity activity) {
        Log.i("AV-PORT-135153", "No update server in this build: " + activity.getPackageName()
                + " is not checked");
    }
}
