/*
 * Finds which articles are on screen in two steps. news4000ArticleRefs walks a News4000View tree
 * once, recording every article tap target with its frame, its carousel frame and its alternative.
 * news4000AddVisibleArticles later filters those refs by the current alternative selections and
 * carousel scroll offset, moves each frame by origin, and adds the keys of those overlapping
 * visibleRect to a caller-supplied set. intersects and intersection use strict comparisons, so
 * rectangles that only share an edge do not overlap.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class News4000ArticleRefsKt {
    /**
     * For example, (0,0,10,10) and (5,5,10,10) give x and y of 5 and width min(10,15)-5 = 5,
     * height 5, so (5,5,5,5).
     */
    private static final News4000Rect intersection(News4000Rect rect, News4000Rect other) {
        if (!intersects(rect, other)) {
            return null;
        }
        double x = Math.max(rect.getX(), other.getX());
        double y = Math.max(rect.getY(), other.getY());
        return new News4000Rect(x, y, Math.min(rect.getX() + rect.getWidth(), other.getX() + other.getWidth()) - x, Math.min(rect.getY() + rect.getHeight(), other.getY() + other.getHeight()) - y);
    }

    /**
     * Strict comparisons mean touching edges do not count: (0,0,10,10) and (10,0,5,5) do not
     * intersect.
     */
    private static final boolean intersects(News4000Rect rect, News4000Rect other) {
        return rect.getX() < other.getX() + other.getWidth() && other.getX() < rect.getX() + rect.getWidth() && rect.getY() < other.getY() + other.getHeight() && other.getY() < rect.getY() + rect.getHeight();
    }

    /**
     * Adds to visibleArticles rather than replacing it, so earlier entries stay and repeated keys
     * collapse in the set. selectionFor maps a container id to its selected alternative id or to
     * null.
     */
    public static final void news4000AddVisibleArticles(List<News4000ArticleRef> refs, News4000Rect origin, double carouselOffsetX, News4000Rect visibleRect, Function1 selectionFor, Set<News4000ArticleKey> visibleArticles) {
        News4000Rect offsetFrame;
        refs.getClass();
        origin.getClass();
        visibleRect.getClass();
        selectionFor.getClass();
        visibleArticles.getClass();
        for (News4000ArticleRef ref : refs) {
            News4000ArticleRef.Alternative alternative = ref.getAlternative();
            // Skip articles inside alternatives that are not currently shown
            if (alternative != null) {
                String selection = (String) selectionFor.invoke(alternative.getContainerId());
                // With a selection only the matching alternative counts; with none only the
                // default, first alternative counts.
                if (selection != null) {
                    if (!selection.equals(alternative.getId())) {
                        continue;
                    }
                } else if (!alternative.isDefault()) {
                    continue;
                }
            }
            News4000Rect frame = ref.getFrame();
            News4000Rect carouselFrame = ref.getCarouselFrame();
            if (carouselFrame != null) {
                // A carousel article's frame is relative to the carousel, so it is moved to the
                // carousel's position minus the scroll offset and clipped to the carousel frame.
                // For example, frame x 300, carousel x 20 and offset 250 give 300 + 20 - 250 = 70;
                // a frame scrolled wholly outside yields null and is skipped.
                frame = intersection(offset(ref.getFrame(), carouselFrame.getX() - carouselOffsetX, carouselFrame.getY()), carouselFrame);
            }
            // The surviving frame is moved by origin before being compared with visibleRect.
            if (frame == null || (offsetFrame = offset(frame, origin.getX(), origin.getY())) == null) {
                continue;
            }
            if (intersects(offsetFrame, visibleRect)) {
                visibleArticles.add(ref.getArticle());
            }
        }
    }

    /**
     * Starts the walk at 0,0 with no carousel and no alternative, so root-level frames are
     * relative to the root view.
     */
    public static final List<News4000ArticleRef> news4000ArticleRefs(News4000View view) {
        view.getClass();
        ArrayList<News4000ArticleRef> refs = new ArrayList<>();
        collectArticleRefs(refs, view, 0.0d, 0.0d, null, null);
        return refs;
    }

    /**
     * x and y are this view's position summed from its ancestors' frames; the view's own frame
     * supplies only width and height.
     */
    private static final void collectArticleRefs(List<News4000ArticleRef> refs, News4000View view, double x, double y, News4000Rect carouselFrame, News4000ArticleRef.Alternative alternative) {
        News4000Rect frame = new News4000Rect(x, y, view.getFrame().getWidth(), view.getFrame().getHeight());
        // Every article tap target of a view shares the view's frame; other tap target kinds are
        // ignored.
        ArrayList<News4000TapTarget.Article> articles = new ArrayList<>();
        for (Object tapTarget : view.getTapTargets()) {
            if (tapTarget instanceof News4000TapTarget.Article) {
                articles.add((News4000TapTarget.Article) tapTarget);
            }
        }
        for (News4000TapTarget.Article article : articles) {
            refs.add(new News4000ArticleRef(new News4000ArticleKey(article.getPublisherId(), article.getOriginalIndex()), frame, carouselFrame, alternative));
        }
        double childX;
        double childY;
        News4000Rect childCarouselFrame;
        // A horizontally scrolling view outside any carousel becomes the carousel frame of its subviews
        if (view.getHorizontalScrollEnabled() && carouselFrame == null) {
            // Subviews of the carousel get positions relative to it, starting again from 0,0. A
            // scrolling view already inside a carousel is treated as ordinary, so nested ones all
            // report against the outermost carousel.
            childX = 0.0d;
            childY = 0.0d;
            childCarouselFrame = frame;
        } else {
            childX = x;
            childY = y;
            childCarouselFrame = carouselFrame;
        }
        for (News4000View subview : view.getSubviews()) {
            collectArticleRefs(refs, subview, subview.getFrame().getX() + childX, subview.getFrame().getY() + childY, childCarouselFrame, alternative);
        }
        News4000Content content = view.getContent();
        String id = view.getId();
        // Alternatives are walked at this view's own x, y and carousel frame, each tagged with
        // this view's id; the first in list order is marked default. A view with alternatives but
        // no id contributes none of their articles.
        if (content instanceof News4000Content.Alternatives) {
            if (id != null) {
                Iterator<News4000Alternative> it = ((News4000Content.Alternatives) content).getAlternatives().iterator();
                int index = 0;
                while (it.hasNext()) {
                    News4000Alternative next = it.next();
                    int nextIndex = index + 1;
                    collectArticleRefs(refs, next.getView(), x, y, carouselFrame, new News4000ArticleRef.Alternative(id, next.getId(), index == 0));
                    index = nextIndex;
                }
            }
        }
    }

    private static final News4000Rect offset(News4000Rect rect, double dx, double dy) {
        return new News4000Rect(rect.getX() + dx, rect.getY() + dy, rect.getWidth(), rect.getHeight());
    }
}
