/*
 * Small working replacement for Material's Slider, on the platform SeekBar: Material's resources
 * need aapt2, which no registry here serves. It keeps Material's float value, range and step (a
 * value is snapped to the step) and reports changes to its listeners. Only the members the app
 * calls.
 */
package com.google.android.material.slider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class Slider extends SeekBar {
    public interface OnChangeListener {
        void onValueChange(Slider slider, float value, boolean fromUser);
    }

    private final List<OnChangeListener> listeners = new ArrayList<>();
    private float from = 0f, to = 1f, step = 0f, value = 0f;

    public Slider(Context context) {
        super(context);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                float next = from + progress * unit();
                if (next == value) return;
                value = next;
                for (OnChangeListener listener : listeners) {
                    listener.onValueChange(Slider.this, value, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** One bar step: the slider's step, or a thousandth of the range when it has none. */
    private float unit() {
        return step > 0 ? step : (to - from) / 1000f;
    }

    private void sync() {
        setMax(Math.max(0, Math.round((to - from) / unit())));
        setProgress(Math.round((value - from) / unit()));
    }

    public void setValueFrom(float valueFrom) {
        from = valueFrom;
        sync();
    }

    public void setValueTo(float valueTo) {
        to = valueTo;
        sync();
    }

    public void setStepSize(float stepSize) {
        step = stepSize;
        sync();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float newValue) {
        setProgress(Math.round((newValue - from) / unit()));
        value = from + getProgress() * unit();
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void setLabelBehavior(int labelBehavior) {
    }

    public void setTickVisible(boolean visible) {
    }

    public void setTrackActiveTintList(ColorStateList tint) {
        setProgressTintList(tint);
    }

    public void setTrackInactiveTintList(ColorStateList tint) {
        setProgressBackgroundTintList(tint);
    }

    public void setHaloTintList(ColorStateList tint) {
    }

    public void setThumbElevation(float elevation) {
    }

    public void setTrackHeight(int height) {
        setMinimumHeight(height);
    }
}
