package fi.selbenix.editions.reader.editions.compose;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Maps a list index to a content type by applying contentType to the item at that index. The
 * index must lie within the list held in items.
 */
public final class ArticleListItemContentTypes implements Function1 {
    final Function1 contentType;
    final List items;

    public final Object invoke(int i) {
        return this.contentType.invoke(this.items.get(i));
    }

    public ArticleListItemContentTypes(Function1 contentType, List items) {
        this.contentType = contentType;
        this.items = items;
    }

    @Override
    public Object invoke(Object obj) {
        return invoke(((Number) obj).intValue());
    }
}
