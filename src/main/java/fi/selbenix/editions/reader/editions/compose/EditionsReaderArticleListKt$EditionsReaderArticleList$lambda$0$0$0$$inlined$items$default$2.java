package fi.selbenix.editions.reader.editions.compose;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Maps a list index to an item key by applying $key to the item at that index. The index must lie
 * within the list held in $items$inlined.
 */
public final class EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$2 implements Function1 {
    final Function1 $key;
    final List $items$inlined;

    public final Object invoke(int i) {
        return this.$key.invoke(this.$items$inlined.get(i));
    }

    public EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$2(Function1 function1, List list) {
        this.$key = function1;
        this.$items$inlined = list;
    }

    @Override
    public Object invoke(Object obj) {
        return invoke(((Number) obj).intValue());
    }
}
