package fi.selbenix.editions.reader.editions.compose;

import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.platform.a;

import fi.selbenix.editions.R;
import fi.selbenix.editions.reader.reflow.EditionsReflowArticleMeta;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import unnamed.a16;
import unnamed.a82;
import unnamed.b82;
import unnamed.bn4;
import unnamed.br6;
import unnamed.c1d;
import unnamed.c26;
import unnamed.c82;
import unnamed.c95;
import unnamed.cq8;
import unnamed.cqc;
import unnamed.crb;
import unnamed.d82;
import unnamed.dfc;
import unnamed.e26;
import unnamed.e82;
import unnamed.ee1;
import unnamed.el8;
import unnamed.ey5;
import unnamed.ez1;
import unnamed.fq8;
import unnamed.g3a;
import unnamed.g52;
import unnamed.gq8;
import unnamed.hl8;
import unnamed.i3a;
import unnamed.iu0;
import unnamed.iy5;
import unnamed.jb5;
import unnamed.ju0;
import unnamed.kzb;
import unnamed.lb5;
import unnamed.lqb;
import unnamed.lzc;
import unnamed.md1;
import unnamed.mtc;
import unnamed.my1;
import unnamed.nq8;
import unnamed.o82;
import unnamed.o87;
import unnamed.oo0;
import unnamed.q50;
import unnamed.q82;
import unnamed.qt5;
import unnamed.r16;
import unnamed.r87;
import unnamed.rh;
import unnamed.rr4;
import unnamed.tja;
import unnamed.tp3;
import unnamed.tu4;
import unnamed.v02;
import unnamed.vp9;
import unnamed.vq;
import unnamed.wy1;
import unnamed.x02;
import unnamed.xcc;
import unnamed.yr6;
import unnamed.yr8;
import unnamed.z06;
import unnamed.z72;
import unnamed.z9c;

public final class EditionsReaderArticleListKt {
    /**
     * One colour shared by the pages line, the arrow icon and the empty-list message.
     */
    private static final long SECONDARY_TEXT = ez1.d(2582375413L);

    /**
     * Draws one tappable row: the title, the pages line below it, a spacer and a trailing arrow.
     */
    static final void ArticleRow(EditionsReflowArticleMeta article, rr4 onSelect, q82 parent, int changed) {
        int dirty = changed;
        tu4 composer = (tu4) parent;
        composer.Y(-1214280079);
        // Each parameter owns a three-bit slot in the flags, and article's slot is 0x6 plus 0x8.
        // When the caller left the slot unset, 4 records a change and 2 records none. Bit 8
        // selects which composer check is used.
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composer.g(article) : composer.i(article)) ? 4 : 2) | changed;
        }
        // onSelect uses the next slot: 32 means changed and 16 means unchanged.
        if ((changed & 0x30) == 0) {
            dirty |= composer.i(onSelect) ? 32 : 16;
        }
        // The mask 0x13 keeps the lowest bit and both "unchanged" bits. The value 18 (2 + 16)
        // means both arguments are unchanged and nothing forces a run, so the body is skipped.
        if (composer.O(dirty & 1, (dirty & 0x13) != 18)) {
            r87 rowModifier = a.a(el8.e(androidx.compose.foundation.b.b(androidx.compose.foundation.layout.b.a, false, null,
                    null, onSelect, 15), 24.0F, 20.0F), "reader.article." + article.getId());
            iu0 verticalAlignment = rh.k;
            i3a rowMeasurePolicy = g3a.a(q50.a, verticalAlignment, composer, 48);
            int rowKeyHash = Long.hashCode(composer.T);
            yr8 rowLocalMap = composer.m();
            r87 rowMaterialized = tja.d(composer, rowModifier);
            e82.b.getClass();
            composer.a0();
            boolean inserting = composer.S;
            vq constructor = LayoutNode.f0;
            if (inserting) {
                composer.l(constructor);
            } else {
                composer.j0();
            }
            b82 setMeasurePolicy = d82.e;
            br6.f(composer, setMeasurePolicy, rowMeasurePolicy);
            a82 setLocalMap = d82.d;
            br6.f(composer, setLocalMap, rowLocalMap);
            Integer rowKey = rowKeyHash;
            c82 setKeyHash = d82.f;
            br6.f(composer, setKeyHash, rowKey);
            br6.d(composer);
            z72 setModifier = d82.c;
            br6.f(composer, setModifier, rowMaterialized);
            // The weight of 1.0 lets the text column take the width left over after the spacer and
            // the arrow.
            ey5 columnWeight = new ey5(1.0F);
            x02 columnMeasurePolicy = v02.a(composer);
            int columnKeyHash = Long.hashCode(composer.T);
            yr8 columnLocalMap = composer.m();
            r87 columnMaterialized = tja.d(composer, columnWeight);
            composer.a0();
            if (composer.S) {
                composer.l(constructor);
            } else {
                composer.j0();
            }
            br6.f(composer, setMeasurePolicy, columnMeasurePolicy);
            br6.f(composer, setLocalMap, columnLocalMap);
            br6.f(composer, setKeyHash, columnKeyHash);
            br6.d(composer);
            br6.f(composer, setModifier, columnMaterialized);
            composer.W(-1131605645);
            String title = article.getTitle();
            // An empty title shows the localized untitled string instead of a blank line.
            String displayTitle = title.length() == 0 ? kzb.b(R.string.reader_article_untitled, composer) : title;
            composer.q(false);
            xcc.b(displayTitle, null, wy1.e, dfc.d(17), bn4.s, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597824,
                    0, 262058);
            o87 modifierCompanion = o87.a;
            crb.a(composer, androidx.compose.foundation.layout.b.c(modifierCompanion, 8.0F));
            String pagesText = my1.S(article.getPages(), " \u00b7 ", null, null, null, 62);
            long secondaryColor = SECONDARY_TEXT;
            xcc.b(pagesText, null, secondaryColor, dfc.d(12), null, null, 0L, null, 0L, 0, false, 0, 0, null, composer,
                    24960, 0, 262122);
            composer.q(true);
            crb.a(composer, androidx.compose.foundation.layout.b.j(modifierCompanion, 16.0F));
            // The trailing arrow icon is built once and cached.
            lb5 arrowIcon = qt5.a;
            // qt5.a is a static field, so the first row that gets here builds the icon and every
            // later row reuses it.
            if (arrowIcon == null) {
                jb5 builder = new jb5("AutoMirrored.Filled.KeyboardArrowRight", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, true,
                        96);
                int fillType = c1d.a;
                lqb fill = new lqb(wy1.b);
                ArrayList path = new ArrayList<>(32);
                // All path coordinates lie inside the 24 by 24 size given to the builder.
                path.add(new gq8(8.59F, 16.59F));
                path.add(new fq8(13.17F, 12.0F));
                path.add(new fq8(8.59F, 7.41F));
                path.add(new fq8(10.0F, 6.0F));
                path.add(new nq8(6.0F, 6.0F));
                path.add(new nq8(-6.0F, 6.0F));
                path.add(new nq8(-1.41F, -1.41F));
                path.add(cq8.c);
                jb5.a(builder, path, fill);
                arrowIcon = builder.b();
                qt5.a = arrowIcon;
            }
            c95.a(arrowIcon, null, secondaryColor, composer, 3120, 4);
            composer.q(true);
        } else {
            composer.R();
        }
        vp9 scope = composer.s();
        if (scope != null) {
            // Registers a restart that re-enters ArticleRow with the same arguments and the lowest
            // flag bit set.
            scope.d = (given0, given1) -> ArticleRow$lambda$1(article, onSelect, changed, (q82) given0, (Integer) given1);
        }
    }

    private static final mtc ArticleRow$lambda$1(EditionsReflowArticleMeta $article, rr4 $onSelect, int $changed, q82 p,
            int force) {
        ArticleRow($article, $onSelect, p, cqc.l($changed | 1));
        return mtc.a;
    }

    /**
     * Shows the articles in a lazy column inside a box, with a centred message on top when the
     * list is empty. defaultParameterBits marks modifier (4), listState (8) and contentPadding
     * (0x10) as left to their defaults.
     */
    public static final void EditionsReaderArticleList(List<EditionsReflowArticleMeta> articles, Function1 onSelectArticle,
            r87 modifier, c26 listState, hl8 contentPadding, q82 parent, int changed, int defaultParameterBits) {
        int dirty = changed;
        tu4 composer = (tu4) parent;
        composer.Y(-710772018);
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composer.g(articles) : composer.i(articles)) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.i(onSelectArticle) ? 32 : 16;
        }
        int modifierDefault = defaultParameterBits & 4;
        r87 actualModifier;
        if (modifierDefault != 0) {
            // A defaulted modifier is marked with the whole slot (0x180), so it is never compared.
            dirty |= 0x180;
            actualModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            actualModifier = modifier;
            dirty |= composer.g(modifier) ? 256 : 128;
        } else {
            actualModifier = modifier;
        }
        if ((changed & 0xc00) == 0) {
            // A defaulted listState records 1024, meaning unchanged, because its real value is
            // created below.
            dirty |= (defaultParameterBits & 8) == 0 && composer.g(listState) ? 2048 : 1024;
        }
        int paddingDefault = defaultParameterBits & 0x10;
        hl8 actualPadding;
        if (paddingDefault != 0) {
            dirty |= 0x6000;
            actualPadding = contentPadding;
        } else if ((changed & 0x6000) == 0) {
            actualPadding = contentPadding;
            dirty |= composer.g(contentPadding) ? 16384 : 8192;
        } else {
            actualPadding = contentPadding;
        }
        c26 actualListState;
        // The mask 0x2493 keeps the lowest bit and the five "unchanged" bits. The value 9362 is 2
        // + 16 + 128 + 1024 + 8192, so the body is skipped only when all five arguments are
        // unchanged.
        if (composer.O(dirty & 1, (dirty & 0x2493) != 9362)) {
            composer.T();
            r87 modifierCompanion = o87.a;
            // With the lowest flag bit set and composer.y() false, defaults are not resolved again
            // and the passed values are used as given.
            if ((changed & 1) != 0 && !composer.y()) {
                composer.R();
                dirty = (defaultParameterBits & 8) != 0 ? dirty & ~0x1c00 : dirty;
                actualListState = listState;
            } else {
                if (modifierDefault != 0) {
                    actualModifier = modifierCompanion;
                }
                if ((defaultParameterBits & 8) != 0) {
                    // A list state is created here only when the caller relied on the default. Its
                    // slot bits are then cleared because the caller never supplied it.
                    actualListState = e26.a(composer);
                    dirty &= ~0x1c00;
                } else {
                    actualListState = listState;
                }
                if (paddingDefault != 0) {
                    actualPadding = el8.b(3);
                }
            }
            composer.r();
            r87 boxModifier = oo0.b(actualModifier, wy1.b, lzc.a);
            yr6 boxMeasurePolicy = md1.c(rh.a, false);
            int compositeKeyHash = Long.hashCode(composer.T);
            yr8 localMap = composer.m();
            r87 materialized = tja.d(composer, boxModifier);
            e82.b.getClass();
            composer.a0();
            if (composer.S) {
                composer.l(LayoutNode.f0);
            } else {
                composer.j0();
            }
            br6.f(composer, d82.e, boxMeasurePolicy);
            br6.f(composer, d82.d, localMap);
            Integer boxKey = compositeKeyHash;
            br6.f(composer, d82.f, boxKey);
            br6.d(composer);
            br6.f(composer, d82.c, materialized);
            r87 listModifier = a.a(androidx.compose.foundation.layout.b.c, "reader.articles");
            // The list content is rebuilt when the articles slot reads 4, when the composer
            // reports a change under bit 8, or when the onSelectArticle slot reads 32. Otherwise
            // the lambda stored on an earlier pass is reused.
            int invalid = ((dirty & 0xe) != 4 && ((dirty & 8) == 0 || !composer.i(articles)) ? 0 : 1)
                    | ((dirty & 0x70) == 32 ? 1 : 0);
            Object content = composer.L();
            if (invalid != 0 || content == o82.o) {
                content = (Function1) given0 -> EditionsReaderArticleList$lambda$0$0$0(articles, onSelectArticle,
                        (r16) given0);
                composer.g0(content);
            }
            Function1 listContent = (Function1) content;
            // Shifting right by 6 moves the listState bits (0x1c00) to 0x70 and the padding bits
            // (0xe000) to 0x380. The lowest slot is set to 6 outright.
            int shiftedDirty = dirty >> 6;
            iy5.a(shiftedDirty & 0x70 | 6 | shiftedDirty & 0x380, 504, null, null, null, composer, null, actualListState,
                    listModifier, actualPadding, listContent, false);
            // Both branches open and close a group with their own key, so the group structure
            // matches whichever branch ran last time.
            if (articles.isEmpty()) {
                composer.W(89516486);
                String emptyText = kzb.b(R.string.reader_articles_empty, composer);
                long textColor = SECONDARY_TEXT;
                long fontSize = dfc.d(17);
                ju0 center = rh.e;
                xcc.b(emptyText, el8.d(ee1.a.a(modifierCompanion, center), 32.0F), textColor, fontSize, null, null, 0L,
                        new z9c(3), 0L, 0, false, 0, 0, null, composer, 24960, 0, 261096);
                composer.q(false);
            } else {
                composer.W(89841614);
                composer.q(false);
            }
            composer.q(true);
        } else {
            composer.R();
            actualListState = listState;
        }
        vp9 scope = composer.s();
        if (scope != null) {
            r87 finalModifier = actualModifier;
            c26 finalListState = actualListState;
            hl8 finalPadding = actualPadding;
            scope.d = (given0, given1) -> EditionsReaderArticleList$lambda$1(articles, onSelectArticle, finalModifier,
                    finalListState, finalPadding, changed, defaultParameterBits, (q82) given0, (Integer) given1);
        }
    }

    private static final mtc EditionsReaderArticleList$lambda$0$0$0(List $articles, Function1 $onSelectArticle,
            r16 $this$LazyColumn) {
        tp3 keyFunction = new tp3();
        EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$1 contentType = EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$1.INSTANCE;
        int size = $articles.size();
        EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$2 keys = new EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$2(keyFunction,
                $articles);
        EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$3 contentTypes = new EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$3(contentType,
                $articles);
        EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$4 itemContent = new EditionsReaderArticleListKt$EditionsReaderArticleList$lambda$0$0$0$$inlined$items$default$4($articles,
                $onSelectArticle);
        g52 itemLambda = new g52(802480018, true, itemContent);
        ((a16) $this$LazyColumn).a.a(size, new z06(keys, contentTypes, itemLambda));
        return mtc.a;
    }

    /**
     * The key is the article id, so two articles with the same id produce the same key.
     */
    private static final Object articleKey(EditionsReflowArticleMeta article) {
        return article.getId();
    }

    private static final mtc EditionsReaderArticleList$lambda$1(List articles, Function1 onSelectArticle, r87 modifier,
            c26 listState, hl8 contentPadding, int changed, int defaultParameterBits, q82 parent, int force) {
        EditionsReaderArticleList(articles, onSelectArticle, modifier, listState, contentPadding, parent,
                cqc.l(changed | 1), defaultParameterBits);
        return mtc.a;
    }

    // Item key selector for the article list.
    public static Object articleKeyOf(EditionsReflowArticleMeta article) {
        return articleKey(article);
    }
}
