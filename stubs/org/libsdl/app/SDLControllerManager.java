/*
 * Stand-in for SDL's controller input calls into the native game (see SDLActivity). There is no
 * game to receive them, so each call is recorded in order, for a run to read back.
 */
package org.libsdl.app;

import java.util.ArrayList;
import java.util.List;

public class SDLControllerManager {
    public static final List<String> received = new ArrayList<>();

    public static int onNativePadDown(int deviceId, int keycode) {
        received.add("down " + keycode);
        return 0;
    }

    public static int onNativePadUp(int deviceId, int keycode) {
        received.add("up " + keycode);
        return 0;
    }

    public static void onNativeJoy(int deviceId, int axis, float value) {
        received.add("axis " + axis + " " + value);
    }
}
