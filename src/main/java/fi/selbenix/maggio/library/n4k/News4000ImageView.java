/*
 * ImageView that holds tap targets and the coroutine Job loading its image. prepareForReuse
 * cancels that job and clears the style, tap targets, drawable and tint.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import kotlinx.coroutines.Job;
import kotlin.collections.CollectionsKt;

/**
 * Image view of a News4000 layout; keeps the request that loads its image so that reuse can
 * release it.
 */
public final class News4000ImageView extends ImageView implements News4000TapTargetCarrying {
    private List<? extends News4000TapTarget> tapTargets;
    private Job request;

    public News4000ImageView(Context context) {
        super(context);

        context.getClass();

        this.tapTargets = CollectionsKt.emptyList();
    }

    public final Job getRequest() {
        return this.request;
    }

    @Override
    public List<News4000TapTarget> getTapTargets() {
        return (List<News4000TapTarget>)this.tapTargets;
    }

    public final void prepareForReuse() {
        News4000ViewsKt.resetNodeStyle(this);

        setTapTargets(CollectionsKt.emptyList());

        Job current = this.request;

        if (current != null) {
            // A null cause cancels with the default CancellationException; the field is cleared
            // right after, so a second reuse does not cancel the same job again.
            current.cancel((java.util.concurrent.CancellationException) null);
        }

        this.request = null;

        setImageDrawable(null);

        // The tint is cleared as well, since a tint set for one image would otherwise color the
        // next one.
        setImageTintList(null);
    }

    /**
     * Storing a new job does not cancel the one already held.
     */
    public final void setRequest(Job value) {
        this.request = value;
    }

    @Override
    public void setTapTargets(List<? extends News4000TapTarget> value) {
        value.getClass();

        this.tapTargets = value;
    }
}
