package fi.selbenix.editions.reader.editions.compose;

import kotlin.jvm.functions.Function1;

/**
 * Returns null for every item, so all rows share one content type.
 */
public final class EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$1 implements Function1 {
    public static final EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$1 INSTANCE = new EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$1();

    @Override
    public final Void invoke(Object obj) {
        return null;
    }
}
