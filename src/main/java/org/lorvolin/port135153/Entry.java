package org.lorvolin.port135153;

import android.app.Activity;
import android.util.Log;

import io.avm.r7.s;

public final class Entry {
    public static void show(Activity activity) {
        // Runs the update check; a runtime failure is only logged.
        try {
            s.g(activity);
        } catch (RuntimeException e) {
            Log.w("AV-PORT-135153", "Update check unavailable", e);
        }
    }
}
