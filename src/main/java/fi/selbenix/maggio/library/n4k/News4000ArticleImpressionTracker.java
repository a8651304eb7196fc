/*
 * Reports each article the first time it is seen while the tracker itself is visible.
 * visibleArticlesChanged and setVisible both lead into reportNewArticles, which, only while
 * visible, takes the visible set minus the already reported set, records the visible set as
 * reported, and passes the newcomers to onAppearances sorted by original index.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.Comparator;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;

public final class News4000ArticleImpressionTracker {
    private boolean isVisible;
    private final Function1 onAppearances;
    private Set<News4000ArticleKey> reportedArticles;
    private Set<News4000ArticleKey> visibleArticles;

    public News4000ArticleImpressionTracker(Function1 onAppearances) {
        onAppearances.getClass();
        this.onAppearances = onAppearances;
        this.reportedArticles = this.visibleArticles = SetsKt.emptySet();
    }

    private final void reportNewArticles() {
        if (this.isVisible) {
            // Because the reported set is replaced rather than merged, an article that leaves the
            // visible set and later returns is reported again.
            Set newArticles = SetsKt.minus(this.visibleArticles, (Iterable) this.reportedArticles);
            this.reportedArticles = this.visibleArticles;
            if (!newArticles.isEmpty()) {
                // Report the new articles in their original order
                this.onAppearances.invoke(CollectionsKt.sortedWith((Iterable) newArticles, new Comparator() {
                    @Override
                    public int compare(Object t1, Object t2) {
                        return Integer.valueOf(((News4000ArticleKey) t1).getOriginalIndex())
                                .compareTo(((News4000ArticleKey) t2).getOriginalIndex());
                    }
                }));
            }
        }
    }

    public final boolean isVisible() {
        return this.isVisible;
    }

    /**
     * Only a change from hidden to visible triggers a report; hiding, or setting visible twice,
     * does not. Changes made while hidden sit in visibleArticles and are reported on the next such
     * change.
     */
    public final void setVisible(boolean isVisible) {
        boolean becameVisible;
        if (isVisible) {
            becameVisible = !this.isVisible;
        } else {
            becameVisible = false;
        }
        this.isVisible = isVisible;
        if (becameVisible) {
            reportNewArticles();
        }
    }

    public final void visibleArticlesChanged(Set<News4000ArticleKey> visibleArticles) {
        visibleArticles.getClass();
        this.visibleArticles = visibleArticles;
        reportNewArticles();
    }
}
