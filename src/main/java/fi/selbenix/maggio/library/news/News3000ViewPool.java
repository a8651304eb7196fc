/*
 * Recycles the views that make up news content so they can be reused instead of constructed again.
 * It keeps one last-in-first-out stack per view kind: each dequeue method pops the most recently
 * returned view or builds a new one when its stack is empty. returnViewHierarchy walks a finished
 * view tree, detaching each recognized view, resetting its look and pushing it back. Every stack
 * is capped at 20, so views returned past the cap are detached and dropped. Each dequeue and
 * return helper asserts the main thread, and the stacks are plain ArrayLists with no locking, so
 * the pool belongs to that thread.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewGroupKt;

import coil3.ImageLoader;

import fi.selbenix.common.Assertions;
import fi.selbenix.maggio.library.ads.BannerAdView;
import fi.selbenix.maggio.library.n3k.ViewExtensionsKt;
import fi.selbenix.rxjava.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class News3000ViewPool {

    // Maximum number of pooled views kept per view type
    private static final int GRADIENT_VIEWS_LIMIT = 20;
    private static final int IMAGE_VIEWS_LIMIT = 20;
    private static final int STYLE_VIEWS_LIMIT = 20;
    private static final int VIDEO_VIEWS_LIMIT = 20;
    private static final int WRAPPED_LABEL_LIMIT = 20;
    private static final int VIEWS_LIMIT = 20;

    private final Context context;
    /**
     * Only new NewsVideoView instances receive the image loader single; the other view kinds are
     * built from the context alone.
     */
    private final Single<ImageLoader> imageLoaderSingle;
    /**
     * Stacks of idle views ready for reuse; the element at getLastIndex is the top, so dequeueing
     * takes from the end and no elements shift.
     */
    private final List<GradientView> gradientViews;
    private final List<NewsImageView> imageViews;
    private final List<FrameLayout> views;
    private final List<PlainCardView> styleViews;
    private final List<NewsVideoView> videoViews;
    private final List<LabelWrapper> wrappedLabels;

    public News3000ViewPool(Context context, Single<ImageLoader> imageLoaderSingle) {
        this.context = context;
        this.imageLoaderSingle = imageLoaderSingle;
        this.gradientViews = new ArrayList<>();
        this.imageViews = new ArrayList<>();
        this.views = new ArrayList<>();
        this.styleViews = new ArrayList<>();
        this.videoViews = new ArrayList<>();
        this.wrappedLabels = new ArrayList<>();
    }

    /**
     * The view is detached before the cap check so it can be attached elsewhere later; with 20
     * already pooled it is then discarded, e.g. a 21st returned gradient view is dropped rather
     * than kept.
     */
    private final void returnGradientView(GradientView gradientView) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(gradientView);
        if (gradientViews.size() >= GRADIENT_VIEWS_LIMIT) {
            return;
        }
        gradientViews.add(gradientView);
    }

    private final void returnImageView(NewsImageView imageView) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(imageView);
        // Cancelled before the cap check, so an image view is cancelled whether it is pooled or
        // dropped; only pooled ones get their drawable and background cleared.
        imageView.cancel();
        if (imageViews.size() >= IMAGE_VIEWS_LIMIT) {
            return;
        }

        imageView.getImageView().setImageDrawable(null);
        imageView.getImageView().setBackgroundColor(Color.TRANSPARENT);
        imageViews.add(imageView);
    }

    private final void returnStyleView(PlainCardView styleView) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(styleView);
        if (styleViews.size() >= STYLE_VIEWS_LIMIT) {
            return;
        }

        // Resets every styling property a caller can set, so a reused card starts plain; a null
        // border color and width turn off the border drawing in onDraw.
        styleView.setCardBackgroundColor(Color.TRANSPARENT);
        styleView.setRadius(0);
        styleView.setBorderColor(null);
        styleView.setBorderWidth(null);
        styleViews.add(styleView);
    }

    private final void returnVideoView(NewsVideoView videoView) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(videoView);
        // Cancelled whether kept or dropped; recycle runs only on views that go back into the
        // pool.
        videoView.cancel();
        if (videoViews.size() >= VIDEO_VIEWS_LIMIT) {
            return;
        }

        videoView.recycle();
        videoViews.add(videoView);
    }

    private final void returnView(FrameLayout view) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(view);
        if (views.size() >= VIEWS_LIMIT) {
            return;
        }

        // Only the background is reset; any other state set on the layout carries over to its next
        // user.
        view.setBackgroundColor(Color.TRANSPARENT);
        views.add(view);
    }

    private final void returnWrappedLabel(LabelWrapper wrappedLabel) {
        Assertions.assertMainThread();
        ViewExtensionsKt.removeFromParent(wrappedLabel);
        if (wrappedLabels.size() >= WRAPPED_LABEL_LIMIT) {
            return;
        }

        // Clears the text and background so a reused label shows nothing from its previous use.
        wrappedLabel.getLabel().setText(null);
        wrappedLabel.setBackgroundColor(Color.TRANSPARENT);
        wrappedLabels.add(wrappedLabel);
    }

    /**
     * Pops the most recently returned gradient view, or creates one when the stack is empty; every
     * dequeue method below follows the same pattern.
     */
    public final GradientView dequeueGradientView() {
        Assertions.assertMainThread();
        if (gradientViews.isEmpty()) {
            return new GradientView(context);
        }
        return gradientViews.remove(CollectionsKt.getLastIndex(gradientViews));
    }

    public final NewsImageView dequeueImageView() {
        Assertions.assertMainThread();
        if (imageViews.isEmpty()) {
            return new NewsImageView(context);
        }
        return imageViews.remove(CollectionsKt.getLastIndex(imageViews));
    }

    public final LabelWrapper dequeueLabelWrapper() {
        Assertions.assertMainThread();
        if (wrappedLabels.isEmpty()) {
            return new LabelWrapper(context);
        }
        return wrappedLabels.remove(CollectionsKt.getLastIndex(wrappedLabels));
    }

    public final PlainCardView dequeueStyleView() {
        Assertions.assertMainThread();
        if (styleViews.isEmpty()) {
            return new PlainCardView(context);
        }
        return styleViews.remove(CollectionsKt.getLastIndex(styleViews));
    }

    public final NewsVideoView dequeueVideoView() {
        Assertions.assertMainThread();
        if (videoViews.isEmpty()) {
            return new NewsVideoView(context, imageLoaderSingle);
        }
        return videoViews.remove(CollectionsKt.getLastIndex(videoViews));
    }

    /**
     * Fresh views are PlainFrameLayout so returnViewHierarchy recognizes them later; a FrameLayout
     * of any other class is never pooled through the hierarchy walk.
     */
    public final FrameLayout dequeueView() {
        Assertions.assertMainThread();
        if (views.isEmpty()) {
            return new PlainFrameLayout(context);
        }
        return views.remove(CollectionsKt.getLastIndex(views));
    }

    /**
     * Recursively returns a whole view tree: the two container kinds return their children first
     * and then themselves, and leaf kinds are returned directly. BannerAdView subtrees are left
     * untouched, and views of any other type are neither detached nor pooled.
     */
    public final void returnViewHierarchy(View view) {
        if (!(view instanceof BannerAdView)) {
            List children = CollectionsKt.emptyList();
            if (view instanceof GradientView) {
                returnGradientView((GradientView) view);
            } else if (view instanceof NewsImageView) {
                returnImageView((NewsImageView) view);
            } else if (view instanceof LabelWrapper) {
                returnWrappedLabel((LabelWrapper) view);
            } else if (view instanceof PlainCardView) {
                // Snapshot the children first, then return them before the container itself
                ViewGroup group = (ViewGroup) view;
                // The children are copied out because returning each child detaches it from this
                // group, which would change the group while it is being iterated.
                Iterator iterator = ViewGroupKt.iterator(group);
                if (iterator.hasNext()) {
                    Object first = iterator.next();
                    if (!iterator.hasNext()) {
                        children = CollectionsKt.listOf(first);
                    } else {
                        ArrayList list = new ArrayList();
                        list.add(first);
                        while (iterator.hasNext()) {
                            list.add(iterator.next());
                        }
                        children = list;
                    }
                }
                for (Object child : children) {
                    returnViewHierarchy((View) child);
                }
                // The card is returned only after all of its children, so it goes to the pool
                // without any recognized child still attached.
                returnStyleView((PlainCardView) view);
            } else if (view instanceof PlainFrameLayout) {
                ViewGroup group = (ViewGroup) view;
                Iterator iterator = ViewGroupKt.iterator(group);
                if (iterator.hasNext()) {
                    Object first = iterator.next();
                    if (!iterator.hasNext()) {
                        children = CollectionsKt.listOf(first);
                    } else {
                        ArrayList list = new ArrayList();
                        list.add(first);
                        while (iterator.hasNext()) {
                            list.add(iterator.next());
                        }
                        children = list;
                    }
                }
                for (Object child : children) {
                    returnViewHierarchy((View) child);
                }
                // As with the card above, the layout is pooled only after its children have been
                // handled.
                returnView((FrameLayout) view);
            } else if (view instanceof NewsVideoView) {
                returnVideoView((NewsVideoView) view);
            }
        }
    }
}
