/*
 * Singleton NewsItem placeholder whose getItemType always throws UnsupportedOperationException, so
 * item-type code must not receive it.
 */
package fi.selbenix.maggio.library.news;

public final class UnparsableNewsItem implements NewsItem {
    public static final UnparsableNewsItem INSTANCE = new UnparsableNewsItem();

    private UnparsableNewsItem() {
    }

    @Override
    public NewsItem.NewsItemType getItemType() {
        throw new UnsupportedOperationException("UnparsableNewsItem has no item type");
    }
}
