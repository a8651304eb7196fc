/*
 * A CardView that can draw a rounded border over its normal drawing, using the card's own corner
 * radius; the border appears only when both a color and a width are set.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.cardview.widget.CardView;

public final class PlainCardView extends CardView {

    /**
     * A single Paint is reused for every draw and reconfigured each time before use.
     */
    private final Paint paint;
    private Integer borderColor;
    private Float borderWidth;

    public PlainCardView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public final Integer getBorderColor() {
        return this.borderColor;
    }

    public final Float getBorderWidth() {
        return this.borderWidth;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Number color = borderColor;
        Number width = borderWidth;
        if (color != null && width != null) {
            float lineWidth = width.floatValue();
            int lineColor = color.intValue();
            this.paint.setColor(lineColor);
            this.paint.setStrokeWidth(lineWidth);
            this.paint.setStyle(Paint.Style.STROKE);
            // The stroke is centered on the view's edges, so only the inner half of its width lies
            // inside the bounds.
            canvas.drawRoundRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), getRadius(), getRadius(), this.paint);
        }
    }

    /**
     * The setters only store the value; nothing redraws until the view is next invalidated.
     */
    public final void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public final void setBorderWidth(Float borderWidth) {
        this.borderWidth = borderWidth;
    }
}
