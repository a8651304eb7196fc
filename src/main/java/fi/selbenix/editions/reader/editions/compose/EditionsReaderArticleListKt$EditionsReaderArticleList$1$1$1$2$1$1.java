package fi.selbenix.editions.reader.editions.compose;

import fi.selbenix.editions.reader.reflow.EditionsReflowArticleMeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Click handler for one row, which holds the article and the callback it was created with.
 */
final class EditionsReaderArticleListKt$EditionsReaderArticleList$1$1$1$2$1$1 implements Function0 {
    final EditionsReflowArticleMeta $article;
    final Function1 $onSelectArticle;

    @Override
    public Object invoke() {
        performClick();
        return Unit.INSTANCE;
    }

    public EditionsReaderArticleListKt$EditionsReaderArticleList$1$1$1$2$1$1(Function1 function1, EditionsReflowArticleMeta editionsReflowArticleMeta) {
        this.$onSelectArticle = function1;
        this.$article = editionsReflowArticleMeta;
    }

    /**
     * The callback receives the article id, not the article object.
     */
    public final void performClick() {
        this.$onSelectArticle.invoke(this.$article.getId());
    }
}
