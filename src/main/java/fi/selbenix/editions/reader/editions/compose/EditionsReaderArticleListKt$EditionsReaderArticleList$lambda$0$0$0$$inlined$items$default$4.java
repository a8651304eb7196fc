package fi.selbenix.editions.reader.editions.compose;

import fi.selbenix.editions.reader.reflow.EditionsReflowArticleMeta;

import java.util.List;

import kotlin.jvm.functions.Function1;

import unnamed.el8;
import unnamed.jy5;
import unnamed.ls4;
import unnamed.mtc;
import unnamed.o82;
import unnamed.o87;
import unnamed.pd3;
import unnamed.q82;
import unnamed.rr4;
import unnamed.tu4;
import unnamed.wy1;

public final class EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$4 implements ls4 {
    final List $items$inlined;
    final Function1 $onSelectArticle$inlined;

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        invoke((jy5) obj, ((Number) obj2).intValue(), (q82) obj3, ((Number) obj4).intValue());
        return mtc.a;
    }

    public EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$4(List list, Function1 function1) {
        this.$items$inlined = list;
        this.$onSelectArticle$inlined = function1;
    }

    /**
     * Draws the row for one index followed by a divider. The items slot records 4 or 2, and the
     * index slot records 32 or 16.
     */
    public final void invoke(jy5 items, int index, q82 parent, int changed) {
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (((tu4) parent).g(items) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= ((tu4) parent).e(index) ? 32 : 16;
        }
        tu4 composer = (tu4) parent;
        // The mask 147 keeps the lowest bit plus three "unchanged" bits. The value 146 (2 + 16 +
        // 128) skips the item when nothing changed.
        if (!composer.O(dirty & 1, (dirty & 147) != 146)) {
            composer.R();
            return;
        }
        final EditionsReflowArticleMeta article = (EditionsReflowArticleMeta) this.$items$inlined.get(index);
        composer.W(848278918);
        // A new click handler is made only when the callback or the article differs from the one
        // it was cached with.
        boolean invalid = composer.g(this.$onSelectArticle$inlined) | composer.i(article);
        Object onClick = composer.L();
        if (invalid || onClick == o82.o) {
            onClick = new EditionsReaderArticleListKt$EditionsReaderArticleList$1$1$1$2$1$1(this.$onSelectArticle$inlined, article);
            composer.g0(onClick);
        }
        EditionsReaderArticleListKt.ArticleRow(article, (rr4) onClick, composer, EditionsReflowArticleMeta.$stable);
        // A divider follows every row, including the last one.
        pd3.a(el8.f(o87.a, 24.0f, 0.0f, 2), 0.0f, wy1.b(0.15f, wy1.e), composer, 390);
        composer.q(false);
    }
}
