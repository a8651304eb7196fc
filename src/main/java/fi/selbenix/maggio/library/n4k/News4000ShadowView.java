/*
 * Draws a blurred, rounded-rectangle shadow the size of the view, shifted by the shadow's offset,
 * with the view's own rounded shape clipped out, so only the part falling outside the view shows.
 * setShadow stores the shadow, corner radius and scale, prepares the blur filter and requests a
 * redraw. onDraw draws nothing until both a shadow and a scale are set. prepareForReuse clears the
 * shadow, which stops drawing until setShadow is called again.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

public final class News4000ShadowView extends News4000ContainerView {
    private final RectF bounds;
    private float cornerRadiusPx;
    private final Paint paint;
    private final Path path;
    private News4000Scale scale;
    private News4000Shadow shadow;

    public News4000ShadowView(Context context) {
        super(context);
        // Anti-aliasing, for smooth rounded edges.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = new Path();
        this.bounds = new RectF();
        // Lets onDraw run; a view flagged as not drawing skips it.
        setWillNotDraw(false);
        // Before this API level, blur mask filters are not rendered by hardware acceleration, so
        // the view draws in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        News4000Shadow shadow = this.shadow;
        if (shadow == null) {
            return;
        }
        News4000Scale scale = this.scale;
        if (scale == null) {
            return;
        }
        Paint paint = this.paint;
        Context context = getContext();
        // The colour is resolved on every draw, so it follows the current dark-mode state of the
        // context.
        paint.setColor(shadow.getColor().argb(News4000ViewsKt.news4000IsDarkMode(context)));
        // Bounds and path are rebuilt on each draw, so size changes are picked up without further
        // calls.
        this.bounds.set(0.0f, 0.0f, getWidth(), getHeight());
        this.path.reset();
        Path path = this.path;
        RectF rectF = this.bounds;
        float cornerRadiusPx = this.cornerRadiusPx;
        path.addRoundRect(rectF, cornerRadiusPx, cornerRadiusPx, Path.Direction.CW);
        int save = canvas.save();
        try {
            // The clip is applied before the translation, so it stays on the unshifted shape.
            // Example: with an offset of 0, 4 only a strip along the bottom edge, plus any blur
            // spread, remains visible.
            canvas.clipOutPath(this.path);
            canvas.translate((float) scale.px(shadow.getOffsetX()), (float) scale.px(shadow.getOffsetY()));
            canvas.drawPath(this.path, this.paint);
        } finally {
            // The clip and translation are undone even if drawing throws, so later drawing is not
            // affected.
            canvas.restoreToCount(save);
        }
    }

    @Override
    public void prepareForReuse() {
        super.prepareForReuse();
        // Scale and corner radius are kept, but onDraw returns early while the shadow is null.
        this.shadow = null;
    }

    public final void setShadow(News4000Shadow shadow, float cornerRadiusPx, News4000Scale scale) {
        this.shadow = shadow;
        this.cornerRadiusPx = cornerRadiusPx;
        this.scale = scale;
        float px = (float) scale.px(shadow.getRadius());
        // A radius of zero or less pixels clears the filter and draws a hard-edged shape;
        // BlurMaskFilter needs a positive radius.
        this.paint.setMaskFilter(px > 0.0f ? new BlurMaskFilter(px, BlurMaskFilter.Blur.NORMAL) : null);
        invalidate();
    }
}
