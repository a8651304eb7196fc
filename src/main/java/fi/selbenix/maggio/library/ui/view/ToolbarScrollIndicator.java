/*
 * Draws a horizontal bar for a toolbar that marks which of numSteps steps is current. The inflated
 * child with id m_scroll_indicator is made fully transparent and serves only as a template: its
 * top, bottom and background color set the bar's vertical extent and color. The bar itself is
 * painted in onDrawForeground. Its x and width are recomputed from the measured width whenever
 * layout, the step count or the current step changes, while setScrollIndicatorProgress slides it
 * between two steps.
 */
package fi.selbenix.maggio.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import fi.selbenix.common.Helpers;
import fi.selbenix.maggio.library.standalone.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToolbarScrollIndicator extends RelativeLayout {
    private int currentStep;
    private int indicatorWidth;
    private int numSteps;
    private final Paint paint;
    private final View scrollIndicator;
    /**
     * Left edge of the bar in pixels; written by updateIndicator and, between steps, by
     * setScrollIndicatorProgress.
     */
    private int xIndicator;

    public ToolbarScrollIndicator(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.paint = new Paint();
        inflate(getContext(), R.layout.m_scroll_indicator_view, this);
        // ViewGroups skip their own drawing by default; clearing this flag is what lets
        // onDrawForeground paint the bar.
        setWillNotDraw(false);
        View view = findViewById(R.id.m_scroll_indicator);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.scrollIndicator = view;
        // Alpha 0 hides the child itself; onDrawForeground still reads its background color and
        // bounds to draw the bar.
        view.setAlpha(0.0f);
    }

    public ToolbarScrollIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.paint = new Paint();
        inflate(getContext(), R.layout.m_scroll_indicator_view, this);
        setWillNotDraw(false);
        View view = findViewById(R.id.m_scroll_indicator);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.scrollIndicator = view;
        view.setAlpha(0.0f);
    }

    public ToolbarScrollIndicator(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.paint = new Paint();
        inflate(getContext(), R.layout.m_scroll_indicator_view, this);
        setWillNotDraw(false);
        View view = findViewById(R.id.m_scroll_indicator);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.scrollIndicator = view;
        view.setAlpha(0.0f);
    }

    // The indicator is at least 30dp wide; the extra width is taken evenly from the steps.
    private final float calculateXPositionForStep(int step) {
        // With no steps there is nothing to divide by, so every step sits at x 0.
        if (this.numSteps == 0) {
            return 0.0f;
        }
        float stepWidth = ((float) getMeasuredWidth()) / ((float) this.numSteps);
        float barWidth = (float) Math.floor((double) Math.max(stepWidth, Helpers.convertDpToPixels(getContext(), 30.0f)));
        // Worked example: width 200 px in 10 steps gives stepWidth 20. If 30 dp comes to 60 px,
        // barWidth is 60 and each step moves the bar left by (60 - 20) / 10 = 4, so step 5 lies at
        // 100 - 20 = 80. When stepWidth exceeds 30 dp, barWidth is stepWidth rounded down and the
        // shift nearly vanishes.
        return (((float) step) * stepWidth) - (((barWidth - stepWidth) / ((float) this.numSteps)) * ((float) step));
    }

    private final void updateIndicator() {
        // With no steps the bar collapses to zero width, so nothing visible is drawn.
        if (this.numSteps == 0) {
            this.xIndicator = 0;
            this.indicatorWidth = 0;
            return;
        }
        float stepWidth = ((float) getMeasuredWidth()) / ((float) this.numSteps);
        this.xIndicator = (int) calculateXPositionForStep(this.currentStep);
        // Uses the same width formula as calculateXPositionForStep, so the bar's width and its
        // positions agree.
        this.indicatorWidth = (int) Math.floor((double) Math.max(stepWidth, Helpers.convertDpToPixels(getContext(), 30.0f)));
    }

    public final int getNumSteps() {
        return this.numSteps;
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDrawForeground(canvas);
        Paint indicatorPaint = this.paint;
        Drawable background = this.scrollIndicator.getBackground();
        int color = Color.BLACK;
        // Falls back to black when the child's background is absent or is not a plain color.
        ColorDrawable colorDrawable = background instanceof ColorDrawable ? (ColorDrawable) background : null;
        if (colorDrawable != null) {
            color = colorDrawable.getColor();
        }
        indicatorPaint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
        // Drawn in the foreground pass, after the children, spanning the hidden child's top and
        // bottom.
        canvas.drawRect((float) this.xIndicator, (float) this.scrollIndicator.getTop(), (float) (this.xIndicator + this.indicatorWidth), (float) this.scrollIndicator.getBottom(), this.paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The measured width is set by now, so the bar's size and position are recomputed from it;
        // this also moves any in-between x left by setScrollIndicatorProgress back to the current
        // step.
        updateIndicator();
    }

    public final void setCurrentStep(int currentStep) {
        // Equal values return early, skipping the recompute and redraw.
        if (this.currentStep != currentStep) {
            this.currentStep = currentStep;
            updateIndicator();
            invalidate();
        }
    }

    public final void setNumSteps(int numSteps) {
        // Always recomputes and redraws, even for the same count; a count of 0 hides the bar.
        this.numSteps = numSteps;
        updateIndicator();
        invalidate();
    }

    /**
     * Moves only xIndicator, not currentStep or the width; progress is not clamped, so 0 puts the
     * bar at the start step and 1 at toStep.
     */
    public final void setScrollIndicatorProgress(float progress, int fromStep, int toStep) {
        if (this.numSteps == 0) {
            return;
        }
        int startStep = -1;
        // -1 means no step on that side; with neither side known there is nothing to move.
        if (fromStep == -1 && toStep == -1) {
            return;
        }
        // A missing end becomes the neighbouring step of the known one.
        if (fromStep == -1) {
            fromStep = toStep - 1;
        }
        if (toStep == -1) {
            toStep = fromStep + 1;
        }
        // fromStep can still be -1 here when toStep was 0. The start is then step -1, which in the
        // example above lies at -20 + 4 = -16 px, so the bar slides in from beyond the left edge.
        if (fromStep == -1 || toStep == -1) {
            if (fromStep == -1) {
                if (toStep != -1) {
                    startStep = toStep - 1;
                } else {
                    toStep = -1;
                }
            } else {
                toStep = fromStep + 1;
                startStep = fromStep;
            }
        } else {
            startStep = fromStep;
        }
        float startX = calculateXPositionForStep(startStep);
        // Linear interpolation: with steps 5 and 6 at 80 and 96 px (example above), progress 0.5
        // puts the bar at 88.
        this.xIndicator = (int) (((calculateXPositionForStep(toStep) - startX) * progress) + startX);
        invalidate();
    }
}
