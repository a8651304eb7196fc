package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import unnamed.mo5;
import unnamed.px3;

/**
 * Image view of a News4000 layout; keeps the request that loads its image so that reuse can
 * release it.
 */
public final class News4000ImageView extends ImageView implements News4000TapTargetCarrying {
    private List<? extends News4000TapTarget> tapTargets;
    private mo5 request;

    public News4000ImageView(Context context) {
        super(context);

        context.getClass();

        this.tapTargets = px3.o;
    }

    public final mo5 getRequest() {
        return this.request;
    }

    @Override
    public List<News4000TapTarget> getTapTargets() {
        return (List<News4000TapTarget>)this.tapTargets;
    }

    public final void prepareForReuse() {
        News4000ViewsKt.resetNodeStyle(this);

        setTapTargets(px3.o);

        mo5 current = this.request;

        // The previous node's request is released, then dropped, before the image is cleared.
        if (current != null) {
            current.e(null);
        }

        this.request = null;

        setImageDrawable(null);

        // The tint is cleared too, so the next image is not tinted with the previous node's tint.
        setImageTintList(null);
    }

    public final void setRequest(mo5 value) {
        this.request = value;
    }

    @Override
    public void setTapTargets(List<? extends News4000TapTarget> value) {
        value.getClass();

        this.tapTargets = value;
    }
}
