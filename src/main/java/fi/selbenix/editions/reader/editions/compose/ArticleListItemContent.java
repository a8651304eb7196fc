/*
 * Renders one item of the lazy article list. It looks up the article at the given index, builds or
 * reuses a remembered click handler for it, and draws the article row followed by a faint white
 * divider. The untyped invoke unpacks its arguments into the typed one, which does the work.
 */
package fi.selbenix.editions.reader.editions.compose;

import fi.selbenix.editions.reader.reflow.EditionsReflowArticleMeta;

import java.util.List;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class ArticleListItemContent implements Function4 {
    final List items;
    final Function1 onSelectArticle;

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public ArticleListItemContent(List items, Function1 onSelectArticle) {
        this.items = items;
        this.onSelectArticle = onSelectArticle;
    }

    public final void invoke(LazyItemScope items, int index, Composer parent, int changed) {
        int dirty;
        // When the caller has not already classified the scope argument, the composer is asked,
        // giving 4 for changed or 2 for unchanged in the scope's slot. The index slot below uses
        // 32 and 16 the same way.
        if ((changed & 6) == 0) {
            dirty = (parent.changed(items) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= parent.changed(index) ? 32 : 16;
        }
        Composer composer = parent;
        // Under mask 147, the value 146 means every tracked slot is marked unchanged and the force
        // bit is clear. Only then is the item skipped.
        if (!composer.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            composer.skipToGroupEnd();
            return;
        }
        // The lazy column is sized from this same list, so the index it passes is in range.
        final EditionsReflowArticleMeta article = (EditionsReflowArticleMeta) this.items.get(index);
        composer.startReplaceGroup(848278918);
        // The handler is rebuilt when the selection callback or the article instance changed, or
        // when nothing is remembered yet. Otherwise the same ArticleRowClick is passed, so the row
        // sees an unchanged onSelect.
        boolean invalid = composer.changed(this.onSelectArticle) | composer.changedInstance(article);
        Object onClick = composer.rememberedValue();
        if (invalid || onClick == Composer.Companion.getEmpty()) {
            onClick = new ArticleRowClick(this.onSelectArticle, article);
            composer.updateRememberedValue(onClick);
        }
        EditionsReaderArticleListKt.ArticleRow(article, (Function0) onClick, composer, 0);
        ComposeFromJava.divider(ComposeFromJava.padding(Modifier.Companion, 24.0f, 0.0f), ComposeFromJava.withAlpha(ColorKt.Color(0xFFFFFFFF), 0.15f), composer, 0);
        composer.endReplaceGroup();
    }
}
