/*
 * Click handler for one article row. Invoking it calls the stored selection callback with that
 * article's id and returns Unit.
 */
package fi.selbenix.editions.reader.editions.compose;

import fi.selbenix.editions.reader.reflow.EditionsReflowArticleMeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class ArticleRowClick implements Function0 {
    final EditionsReflowArticleMeta article;
    final Function1 onSelectArticle;

    @Override
    public Object invoke() {
        performClick();
        return Unit.INSTANCE;
    }

    public ArticleRowClick(Function1 onSelectArticle, EditionsReflowArticleMeta article) {
        this.onSelectArticle = onSelectArticle;
        this.article = article;
    }

    public final void performClick() {
        // The id is read from the stored article at click time.
        this.onSelectArticle.invoke(this.article.getId());
    }
}
