/*
 * Two drawables that each shape a slanted outline as a Path, filled with a translucent color or
 * gradient, and add an accent stroke. Each rebuilds its path and gradient shaders in
 * onBoundsChange, so draw only shows the current shape once bounds have been set. SlantedPanel
 * slants only its right edge by a fixed pixel amount and strokes just that edge. FadedBorderCard
 * slants both sides in proportion to its height and rounds its corners, then strokes the whole
 * outline with a fading border.
 */
package com.brisazo.android;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Hand-drawn slanted surfaces.
 */
final class NeonShapes {
    /**
     * Private, so the class only holds the nested drawables.
     */
    private NeonShapes() {
    }

    /**
     * A plate with a slanted right edge and a lit stroke along that edge.
     */
    static final class SlantedPanel extends Drawable {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path shape = new Path();
        /**
         * Pixels the bottom-right corner is moved left from the top-right one.
         */
        private final float slant;

        /**
         * The stroke is density * 1.5 pixels wide, so 2 gives a 3 px edge. The slant stays a
         * fixed pixel offset and doesn't scale with height.
         */
        SlantedPanel(float slantPx, float density) {
            slant = slantPx;
            edge.setStyle(Paint.Style.STROKE);
            edge.setStrokeWidth(density * 1.5f);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            shape.reset();
            shape.moveTo(bounds.left, bounds.top);
            shape.lineTo(bounds.right, bounds.top);
            // With bounds 0 to 200 wide and a slant of 20, this corner sits at x 180.
            shape.lineTo(bounds.right - slant, bounds.bottom);
            shape.lineTo(bounds.left, bounds.bottom);
            shape.close();

            // Vertical gradients ignore x, so 0 is used; they are rebuilt here to span the new top
            // and bottom.
            fill.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom,
                    0xeb070709, 0xe00c0c0f, Shader.TileMode.CLAMP));
            // The edge brightens from the top down, from alpha 0x33 to 0xf2.
            edge.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom,
                    0x33ff2e9a, 0xf2ff2e9a, Shader.TileMode.CLAMP));

        }

        /** The panel's outline. */
        Path shape() {
            // Returns the field itself, which each bounds change resets and redraws.
            return shape;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawPath(shape, fill);
            // The stroke runs along the slanted right edge only.
            float inset = edge.getStrokeWidth() / 2f;
            // Moving the line left by half the stroke width keeps the whole stroke inside the
            // right edge instead of half of it past the bounds.
            canvas.drawLine(bounds.right - inset, bounds.top,
                    bounds.right - slant - inset, bounds.bottom, edge);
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

    /** A slanted card with a solid fill and a fading accent border. */
    static final class FadedBorderCard extends Drawable {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path shape = new Path();

        FadedBorderCard(int baseColor, float radius, float strokePx) {
            // One effect is shared so the fill and the border round their corners alike.
            CornerPathEffect soft = new CornerPathEffect(radius);
            fill.setColor(baseColor);
            fill.setPathEffect(soft);
            border.setStyle(Paint.Style.STROKE);
            // A strokePx of 5 gives a 6 px border.
            border.setStrokeWidth(strokePx * 1.2f);
            border.setPathEffect(soft);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Insetting by half the stroke keeps the border inside the bounds.
            float inset = border.getStrokeWidth() / 2f;
            float left = bounds.left + inset;
            float top = bounds.top + inset;
            float right = bounds.right - inset;
            float bottom = bounds.bottom - inset;
            // Horizontal offset of the slanted left and right edges.
            float slant = (bottom - top) * 0.22f;
            shape.reset();
            // After the inset, a height of 100 gives a slant of 22, so the top edge starts 22 px
            // right and the bottom edge ends 22 px left.
            shape.moveTo(left + slant, top);
            shape.lineTo(right, top);
            shape.lineTo(right - slant, bottom);
            shape.lineTo(left, bottom);
            shape.close();

            // The accent border fades out from the bottom-left toward the top.
            border.setShader(new LinearGradient(bounds.left, bounds.bottom,
                    bounds.left + bounds.width() * 0.7f, bounds.top,
                    0xa6ff2e9a, 0x00ff2e9a, Shader.TileMode.CLAMP));

        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(shape, fill);
            // Drawn after the fill so the border stays on top.
            canvas.drawPath(shape, border);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the shape doesn't cover its bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }

}
