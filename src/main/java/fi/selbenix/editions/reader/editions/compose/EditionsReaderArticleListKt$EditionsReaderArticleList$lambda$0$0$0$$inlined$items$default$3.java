package fi.selbenix.editions.reader.editions.compose;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Maps a list index to a content type by applying $contentType to the item at that index. The
 * index must lie within the list held in $items$inlined.
 */
public final class EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$3 implements Function1 {
    final Function1 $contentType;
    final List $items$inlined;

    public final Object invoke(int i) {
        return this.$contentType.invoke(this.$items$inlined.get(i));
    }

    public EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$3(Function1 function1, List list) {
        this.$contentType = function1;
        this.$items$inlined = list;
    }

    @Override
    public Object invoke(Object obj) {
        return invoke(((Number) obj).intValue());
    }
}
