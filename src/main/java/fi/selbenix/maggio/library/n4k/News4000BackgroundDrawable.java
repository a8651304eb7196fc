/*
 * Paints a node's background onto the drawable's bounds in three layers, in order: the flat
 * background color, then the gradient, then the border. All three use one corner radius, taken
 * from the node's measurement and converted to pixels through the scale. The flat fill and the
 * gradient share one paint, so the gradient shader set on it stays there until the next flat fill
 * clears it. getHasFill says whether either fill layer would paint anything.
 */
package fi.selbenix.maggio.library.n4k;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Draws a view's background: its flat fill color, its gradient and its border, all rounded by its corner radius.
 */
public final class News4000BackgroundDrawable extends Drawable {

    /**
     * Read on every draw, so changes to the node's colors, gradient or border show on the next
     * draw.
     */
    private final News4000View node;
    private final News4000Scale scale;
    private final boolean isDarkMode;
    /**
     * Shared by the flat fill and the gradient pass, and keeps the shader from the last gradient
     * it drew until it is reset.
     */
    private final Paint fillPaint;
    private final Paint strokePaint;

    public News4000BackgroundDrawable(News4000View node, News4000Scale scale, boolean isDarkMode) {
        // The getClass calls throw NullPointerException on a null argument.
        node.getClass();
        scale.getClass();
        this.node = node;
        this.scale = scale;
        this.isDarkMode = isDarkMode;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        this.strokePaint = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getClass();
        RectF bounds = new RectF(getBounds());
        float cornerRadius = getCornerRadiusPx();
        News4000Color backgroundColor = node.getBackgroundColor();
        if (backgroundColor != null) {
            // Clears the gradient shader a previous draw left on the shared paint; without this
            // the flat fill would be painted with the old gradient.
            fillPaint.setShader(null);
            fillPaint.setColor(backgroundColor.argb(isDarkMode));
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        }
        News4000Gradient gradient = node.getGradient();
        // A gradient with no stops is skipped entirely, leaving just the flat fill if there is
        // one.
        if (gradient != null && !gradient.getStops().isEmpty()) {
            // With a shader set the paint's RGB is ignored but its alpha still scales the result,
            // so an opaque color lets the gradient draw at its own alpha.
            fillPaint.setColor(Color.BLACK);
            // Gradient start and end are relative to the bounds.
            float startX = bounds.left + ((float) gradient.getStart().getX() * bounds.width());
            float startY = bounds.top + ((float) gradient.getStart().getY() * bounds.height());
            float endX = bounds.left + ((float) gradient.getEnd().getX() * bounds.width());
            float endY = bounds.top + ((float) gradient.getEnd().getY() * bounds.height());
            // collectionSizeOrDefault gives the stop count here, so the list is presized to it.
            List<Integer> colorList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(gradient.getStops(), 10));
            for (News4000Gradient.Stop stop : gradient.getStops()) {
                colorList.add(stop.getColor().argb(isDarkMode));
            }
            int[] colors = CollectionsKt.toIntArray(colorList);
            List<Float> positionList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(gradient.getStops(), 10));
            for (News4000Gradient.Stop stop : gradient.getStops()) {
                positionList.add((float) stop.getPosition());
            }
            float[] positions = CollectionsKt.toFloatArray(positionList);
            // Colors and positions are paired by index. CLAMP extends the first and last colors
            // beyond the outermost positions.
            fillPaint.setShader(new LinearGradient(startX, startY, endX, endY, colors, positions, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        }
        News4000Measurement borderWidth = node.getBorderWidth();
        Float borderWidthPx;
        if (borderWidth != null) {
            // The measurement is resolved to dp with the density and text scale, then converted to
            // pixels.
            borderWidthPx = (float) scale.px(borderWidth.dp(scale.getDensity(), scale.getTextScale()));
        } else {
            borderWidthPx = null;
        }

        if (borderWidthPx != null) {
            // A width of zero or less draws no border.
            if (borderWidthPx > 0.0F) {
                strokePaint.setStrokeWidth(borderWidthPx);
                News4000Color borderColor = node.getBorderColor();
                // A missing border color gives 0, a fully transparent stroke.
                strokePaint.setColor(borderColor != null ? borderColor.argb(isDarkMode) : 0);
                // The stroke is centred on its path, so inset it by half its width to keep it inside the bounds.
                float inset = borderWidthPx / 2.0F;
                RectF borderRect = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
                // With radius 12 and width 4, the inset is 2 and the stroke radius is 10, so the
                // stroke's outer edge follows the fill's corners. With radius 8 and width 30, the
                // result would be -7, which is clamped to 0.
                float strokeCornerRadius = cornerRadius - inset;
                if (strokeCornerRadius < 0.0F) {
                    strokeCornerRadius = 0.0F;
                }

                canvas.drawRoundRect(borderRect, strokeCornerRadius, strokeCornerRadius, strokePaint);
            }
        }
    }

    @Override
    @Deprecated
    public int getOpacity() {
        // Translucent because the colors can carry alpha and rounded corners leave pixels
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filters are ignored; drawing uses only the node's own colors.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Zero when the node has no corner radius.
     */
    public final float getCornerRadiusPx() {
        News4000Measurement cornerRadius = node.getCornerRadius();
        if (cornerRadius != null) {
            return (float) scale.px(cornerRadius.dp(scale.getDensity(), scale.getTextScale()));
        } else {
            return 0.0F;
        }
    }

    /**
     * True for a gradient with at least one stop, or for a background color whose alpha is above
     * zero in the current mode. A border alone does not count.
     */
    public final boolean getHasFill() {
        News4000Gradient gradient = node.getGradient();
        if (gradient != null) {
            Collection<?> stops = gradient.getStops();
            if (stops != null && !stops.isEmpty()) {
                return true;
            }
        }

        News4000Color backgroundColor = node.getBackgroundColor();
        return backgroundColor != null && Color.alpha(backgroundColor.argb(isDarkMode)) > 0;
    }
}
