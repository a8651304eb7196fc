/*
 * Collects every image item from the display trees of positioned articles, in depth-first document
 * order. findImages takes each article's top display item and passes the list to the recursive
 * walker. The walker descends into Styling and HStack children and keeps Image nodes.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class FeedStylingControllerKt {
    /**
     * For example, [HStack[Image A, Styling[Text, Image B]], Video] gives [A, B].
     */
    private static final List<DisplayItem.Image> findDisplayItemImages(List<? extends DisplayItem> items) {
        ArrayList<DisplayItem.Image> images = new ArrayList<>();
        Iterator<? extends DisplayItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            DisplayItem item = iterator.next();

            List<DisplayItem.Image> children;
            if (item instanceof DisplayItem.Image) {
                children = CollectionsKt.listOf((DisplayItem.Image) item);
            } else if (item instanceof DisplayItem.Styling) {
                children = findDisplayItemImages(((DisplayItem.Styling) item).getChildren());
            } else if (item instanceof DisplayItem.HStack) {
                children = findDisplayItemImages(((DisplayItem.HStack) item).getChildren());
            } else {
                // Text, Rectangle, Spacer and Video add nothing. A display item subtype not listed
                // in this chain throws, so any new subtype must be added here.
                if (!(item instanceof DisplayItem.Text) && !(item instanceof DisplayItem.Rectangle) && !(item instanceof DisplayItem.Spacer) && !(item instanceof DisplayItem.Video)) {
                    throw new NoWhenBranchMatchedException();
                }
                children = CollectionsKt.emptyList();
            }

            CollectionsKt.addAll(images, children);
        }

        return images;
    }

    static final List<DisplayItem.Image> findImages(List<PositionedArticle> articles) {
        // One display item per article, in article order, so image order follows article order.
        ArrayList<DisplayItem> displayItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(articles, 10));
        Iterator<PositionedArticle> iterator = articles.iterator();

        while (iterator.hasNext()) {
            PositionedArticle article = iterator.next();
            displayItems.add(article.getPositionedItem().getDisplayItem());
        }

        return findDisplayItemImages(displayItems);
    }
}
