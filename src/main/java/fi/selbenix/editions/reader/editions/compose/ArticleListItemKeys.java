package fi.selbenix.editions.reader.editions.compose;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Maps a list index to an item key by applying key to the item at that index. The index must lie
 * within the list held in items.
 */
public final class ArticleListItemKeys implements Function1 {
    final Function1 key;
    final List items;

    public final Object invoke(int i) {
        return this.key.invoke(this.items.get(i));
    }

    public ArticleListItemKeys(Function1 key, List items) {
        this.key = key;
        this.items = items;
    }

    @Override
    public Object invoke(Object obj) {
        return invoke(((Number) obj).intValue());
    }
}
