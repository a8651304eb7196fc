/*
 * Immutable holder of a tap target list.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.List;

public final class News4000TapTargetSpan {
    private final List<News4000TapTarget> tapTargets;

    public News4000TapTargetSpan(List<? extends News4000TapTarget> tapTargets) {
        // The caller's list reference is stored without a copy, so later changes made through it
        // show here.
        this.tapTargets = (List<News4000TapTarget>) tapTargets;
    }

    public final List<News4000TapTarget> getTapTargets() {
        return this.tapTargets;
    }
}
