/*
 * A container view that holds several alternative child views and shows one of them at a time.
 * configure adds each alternative's view as a child and records the store and scale;
 * refreshSelection then asks the store for the container's selected id, shows the matching view,
 * hides the rest, and resizes both that view and this container to the chosen alternative's scaled
 * height. prepareForReuse clears what configure set, and appliedAncestorDelta is an int stored for
 * callers and reset to zero by both.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

import kotlin.math.MathKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class News4000AlternativesView extends News4000ContainerView {
    private List<Alternative> alternatives = CollectionsKt.emptyList();
    private int appliedAncestorDelta;
    private String containerId;
    private News4000Scale scale;
    private News4000AlternativesStore store;

    /**
     * One selectable variant: its id as the store knows it, a height that refreshSelection
     * converts through News4000Scale.px, and the child view to show.
     */
    public static final class Alternative {
        private final double height;
        private final String id;
        private final View view;

        public Alternative(String id, double height, View view) {
            id.getClass();
            view.getClass();
            this.id = id;
            this.height = height;
            this.view = view;
        }

        public final double getHeight() {
            return this.height;
        }

        public final String getId() {
            return this.id;
        }

        public final View getView() {
            return this.view;
        }
    }

    public News4000AlternativesView(Context context) {
        super(context);
    }

    /**
     * Call before refreshSelection; until then scale is null and refreshSelection does nothing.
     * containerId may be null, in which case no selection is looked up and the first alternative
     * is shown. Views are appended to any existing children; configure removes none.
     */
    public final void configure(String containerId, List<Alternative> alternatives, News4000AlternativesStore store, News4000Scale scale) {
        alternatives.getClass();
        store.getClass();
        scale.getClass();
        this.containerId = containerId;
        this.alternatives = alternatives;
        this.store = store;
        this.scale = scale;
        this.appliedAncestorDelta = 0;
        Iterator<Alternative> it = alternatives.iterator();
        while (it.hasNext()) {
            addView(it.next().getView());
        }
    }

    public final int getAppliedAncestorDelta() {
        return this.appliedAncestorDelta;
    }

    @Override
    public void prepareForReuse() {
        super.prepareForReuse();
        this.containerId = null;
        this.alternatives = CollectionsKt.emptyList();
        this.store = null;
        this.scale = null;
        this.appliedAncestorDelta = 0;
    }

    /**
     * Picks the alternative whose id equals the store's selection; with no match or no selection
     * it uses the first alternative, and with an empty list it returns without touching any view.
     */
    public final void refreshSelection() {
        int visibility;
        News4000Scale scale = this.scale;
        if (scale != null) {
            String selectedId = null;
            News4000AlternativesStore store;
            String containerId = this.containerId;
            if (containerId != null && (store = this.store) != null) {
                selectedId = store.selection(containerId);
            }
            Alternative selected = null;
            for (Alternative alternative : this.alternatives) {
                if (Intrinsics.areEqual(alternative.getId(), selectedId)) {
                    selected = alternative;
                    break;
                }
            }
            // Fall back to the first alternative when nothing matching is selected
            if (selected == null) {
                selected = CollectionsKt.firstOrNull(this.alternatives);
                if (selected == null) {
                    return;
                }
            }
            for (Alternative alternative : this.alternatives) {
                View view = alternative.getView();
                if (alternative == selected) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                view.setVisibility(visibility);
            }
            // Resizing happens only when this view already carries News4000LayoutParams; otherwise
            // visibility changes but sizes stay as they were.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (!(layoutParams instanceof News4000LayoutParams)) {
                layoutParams = null;
            }
            News4000LayoutParams news4000LayoutParams = (News4000LayoutParams) layoutParams;
            if (news4000LayoutParams == null) {
                return;
            }
            // For example, a selected height of 120 with a scale whose px returns 360.4 gives 360
            // pixels; the child is placed at 0,0 inside this container, and the container keeps
            // its left, top and width but takes the same height.
            int height = MathKt.roundToInt(scale.px(selected.getHeight()));
            selected.getView().setLayoutParams(new News4000LayoutParams(0, 0, news4000LayoutParams.width, height));
            setLayoutParams(new News4000LayoutParams(news4000LayoutParams.getLeft(), news4000LayoutParams.getTop(), news4000LayoutParams.width, height));
        }
    }

    public final void setAppliedAncestorDelta(int appliedAncestorDelta) {
        this.appliedAncestorDelta = appliedAncestorDelta;
    }
}
