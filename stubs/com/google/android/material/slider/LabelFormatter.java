/* Replacement for Material's LabelFormatter (see Slider): the label modes the app names. */
package com.google.android.material.slider;

public interface LabelFormatter {
    int LABEL_GONE = 2;
}
