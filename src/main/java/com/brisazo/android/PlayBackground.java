package com.brisazo.android;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A slanted plate background with an optional pair of slanted stripes, a
 * blurred glow, a sheen and rim, and a white ring while focused.
 */
final class PlayBackground extends Drawable {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sheen = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripe = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path plate = new Path();
    private final Path stripes = new Path();
    private final boolean ready;
    private final boolean bands;
    private final float glowRoom;
    private final float density;
    private boolean pressed;
    private boolean focused;
    private boolean enabled = true;

    PlayBackground(float density, boolean ready, float glowRoom) {
        // Stripes are on by default.
        this(density, ready, glowRoom, true);
    }

    /** @param bands whether a ready tile draws the two stripes right of the plate. */
    PlayBackground(float density, boolean ready, float glowRoom, boolean bands) {
        this.density = density;
        this.ready = ready;
        this.bands = bands;
        // glowRoom arrives in dp and is stored in pixels: 8 at density 2 gives 16. It also sets
        // the blur radius and the corner radius (0.7 of it, 11.2 px).
        this.glowRoom = glowRoom * density;

        // Rounded corners for the plate.
        CornerPathEffect soft = new CornerPathEffect(this.glowRoom * 0.7f);
        fill.setPathEffect(soft);
        sheen.setPathEffect(soft);
        rim.setPathEffect(soft);

        rim.setStyle(Paint.Style.STROKE);
        rim.setStrokeWidth(1.2f * density);

        // Blurred halo around the plate and stripes.
        glow.setPathEffect(soft);
        // The blur radius equals the plate inset, so the halo fits in the margin around the plate.
        glow.setMaskFilter(new BlurMaskFilter(this.glowRoom, BlurMaskFilter.Blur.NORMAL));

        // Slightly rounded stripe corners.
        stripe.setPathEffect(new CornerPathEffect(this.glowRoom * 0.3f));

        // White outline drawn while focused.
        ring.setPathEffect(soft);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2.0f * density);
        ring.setColor(0xffffffff);
    }

    /** Inset of the plate inside the bounds, leaving room for the glow. */
    float inset() {
        return glowRoom;
    }

    /** Horizontal lean of the plate's left edge at a given height. */
    float lean(int height) {
        // Inner height times 0.22. With height 100 and inset 16, that is 68 * 0.22 = 14.96.
        return (height - inset() * 2f) * 0.22f;
    }

    /** Room kept right of the plate for the stripes. */
    float stripesWidth(int height) {
        // Zero unless the tile is ready and has stripes. Otherwise 0.6 of the inner height (40.8
        // for 68) must match the two stripes plus two gaps built in onBoundsChange.
        return ready && bands ? (height - inset() * 2f) * 0.6f : 0f;
    }

    /** Horizontal lean of the plate's right edge and of the stripes. */
    float rightLean(int height) {
        // This is steeper than lean (0.45 vs 0.22), so the plate's bottom is narrower than its top
        // by 0.23 of the inner height.
        return (height - inset() * 2f) * 0.45f;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        float inset = inset();
        float left = bounds.left + inset;
        float top = bounds.top + inset;
        float right = bounds.right - inset;
        float bottom = bounds.bottom - inset;
        float lean = lean(bounds.height());
        float rightLean = rightLean(bounds.height());

        // The plate stops short of the right side to leave room for the stripes.
        float shoulder = right - stripesWidth(bounds.height());

        plate.reset();
        plate.moveTo(left + lean, top);
        plate.lineTo(shoulder, top);
        plate.lineTo(shoulder - rightLean, bottom);
        plate.lineTo(left, bottom);
        plate.close();

        // Two stripes right of the plate, parallel to its right edge.
        stripes.reset();
        // With no stripes the path stays empty, so drawing it paints nothing.
        if (ready && bands) {
            float height = bottom - top;
            // Each stripe plus its gap takes 0.3 of the height, so two fill exactly stripesWidth.
            // For height 68 that is width 13.6 and gap 6.8, and the second stripe ends at right.
            // Change these together with 0.6.
            float width = height * 0.2f;
            float gap = height * 0.10f;
            float x = shoulder + gap;
            for (int i = 0; i < 2; i++) {
                stripes.moveTo(x, top);
                stripes.lineTo(x + width, top);
                stripes.lineTo(x + width - rightLean, bottom);
                stripes.lineTo(x - rightLean, bottom);
                stripes.close();
                x += width + gap;
            }
        }

        // The sheen fades out over the upper part of the plate.
        sheen.setShader(new LinearGradient(0, top, 0, top + (bottom - top) * 0.55f,
                0x40ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        rim.setShader(new LinearGradient(0, top, 0, bottom,
                0xb3ffb3db, 0x1affb3db, Shader.TileMode.CLAMP));
        // The fill and stripe shaders depend on the bounds, so paints are rebuilt here as well as
        // on state changes.
        updatePaints();
    }

    private void updatePaints() {
        Rect bounds = getBounds();
        int top;
        int bottom;
        int stripeTop;
        int stripeBottom;
        if (!ready) {
            top = pressed ? 0xf0161619 : 0xe62a2a2f;
            bottom = pressed ? 0xf00e0e10 : 0xe61f1f23;
            stripeTop = 0;
            stripeBottom = 0;
        } else if (pressed) {
            top = 0xffe0168a;
            bottom = 0xff8a0050;
            stripeTop = 0xffd0157f;
            stripeBottom = 0xff7a0046;
        } else {
            top = 0xffff3da8;
            bottom = 0xffc2006c;
            stripeTop = 0xffff3da8;
            stripeBottom = 0xffb8005f;
        }
        // The fill runs diagonally across the whole bounds, not just the plate.
        fill.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                top, bottom, Shader.TileMode.CLAMP));
        stripe.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom,
                stripeTop, stripeBottom, Shader.TileMode.CLAMP));
        // The halo only shows on a ready tile, stronger while pressed, and is
        // hidden while disabled.
        glow.setColor(!ready ? 0x00000000 : (pressed ? 0xccff2e9a : 0x80ff2e9a));
        ColorMatrix drained = new ColorMatrix();
        drained.setSaturation(0.25f);
        // While disabled, colours drop to 0.25 saturation and fill and stripes lose opacity. Alpha
        // is set after the shader and scales it.
        ColorFilter state = enabled ? null : new ColorMatrixColorFilter(drained);
        fill.setColorFilter(state);
        stripe.setColorFilter(state);
        fill.setAlpha(enabled ? 255 : 150);
        stripe.setAlpha(enabled ? 255 : 110);
        // setColor above resets the glow's alpha on every call. So only the disabled case needs
        // alpha 0, and re-enabling brings the halo back.
        if (!enabled) {
            glow.setAlpha(0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The glow is drawn first so everything else covers it. The ring is drawn last.
        canvas.drawPath(plate, glow);
        canvas.drawPath(stripes, glow);
        canvas.drawPath(plate, fill);
        // Sheen and rim only on a ready, enabled tile.
        if (ready && enabled) {
            canvas.drawPath(plate, sheen);
            canvas.drawPath(plate, rim);
        }
        canvas.drawPath(stripes, stripe);
        if (focused) {
            // Scale the plate up slightly so the ring sits just outside it.
            canvas.save();
            // For example, density 2 and height 100 give 1.05. max(1, ...) avoids dividing by zero
            // on empty bounds, and restore stops the scale from reaching later draws.
            float scale = 1f + (2.5f * density / Math.max(1, getBounds().height()));
            canvas.scale(scale, scale, getBounds().exactCenterX(), getBounds().exactCenterY());
            canvas.drawPath(plate, ring);
            canvas.restore();
        }
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // A flag is true only if its state is listed, so a missing state_enabled means disabled.
        boolean nextPressed = false;
        boolean nextFocused = false;
        boolean nextEnabled = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                nextPressed = true;
            } else if (state == android.R.attr.state_focused) {
                nextFocused = true;
            } else if (state == android.R.attr.state_enabled) {
                nextEnabled = true;
            }
        }
        if (nextPressed == pressed && nextFocused == focused && nextEnabled == enabled) {
            // Returning false for an unchanged state skips a redraw.
            return false;
        }
        pressed = nextPressed;
        focused = nextFocused;
        enabled = nextEnabled;
        // Paints are updated before invalidating so the redraw uses the new colours.
        updatePaints();
        invalidateSelf();
        return true;
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline covers the full bounds, glow margin included. Alpha 0 makes any elevation
        // shadow from it invisible.
        outline.setRect(getBounds());
        outline.setAlpha(0f);
    }

    @Override
    public boolean isStateful() {
        // Needed so onStateChange receives pressed, focused and enabled states.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
