/*
 * Turns an edition model's spreads into an ordered list of content pages, and reaches the reader's
 * configuration and bookmarks gateway through the EditionsReader singleton. contentPages only
 * reads the model and its edition, and it builds a new list on each call. getBookmarksGateway
 * finds the gateway by reflection and returns null on any failure, so callers must handle a
 * missing gateway.
 */
package fi.selbenix.editions.reader.editions;

import fi.selbenix.editions.reader.EditionsReader;
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class EditionsReaderControllerKt {
    /**
     * Flattens the spreads into content pages in spread order. Cover and back give one page each,
     * a spread gives its left then right page, and an ad gives none. For example, cover, spread,
     * ad, back gives 4 pages. Any other spread type throws NoWhenBranchMatchedException.
     */
    static final List<Page> contentPages(EditionsReaderModel model) {
        Iterable spreads = model.getSpreads();
        ArrayList<Page> pages = new ArrayList<>();
        for (EditionsSpreadModel spreadModel : (Iterable<EditionsSpreadModel>) spreads) {
            List list;
            if (spreadModel instanceof EditionsSpreadModel.Cover) {
                list = CollectionsKt.listOf(model.getEdition().page((EditionsSpreadModel.Cover) spreadModel));
            } else if (spreadModel instanceof EditionsSpreadModel.Back) {
                list = CollectionsKt.listOf(model.getEdition().page((EditionsSpreadModel.Back) spreadModel));
            } else if (spreadModel instanceof EditionsSpreadModel.Spread) {
                Page[] spreadPages = new Page[2];
                LegacyEdition edition = model.getEdition();
                EditionsSpreadModel.Spread spread = (EditionsSpreadModel.Spread) spreadModel;
                spreadPages[0] = edition.leftPage(spread);
                // The left page is added before the right one, so a spread's two pages keep their
                // reading order in the flattened list.
                spreadPages[1] = model.getEdition().rightPage(spread);
                list = CollectionsKt.listOf(spreadPages);
            } else {
                if (!(spreadModel instanceof EditionsSpreadModel.Ad)) {
                    throw new NoWhenBranchMatchedException();
                }
                // Ads contribute no content pages.
                list = CollectionsKt.emptyList();
            }
            // Each spread's pages are appended in turn, so page order follows spread order. A
            // model with no spreads gives an empty list.
            CollectionsKt.addAll(pages, list);
        }
        return pages;
    }

    public static final EditionsReaderConfiguration getConfiguration() {
        return EditionsReader.getInstance().getEditionsReaderConfiguration();
    }

    public static final BookmarksGateway getBookmarksGateway() {
        try {
            // getDeclaredMethod finds only a method declared on EditionsReader itself.
            // setAccessible lets the call go through even when that method is not public.
            Method getter = EditionsReader.class.getDeclaredMethod("getBookmarksGateway", (Class[]) null);
            getter.setAccessible(true);
            Object gateway = getter.invoke(EditionsReader.getInstance(), (Object[]) null);
            if (gateway instanceof BookmarksGateway) {
                return (BookmarksGateway) gateway;
            }
        } catch (Exception ignored) {
        }
        // Reached when the lookup or the call throws, or when the result is null or not a
        // BookmarksGateway.
        return null;
    }
}
