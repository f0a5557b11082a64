/*
 * Builds the styled views that settings screens are assembled from, using one Context and a fixed
 * palette. Every row builder returns an outer vertical container whose child 0 is a divider tagged
 * DIVIDER and whose child 1 is the content. group stacks these rows in a rounded card, and
 * refreshDividers hides the divider of the first visible row. The static accessors and
 * setRowEnabled depend on that exact child layout, so frame, row and labels must change together
 * with them. choiceRow persists through GameOptions, while the toggle, dropdown, action and check
 * rows only report to their callbacks.
 */
package com.brisazo.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import java.util.Arrays;
import java.util.Locale;

/** Shared palette, row builders and micro-motions for every menu screen.
 *  Pure presentation: builders return ready Views, callers decide containers
 *  and wiring. */
final class Menu {
    // Palette.
    static final int BACKGROUND = 0xFF09090B, SIDEBAR = 0xFF131316;
    static final int GROUP = 0xFF1B1B1F, FILL = 0xFF2A2A2F, PRESSED = 0xFF26262B;
    static final int SEPARATOR = 0xFF2C2C31;
    static final int ACCENT = 0xFFE6007E, ACCENT_SOFT = 0x2EE6007E, ACCENT_TEXT = 0xFFFF5AAE;
    static final int PRIMARY = 0xFFF5F5F7, SECONDARY = 0xFF8E8E96, TERTIARY = 0xFF5C5C63;
    static final int RED = 0xFFFF453A, GREEN = 0xFF30D158, AMBER = 0xFFFFB340;

    // Emphasized ease-out curve.
    static final Interpolator EASE_OUT = new PathInterpolator(0.23f, 1f, 0.32f, 1f);

    /**
     * Used by every instance builder to create views and convert dp; the static helpers take their
     * Context from an argument or from the view instead.
     */
    private final Context context;

    Menu(Context context) {
        this.context = context;
    }

    int dp(float value) {
        return dp(context, value);
    }

    static int dp(Context context, float value) {
        // Rounds to whole pixels: 10dp at density 2.75 is 27.5, which rounds to 28 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    static GradientDrawable rounded(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    /** Quiet scale-press on any clickable. */
    static void pressable(View view) {
        // Returning false leaves the view's own click and pressed-state handling in place; only
        // the scale is layered on top.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Disabled views don't shrink on down, but up and cancel always animate back
                    // to 1.
                    if (v.isEnabled()) {
                        v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(100)
                                .setInterpolator(EASE_OUT).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(160)
                            .setInterpolator(EASE_OUT).start();
                    break;
            }
            return false;
        });
    }

    /** Gentle rise-in for a freshly shown screen or sheet. */
    static void enter(View view) {
        // Cancelling first stops a running animation from fighting the reset, so calling enter
        // again restarts from the offset.
        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(dp(view.getContext(), 10));
        view.animate().alpha(1f).translationY(0).setDuration(220).setInterpolator(EASE_OUT).start();
    }

    LinearLayout column() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    TextView text(String value, float sizeSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        } else {
            view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
        return view;
    }

    private static LinearLayout.LayoutParams matchWidth() {
        // Full width, natural height.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    // --- Page heading ---------------------------------------------------

    View pageTitle(String title, String sub) {
        LinearLayout head = column();
        head.setPadding(dp(4), 0, dp(4), dp(6));
        TextView label = text(title, 30, PRIMARY, true);
        label.setLetterSpacing(-0.01f);
        head.addView(label);
        if (sub != null) {
            TextView subLabel = text(sub, 14, SECONDARY, false);
            subLabel.setPadding(0, dp(2), 0, 0);
            head.addView(subLabel);
        }
        return head;
    }

    TextView header(String title) {
        // Locale.ROOT keeps the uppercasing the same on every device locale.
        TextView label = text(title.toUpperCase(Locale.ROOT), 12, SECONDARY, false);
        label.setLetterSpacing(0.06f);
        label.setPadding(dp(16), dp(22), dp(16), dp(7));
        return label;
    }

    TextView footer(String text) {
        TextView label = text(text, 12.5f, SECONDARY, false);
        label.setLineSpacing(0, 1.15f);
        label.setPadding(dp(16), dp(7), dp(16), 0);
        return label;
    }

    // --- Rows -----------------------------------------------------------

    private static final Object DIVIDER = "divider";

    /** Rounded grouped card; separators only between visible rows, inset,
     *  decided at build time and re-decided via [refreshDividers] when
     *  visibilities change. */
    LinearLayout group(View... rows) {
        LinearLayout card = column();
        card.setBackground(rounded(GROUP, dp(14)));
        card.setClipToOutline(true);
        // Null rows are skipped, so callers can pass conditional rows inline.
        for (View row : rows) if (row != null) card.addView(row, matchWidth());
        refreshDividers(card);
        return card;
    }

    /** Recomputes the inset separators; call after toggling row visibility.
     *  The first visible row has none, since the card's own edge is above it. */
    static void refreshDividers(ViewGroup card) {
        // INVISIBLE rows count as visible here; only GONE is skipped. Example: for rows A (gone),
        // B and C, B's divider is hidden and C's is shown.
        boolean first = true;
        for (int i = 0; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            // Rows not built by frame have no divider, but the first such visible row still clears
            // first.
            View divider = row.findViewWithTag(DIVIDER);
            if (row.getVisibility() != View.GONE) {
                if (divider != null) divider.setVisibility(first ? View.GONE : View.VISIBLE);
                first = false;
            }
        }
    }

    /** A full-width row whose tap seam gets its own inset separator above. */
    private LinearLayout frame(View content) {
        LinearLayout framed = column();
        View divider = new View(context);
        divider.setTag(DIVIDER);
        divider.setBackgroundColor(SEPARATOR);
        // Height is 1 raw pixel, not dp, so the line stays a hairline at every density; the left
        // margin matches the content's 16dp padding.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.leftMargin = dp(16);
        framed.addView(divider, lineParams);
        framed.addView(content, matchWidth());
        return framed;
    }

    private LinearLayout labels(String title, String detail) {
        LinearLayout stack = column();
        stack.addView(text(title, 16, PRIMARY, false));
        if (detail != null && !detail.isEmpty()) {
            TextView subtitle = text(detail, 13, SECONDARY, false);
            subtitle.setLineSpacing(0, 1.12f);
            subtitle.setPadding(0, dp(3), 0, 0);
            stack.addView(subtitle);
        }
        return stack;
    }

    /** [Title + detail] on the left, accessory right (value, toggle, chevron). */
    LinearLayout row(String title, String detail, View trailing) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setMinimumHeight(dp(52));
        content.setPadding(dp(16), dp(11), dp(16), dp(11));
        // Width 0 with weight 1 makes the labels take all the leftover width, while the trailing
        // view keeps its natural size.
        content.addView(labels(title, detail),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (trailing != null) {
            LinearLayout.LayoutParams trailingParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            trailingParams.leftMargin = dp(14);
            content.addView(trailing, trailingParams);
        }
        // The content ends up at index 1 of the returned row, which is what getChildAt(1) in the
        // callers relies on.
        return frame(content);
    }

    /** A row that is nothing but a framed control (sliders, segmented panels,
     *  custom widgets) - separator above, full-width below. */
    LinearLayout plainRow(View content) {
        return frame(content);
    }

    /** Full-width control under the labels on its own line (segmented pickers). */
    LinearLayout stackedRow(String title, String detail, View control) {
        LinearLayout content = column();
        content.setPadding(dp(16), dp(12), dp(16), dp(14));
        content.addView(labels(title, detail));
        LinearLayout.LayoutParams params = matchWidth();
        params.topMargin = dp(10);
        content.addView(control, params);
        return frame(content);
    }

    MaterialSwitch toggle(boolean checked, OnFlag listener) {
        MaterialSwitch ms = new MaterialSwitch(context);
        ms.setThumbTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{0xFFFFFFFF, 0xFFB8B8BF}));
        ms.setTrackTintList(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{ACCENT, FILL}));
        ms.setTrackDecorationTintList(ColorStateList.valueOf(0x00000000));
        // Setting checked before attaching the listener keeps the initial state from firing the
        // callback.
        ms.setChecked(checked);
        ms.setOnCheckedChangeListener((button, on) -> listener.set(on));
        return ms;
    }

    interface OnFlag { void set(boolean on); }

    /** Switch row: label + detail, switch at the trailing edge. */
    LinearLayout toggleRow(String title, String detail, boolean checked, OnFlag listener) {
        MaterialSwitch ms = toggle(checked, listener);
        LinearLayout row = row(title, detail, ms);
        // Index 1 is the content, because frame puts the divider at index 0.
        final View content = row.getChildAt(1);
        content.setBackground(pressedBackground());
        // Tapping anywhere on the row flips the switch, and the checked-change listener then
        // reports it.
        content.setOnClickListener(v -> ms.toggle());
        return row;
    }

    interface OnChoice { void chosen(String value); }

    interface OnIndex { void chosen(int index); }

    /** Segmented picker, persisted to GameOptions. The callback fires after
     *  the option is saved. */
    LinearLayout choiceRow(String key, String title, String detail,
                           final String[] labels, final String[] values, final OnChoice onChosen) {
        SegmentedControl control = new SegmentedControl(context, labels);
        // If the stored value isn't among values, indexOf gives -1 and that is passed to choose as
        // is; false is passed as choose's second argument.
        control.choose(Arrays.asList(values).indexOf(GameOptions.get(context, key)), false);
        control.setOnChoice(index -> {
            // The value is saved before the callback, so the callback already sees the new option
            // in GameOptions.
            GameOptions.set(context, key, values[index]);
            if (onChosen != null) onChosen.chosen(values[index]);
        });
        return stackedRow(title, detail, control);
    }

    LinearLayout choiceRow(String key, String title, String detail,
                           String[] labels, String[] values) {
        return choiceRow(key, title, detail, labels, values, null);
    }

    /** Dropdown row: a discrete picker for a list of values. Collapsed it
     *  reads "value ▾"; tapping opens a dark popup list anchored to the value.
     *  [onChosen] fires when a different entry is picked. */
    LinearLayout dropdownRow(String title, String detail, final String[] labels,
                             int index, final OnIndex onChosen) {
        // A one-element array lets the lambdas update the selection. Negative indices clamp to 0,
        // so -1 shows the first label; the index must be below labels.length.
        final int[] current = {Math.max(0, index)};
        final TextView value = text(labels[current[0]] + "  ▾", 15, ACCENT_TEXT, false);
        LinearLayout row = row(title, detail, value);
        final View content = row.getChildAt(1);
        content.setBackground(pressedBackground());
        content.setOnClickListener(v -> {
            ListPopupWindow popup = new ListPopupWindow(context);
            // Resource id 0 is never used because getView is overridden; each entry is a fresh
            // TextView and the recycled view is ignored.
            popup.setAdapter(new ArrayAdapter<String>(context, 0, labels) {
                @Override public View getView(int position, View recycled, ViewGroup parent) {
                    // The current entry is drawn in the accent colour and bold; the others are
                    // primary and normal.
                    TextView label = text(labels[position], 15,
                            position == current[0] ? ACCENT_TEXT : PRIMARY,
                            position == current[0]);
                    label.setPadding(dp(16), dp(12), dp(16), dp(12));
                    return label;
                }
            });
            popup.setBackgroundDrawable(rounded(PRESSED, dp(12)));
            popup.setAnchorView(value);
            popup.setDropDownGravity(Gravity.END);
            popup.setContentWidth(dp(200));
            // Modal, so a touch outside only dismisses the popup and doesn't reach the views
            // underneath.
            popup.setModal(true);
            popup.setOnItemClickListener((list, itemView, position, id) -> {
                popup.dismiss();
                // Picking the entry that is already current only closes the popup; the callback
                // fires only on a change.
                if (position == current[0]) return;
                current[0] = position;
                value.setText(labels[position] + "  ▾");
                onChosen.chosen(position);
            });
            popup.show();
        });
        return row;
    }

    /** Stepped slider without a value label, clamped to its range. */
    Slider slider(float min, float max, float step, float value) {
        Slider slider = new Slider(context);
        slider.setValueFrom(min);
        slider.setValueTo(max);
        slider.setStepSize(step);
        // Clamped so a stored value outside the range never reaches the slider: with min 0, max 10
        // and value 12, the slider gets 10.
        slider.setValue(Math.max(min, Math.min(max, value)));
        slider.setLabelBehavior(LabelFormatter.LABEL_GONE);
        slider.setTickVisible(false);
        slider.setTrackActiveTintList(ColorStateList.valueOf(ACCENT));
        slider.setTrackInactiveTintList(ColorStateList.valueOf(FILL));
        slider.setThumbTintList(ColorStateList.valueOf(0xFFFFFFFF));
        slider.setHaloTintList(ColorStateList.valueOf(0x33E6007E));
        slider.setThumbElevation(dp(2));
        slider.setTrackHeight(dp(4));
        return slider;
    }

    /** Navigation/action row: title + caption, chevron at the edge. [destructive]
     *  tints the title red. */
    LinearLayout actionRow(String title, String detail, boolean destructive, View.OnClickListener action) {
        LinearLayout row = row(title, detail, chevron());
        View content = row.getChildAt(1);
        // A negative attribute means the state is false, so disabled rows use TERTIARY. The state
        // list takes the first match, which is why the catch-all new int[0] must come last.
        titleOf(row).setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{TERTIARY, destructive ? RED : ACCENT_TEXT}));
        content.setBackground(pressedBackground());
        content.setOnClickListener(action);
        return row;
    }

    /** Structural accessors for rows built by [row]/[toggleRow]/[actionRow]:
     *  the title/detail labels and the trailing view, for post-build styling
     *  and state syncing. */
    static TextView titleOf(LinearLayout row) {
        // Path: the row's child 1 (content), its child 0 (labels stack), then that stack's child 0
        // (the title). This works for rows from row and its wrappers.
        return (TextView) ((ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    static TextView descriptionOf(LinearLayout row) {
        // The detail label exists only when detail was non-empty; otherwise getChildAt returns
        // null.
        return (TextView) ((ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getChildAt(1);
    }

    static MaterialSwitch switchOf(LinearLayout row) {
        // Expects the trailing view at content index 1; only toggleRow guarantees it is a
        // MaterialSwitch, and other trailing types fail the cast.
        return (MaterialSwitch) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
    }

    /** Disable or enable a built row wholesale (sub-options greyed out while a
     *  parent toggle is off): every child - label, value, chevron, switch -
     *  follows, since setEnabled doesn't pass enabledness down. */
    static void setRowEnabled(LinearLayout row, boolean enabled) {
        View content = row.getChildAt(1);
        content.setEnabled(enabled);
        // The 0.45 alpha dims the whole content, covering labels and accessories together.
        content.setAlpha(enabled ? 1f : 0.45f);
        // Content from plainRow can be any View; a plain view just gets enabled and dimmed with no
        // recursion.
        if (!(content instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) content;
        for (int i = 0; i < group.getChildCount(); i++) setEnabledDeep(group.getChildAt(i), enabled);
    }

    static void setEnabledDeep(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) setEnabledDeep(group.getChildAt(i), enabled);
    }

    /** Selection row: a checkmark at the trailing edge marks the current choice. */
    LinearLayout checkRow(String title, String detail, boolean selected, View.OnClickListener action) {
        // The mark is fixed at build time. An unselected row gets empty text, so every check row
        // keeps the same child layout.
        LinearLayout row = row(title, detail, text(selected ? "✓" : "", 18, ACCENT_TEXT, true));
        View content = row.getChildAt(1);
        content.setBackground(pressedBackground());
        content.setOnClickListener(action);
        return row;
    }

    /** Read-only status row: a health dot beside a value. */
    LinearLayout statusRow(String title, String detail, boolean ok, String value) {
        return statusRow(title, detail, ok ? GREEN : RED, value);
    }

    LinearLayout statusRow(String title, String detail, int dotColor, String value) {
        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        // The value shares the dot's colour. It is built even when value is null, but added only
        // when non-null, leaving just the dot.
        TextView dotlessValue = text(value, 13, dotColor, true);
        right.addView(dot(dotColor));
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This margin goes on the value, spacing it from the dot.
        dotParams.leftMargin = dp(6);
        if (value != null) right.addView(dotlessValue, dotParams);
        return row(title, detail, right);
    }

    View dot(int color) {
        View dot = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        dot.setBackground(shape);
        dot.setLayoutParams(new LinearLayout.LayoutParams(dp(8), dp(8)));
        return dot;
    }

    /** Small filled tag in [color]. */
    TextView badge(String value, int color) {
        TextView label = text(value.toUpperCase(Locale.ROOT), 10.5f, color, true);
        label.setLetterSpacing(0.05f);
        label.setPadding(dp(8), dp(3), dp(8), dp(3));
        // Keeps the colour's RGB and replaces its alpha with 0x26 for a faint tint: RED 0xFFFF453A
        // becomes 0x26FF453A.
        label.setBackground(rounded((color & 0x00FFFFFF) | 0x26000000, dp(6)));
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        return label;
    }

    private TextView chevron() {
        return text("›", 22, TERTIARY, false);
    }

    private Drawable pressedBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PRESSED));
        // The empty state set matches every state, so it must be added after the pressed entry to
        // avoid shadowing it.
        states.addState(new int[0], new ColorDrawable(0));
        // Fades the pressed colour out over 180 ms when the finger lifts, instead of snapping
        // back.
        states.setExitFadeDuration(180);
        return states;
    }
}
