/*
 * Small working replacement for Material's MaterialSwitch, on the platform Switch: Material's
 * resources need aapt2, which no registry here serves. Only the members the app calls.
 */
package com.google.android.material.materialswitch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.Switch;

public class MaterialSwitch extends Switch {
    public MaterialSwitch(Context context) {
        super(context);
    }

    /** The platform track has no decoration (Material's outline); the tint is not used. */
    public void setTrackDecorationTintList(ColorStateList tint) {
    }
}
