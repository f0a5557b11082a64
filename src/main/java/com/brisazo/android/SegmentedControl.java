/*
 * Draws a row of equal-width text segments over a sliding pill view inside a rounded frame. A tap
 * on a segment that is not already chosen restyles the labels and slides the pill through choose,
 * then notifies the listener. choose stores the index in chosen, which onLayout and placePill
 * later read. placePill sizes the pill to the chosen segment's width and moves it to that
 * segment's left edge, so it waits until the segments have been measured.
 */
package com.brisazo.android;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Controle segmentado: os segmentos dividem a largura da linha e a pílula
 * desliza até o segmento escolhido. */
final class SegmentedControl extends FrameLayout {

    /**
     * Fired only by user taps on a new segment, never by calls to choose from code.
     */
    interface OnChoice {
        void chosen(int index);
    }

    private final LinearLayout labels;
    private final View pill;
    private OnChoice listener;
    /**
     * Holds the highlighted index, or -1 when none is marked and the pill is hidden.
     */
    private int chosen = -1;

    SegmentedControl(Context context, String[] titles) {
        super(context);
        int pad = Menu.dp(context, 3);
        setPadding(pad, pad, pad, pad);
        setBackground(Menu.rounded(0xFF2A2A2F, Menu.dp(context, 11)));
        pill = new View(context);
        pill.setBackground(Menu.rounded(0xFFE6007E, Menu.dp(context, 8)));
        pill.setElevation(Menu.dp(context, 2));
        // The pill starts with zero width; placePill gives it the segment's width once layout has
        // run.
        addView(pill, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        labels = new LinearLayout(context);
        labels.setOrientation(LinearLayout.HORIZONTAL);
        // Elevation 3 is above the pill's 2, so the labels draw on top of the pill.
        labels.setElevation(Menu.dp(context, 3));
        for (int i = 0; i < titles.length; i++) {
            TextView segment = new TextView(context);
            segment.setText(titles[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setSingleLine(true);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            segment.setTextColor(0xFF8E8E96);
            segment.setPadding(Menu.dp(context, 6), 0, Menu.dp(context, 6), 0);
            int index = i;
            segment.setOnClickListener(v -> {
                // Tapping the segment that is already chosen does nothing and does not call the
                // listener.
                if (index == chosen) {
                    return;
                }
                choose(index, true);
                if (this.listener != null) {
                    this.listener.chosen(index);
                }
            });
            Menu.pressable(segment);
            // Zero width with weight 1 splits the row evenly, so three titles in 300 px give 100
            // px each.
            labels.addView(segment, new LinearLayout.LayoutParams(
                    0, Menu.dp(context, 34), 1f));
        }
        addView(labels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void setOnChoice(OnChoice listener) {
        this.listener = listener;
    }

    /** -1 = nada marcado (pílula escondida). `animate` faz a pílula deslizar
     * até o segmento em vez de saltar. */
    void choose(int index, boolean animate) {
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView segment = (TextView) labels.getChildAt(i);
            segment.setTextColor(i == index ? 0xFFF5F5F7 : 0xFF8E8E96);
            segment.setTypeface(Typeface.create(
                    "sans-serif-medium", i == index ? Typeface.BOLD : Typeface.NORMAL));
        }
        pill.setVisibility(index < 0 ? View.INVISIBLE : View.VISIBLE);
        chosen = index;
        if (index < 0) {
            return;
        }
        if (getWidth() == 0) {
            post(() -> placePill(false));  // a largura do segmento só existe após o layout
        } else {
            placePill(animate);
        }
    }

    /** A largura do segmento muda com o container: reposiciona a pílula. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds changed, and jumps without animation so a resize doesn't look
        // like a new choice.
        if (changed && chosen >= 0) {
            placePill(false);
        }
    }

    private void placePill(boolean animate) {
        if (chosen < 0 || labels.getChildCount() == 0) {
            return;
        }
        View segment = labels.getChildAt(chosen);
        int width = segment.getWidth();
        // An unmeasured segment is skipped; the next onLayout with changed bounds places the pill.
        if (width == 0) {
            return;
        }
        // Calls requestLayout only when the width differs, so onLayout does not trigger another
        // layout pass each time.
        if (pill.getLayoutParams().width != width) {
            pill.getLayoutParams().width = width;
            pill.requestLayout();
        }
        // Stops any slide still running so that it does not end at an older target.
        pill.animate().cancel();
        if (animate) {
            pill.animate().translationX(segment.getLeft()).setDuration(220)
                    .setInterpolator(Menu.EASE_OUT).start();
        } else {
            pill.setTranslationX(segment.getLeft());
        }
    }
}
