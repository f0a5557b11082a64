/*
 * Finds views by text or content description with a depth-first walk, lists the texts a user can
 * see, and taps as a user does, draining the main looper after each tap so its effects are visible
 * to the next check.
 */
package com.brisazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: read and tap what a screen shows, as a user does. */
final class Ui {
    private Ui() {
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so its texts are skipped too; empty
        // texts are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The view showing the text, or described by it. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // String.valueOf turns a missing description into the text null, so a view without one is
        // matched only by that text.
        if (text.equals(String.valueOf(root.getContentDescription()))) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the nearest clickable view around the text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("not on screen: " + text + " in " + texts(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
