/*
 * Draws a rounded rectangle whose fill and optional border can each be a solid colour or a linear
 * gradient. onBoundsChange computes the rectangles, the ring path and both paints' shaders, and
 * draw only reads this cached state. With a positive strokeWidth the border is an even-odd ring
 * between the outer and inner rectangles and the fill covers the inner one; otherwise the fill
 * covers the whole bounds.
 */
package fi.selbenix.maggio.library.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.NoWhenBranchMatchedException;

public final class GradientBackgroundDrawable extends Drawable {
    private final float radius;
    private final BackgroundPaint fill;
    private final float strokeWidth;
    private final BackgroundPaint stroke;
    private final Paint strokePaint;
    private final Paint fillPaint;
    private final RectF outerRect;
    private final RectF innerRect;
    private final Path ringPath;
    /**
     * Corner radius of the inner rectangle, set in onBoundsChange.
     */
    private float innerRadius;

    public GradientBackgroundDrawable(
            float radius,
            @NonNull BackgroundPaint fill,
            float strokeWidth,
            @NonNull BackgroundPaint stroke
    ) {
        this.radius = radius;
        this.fill = fill;
        this.strokeWidth = strokeWidth;
        this.stroke = stroke;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerRect = new RectF();
        innerRect = new RectF();
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        ringPath = path;
    }

    private void applyPaint(Paint paint, BackgroundPaint bgPaint, RectF rect) {
        // Clearing the shader first keeps a gradient from an earlier call from covering a solid
        // colour.
        paint.setShader(null);
        if (bgPaint instanceof BackgroundPaint.Solid) {
            paint.setColor(((BackgroundPaint.Solid) bgPaint).getColor());
        } else if (bgPaint instanceof BackgroundPaint.Gradient) {
            // For a rect with left 10 and width 100, a startX of 0.25 gives a shader start x of
            // 35.
            ResolvedLinearGradient gradient = ((BackgroundPaint.Gradient) bgPaint).getGradient();
            // Gradient coordinates are fractions of the rect size.
            paint.setShader(new LinearGradient(
                    rect.left + gradient.getStartX() * rect.width(),
                    rect.top + gradient.getStartY() * rect.height(),
                    rect.left + gradient.getEndX() * rect.width(),
                    rect.top + gradient.getEndY() * rect.height(),
                    gradient.getColors(),
                    gradient.getLocations(),
                    Shader.TileMode.CLAMP
            ));
        } else {
            // Any BackgroundPaint other than Solid or Gradient is rejected here.
            throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (strokeWidth > 0.0f) {
            canvas.drawPath(ringPath, strokePaint);
            canvas.drawRoundRect(innerRect, innerRadius, innerRadius, fillPaint);
        } else {
            canvas.drawRoundRect(outerRect, radius, radius, fillPaint);
        }

    }

    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        outerRect.set(bounds);
        innerRect.set(
                bounds.left + strokeWidth,
                bounds.top + strokeWidth,
                bounds.right - strokeWidth,
                bounds.bottom - strokeWidth
        );
        // Radius 12 and strokeWidth 4 give an inner radius of 8; a stroke at least as wide as the
        // radius gives square inner corners.
        innerRadius = Math.max(0.0f, radius - strokeWidth);
        ringPath.rewind();
        // Even-odd filling turns the inner rectangle into a hole, so only the ring is painted with
        // the stroke.
        ringPath.setFillType(Path.FillType.EVEN_ODD);
        ringPath.addRoundRect(outerRect, radius, radius, Path.Direction.CW);
        ringPath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CW);
        // Each gradient spans the rectangle it paints: the stroke across the outer rect, the fill
        // across the inner one.
        applyPaint(strokePaint, stroke, outerRect);
        applyPaint(fillPaint, fill, innerRect);
    }

    @Deprecated
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the same alpha, so border and fill fade together.
        strokePaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        strokePaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
    }
}
