/*
 * Stand-in for SDL's controller input calls into the native game (see SDLActivity). There is no
 * game to receive them, so each call is recorded in order, for a run to read back. As SDL does, it
 * keeps the devices added and drops input from any other.
 */
package org.libsdl.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SDLControllerManager {
    public static final List<String> received = new ArrayList<>();
    public static final Set<Integer> added = new HashSet<>();

    public static int nativeAddJoystick(int deviceId, String name, String desc, int vendorId,
            int productId, boolean isAccelerometer, int buttonMask, int naxes, int axisMask,
            int nhats, int nballs) {
        if (!added.add(deviceId)) return -1;
        received.add("add " + deviceId + " buttons " + Integer.toBinaryString(buttonMask)
                + " axes " + naxes + " " + Integer.toBinaryString(axisMask));
        return 0;
    }

    public static int onNativePadDown(int deviceId, int keycode) {
        if (!added.contains(deviceId)) return -1;
        received.add("down " + keycode);
        return 0;
    }

    public static int onNativePadUp(int deviceId, int keycode) {
        if (!added.contains(deviceId)) return -1;
        received.add("up " + keycode);
        return 0;
    }

    public static void onNativeJoy(int deviceId, int axis, float value) {
        if (added.contains(deviceId)) received.add("axis " + axis + " " + value);
    }
}
