/*
 * A container that holds one child view per choice, in order, and shows only the first whose test
 * passes. configure adds the views and runs the first selection. refreshSelection can be called
 * again to recompute it against the membership store.
 */
package fi.selbenix.maggio.library.n4k;

import android.content.Context;
import android.view.View;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * A choices node: one child per choice, in order, the first whose test passes shown and the rest gone. A choice
 * without a test always passes.
 */
public final class News4000ChoicesView extends News4000ContainerView {

    /**
     * Null before configure and after reuse, and refreshSelection does nothing while it is null.
     */
    private News4000MembershipStore store;
    /**
     * Each pair is a nullable test and the view it guards.
     */
    private List<? extends Pair> choices;

    public News4000ChoicesView(Context context) {
        super(context);
        context.getClass();
        this.choices = CollectionsKt.emptyList();
    }

    public final void configure(List<? extends Pair> choices, News4000MembershipStore store) {
        choices.getClass();
        store.getClass();
        this.choices = choices;
        this.store = store;

        for (Pair choice : choices) {
            this.addView((View) choice.getSecond());
        }

        this.refreshSelection();
    }

    @Override
    public void prepareForReuse() {
        super.prepareForReuse();
        this.choices = CollectionsKt.emptyList();
        this.store = null;
    }

    public final void refreshSelection() {
        News4000MembershipStore store = this.store;
        if (store != null) {
            boolean matched = false;

            for (Pair choice : this.choices) {
                News4000Test test = (News4000Test) choice.getFirst();
                View view = (View) choice.getSecond();
                // Once a choice is selected, every later one is hidden. With tests failing,
                // passing and passing, only the second view is visible. A choice with a null test
                // is selected only if no earlier choice matched.
                boolean selected = !matched && (test == null || News4000MembershipStoreKt.passes(store, test));
                view.setVisibility(selected ? View.VISIBLE : View.GONE);
                if (!matched && selected) {
                    matched = true;
                }
            }

        }
    }
}
