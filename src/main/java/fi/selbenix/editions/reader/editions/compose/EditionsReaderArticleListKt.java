/*
 * Draws the reader's article list with Jetpack Compose: a black full-size box holding a lazy
 * column with one row per article, plus a centred message when the list is empty.
 * EditionsReaderArticleList resolves its optional modifier, list state and padding, remembers the
 * lazy column's content lambda, and hands each item to ArticleListItemContent, which draws
 * ArticleRow. Each composable records change flags per argument so it can skip when nothing
 * changed. Each also registers a restart lambda that calls it again with the force bit set. Items
 * are keyed by article id.
 */
package fi.selbenix.editions.reader.editions.compose;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.LazyListStateKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRightKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.TestTagKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;

import fi.selbenix.editions.R;
import fi.selbenix.editions.reader.reflow.EditionsReflowArticleMeta;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class EditionsReaderArticleListKt {
    /**
     * Shared colour for the pages line, the arrow icon and the empty-list message.
     */
    private static final long SECONDARY_TEXT = ColorKt.Color(2582375413L);

    /**
     * Draws one article as a clickable full-width row. The row holds a weighted column with the
     * title and page list, then a spacer and an arrow icon. It carries the test tag
     * reader.article. followed by the article id.
     */
    static final void ArticleRow(EditionsReflowArticleMeta article, Function0 onSelect, Composer parent, int changed) {
        int dirty = changed;
        Composer composer = parent.startRestartGroup(-1214280079);
        // In the article slot, 4 marks the article as changed and 2 as unchanged. When bit 8 is
        // set, an instance comparison is used instead of changed. The onSelect slot below uses 32
        // and 16 the same way.
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composer.changed(article) : composer.changedInstance(article)) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changedInstance(onSelect) ? 32 : 16;
        }
        // Mask 0x13 covers the force bit and the lowest bit of both argument slots. The value 18
        // means both arguments are unchanged and there is no force, which is the only case that
        // skips.
        if (composer.shouldExecute((dirty & 0x13) != 18, dirty & 1)) {
            Modifier rowModifier = TestTagKt.testTag(ComposeFromJava.padding(ComposeFromJava.clickable(SizeKt.fillMaxWidth(Modifier.Companion, 1.0F), onSelect),
                    24.0F, 20.0F), "reader.article." + article.getId());
            Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
            MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, composer, 48);
            int rowKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap rowLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier rowMaterialized = ComposedModifierKt.materializeModifier(composer, rowModifier);
            ComposeUiNode.Companion.getClass();
            // The node is created on first insertion and reused after that. The setters below then
            // update its measure policy, composition locals, key hash and modifier, and the node
            // stays open until its matching endNode.
            composer.startReusableNode();
            boolean inserting = composer.getInserting();
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            if (inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeFromJava.set(composer, setMeasurePolicy, rowMeasurePolicy);
            Function2 setLocalMap = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeFromJava.set(composer, setLocalMap, rowLocalMap);
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            ComposeFromJava.set(composer, setKeyHash, rowKeyHash);
            ComposeFromJava.reconcile(composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            ComposeFromJava.set(composer, setModifier, rowMaterialized);
            // Weight 1 with fill makes the column take the row's width left over after the spacer
            // and icon.
            LayoutWeightElement columnWeight = new LayoutWeightElement(1.0F, true);
            MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
            int columnKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap columnLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier columnMaterialized = ComposedModifierKt.materializeModifier(composer, columnWeight);
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposeFromJava.set(composer, setMeasurePolicy, columnMeasurePolicy);
            ComposeFromJava.set(composer, setLocalMap, columnLocalMap);
            ComposeFromJava.set(composer, setKeyHash, columnKeyHash);
            ComposeFromJava.reconcile(composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            ComposeFromJava.set(composer, setModifier, columnMaterialized);
            // The title choice sits in its own replace group because only the empty-title branch
            // reads the untitled string resource.
            composer.startReplaceGroup(-1131605645);
            String title = article.getTitle();
            String displayTitle = title.length() == 0 ? StringResources_androidKt.stringResource(R.string.reader_article_untitled, composer, 0) : title;
            composer.endReplaceGroup();
            ComposeFromJava.text(displayTitle, Modifier.Companion, ColorKt.Color(0xFFFFFFFF), 17, FontWeight.Companion.getSemiBold(), false, composer, 0);
            Modifier modifierCompanion = Modifier.Companion;
            SpacerKt.Spacer(ComposeFromJava.height(modifierCompanion, 8.0F), composer, 0);
            // Page labels are joined with a spaced middle dot, so pages 3 and 4 show as "3 · 4".
            // An empty page list gives an empty string.
            String pagesText = String.join(" \u00b7 ", article.getPages());
            long secondaryColor = SECONDARY_TEXT;
            ComposeFromJava.text(pagesText, Modifier.Companion, secondaryColor, 12, null, false, composer, 0);
            // Closes the column node, so the spacer and icon that follow belong to the row.
            composer.endNode();
            SpacerKt.Spacer(ComposeFromJava.width(modifierCompanion, 16.0F), composer, 0);
            // The trailing arrow icon is the library's KeyboardArrowRight, which builds it once and caches it.
            ImageVector arrowIcon = KeyboardArrowRightKt.getKeyboardArrowRight(Icons.AutoMirrored.Filled.INSTANCE);
            ComposeFromJava.icon(arrowIcon, secondaryColor, composer, 0);
            // Closes the row node opened at the start of the body.
            composer.endNode();
        } else {
            composer.skipToGroupEnd();
        }
        // A non-null scope gets a lambda that re-runs ArticleRow with the same article and
        // callback.
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((nextComposer, force) -> restartArticleRow(article, onSelect, changed, nextComposer, force));
        }
    }

    private static final Unit restartArticleRow(EditionsReflowArticleMeta article, Function0 onSelect, int changed, Composer p,
            int force) {
        // Setting bit 1 forces the restarted call to run. For example, flags of 18 become 19,
        // which no longer matches the skip pattern.
        ArticleRow(article, onSelect, p, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public entry point. Bits 4, 8 and 0x10 of defaultParameterBits mark the modifier, list state
     * and padding as omitted; these are replaced by Modifier.Companion, a remembered list state
     * and no padding. For example, 0x18 keeps the given modifier but defaults the state and the
     * padding.
     */
    public static final void EditionsReaderArticleList(List<EditionsReflowArticleMeta> articles, Function1 onSelectArticle,
            Modifier modifier, LazyListState listState, PaddingValues contentPadding, Composer parent, int changed, int defaultParameterBits) {
        int dirty = changed;
        Composer composer = parent.startRestartGroup(-710772018);
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composer.changed(articles) : composer.changedInstance(articles)) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changedInstance(onSelectArticle) ? 32 : 16;
        }
        int modifierDefault = defaultParameterBits & 4;
        Modifier actualModifier;
        if (modifierDefault != 0) {
            // An omitted modifier's slot is set to 0x180, which marks it static, so it never
            // counts as changed.
            dirty |= 0x180;
            actualModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            actualModifier = modifier;
            dirty |= composer.changed(modifier) ? 256 : 128;
        } else {
            actualModifier = modifier;
        }
        if ((changed & 0xc00) == 0) {
            // A defaulted list state is marked unchanged (1024) because the caller's value is not
            // used. Otherwise the composer's comparison gives 2048 or 1024.
            dirty |= (defaultParameterBits & 8) == 0 && composer.changed(listState) ? 2048 : 1024;
        }
        int paddingDefault = defaultParameterBits & 0x10;
        PaddingValues actualPadding;
        if (paddingDefault != 0) {
            dirty |= 0x6000;
            actualPadding = contentPadding;
        } else if ((changed & 0x6000) == 0) {
            actualPadding = contentPadding;
            dirty |= composer.changed(contentPadding) ? 16384 : 8192;
        } else {
            actualPadding = contentPadding;
        }
        LazyListState actualListState;
        // Mask 0x2493 picks the force bit and the lowest bit of each of the five argument slots.
        // The value 9362 means all five are unchanged or static with no force, which is the only
        // pattern that skips the body.
        if (composer.shouldExecute((dirty & 0x2493) != 9362, dirty & 1)) {
            composer.startDefaults();
            Modifier modifierCompanion = Modifier.Companion;
            // With the lowest flag bit set and composer.getDefaultsInvalid() false, defaults are not resolved again
            // and the passed values are used as given.
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                // When the state was defaulted, its slot is cleared because the value in use is
                // not the caller's.
                dirty = (defaultParameterBits & 8) != 0 ? dirty & ~0x1c00 : dirty;
                // On a forced restart, listState is the state resolved on the earlier pass and
                // captured by the restart lambda, so the remembered state is kept.
                actualListState = listState;
            } else {
                if (modifierDefault != 0) {
                    actualModifier = modifierCompanion;
                }
                if ((defaultParameterBits & 8) != 0) {
                    // The new state starts at the first item with no scroll offset and is
                    // remembered across recompositions.
                    actualListState = LazyListStateKt.rememberLazyListState(0, 0, composer, 0, 3);
                    // Clears the state's slot, so the state goes on to LazyColumn without a change
                    // flag.
                    dirty &= ~0x1c00;
                } else {
                    actualListState = listState;
                }
                if (paddingDefault != 0) {
                    actualPadding = ComposeFromJava.noPadding();
                }
            }
            composer.endDefaults();
            // A black background drawn over the resolved modifier. The box places the list and the
            // optional empty message at top start unless they align themselves.
            Modifier boxModifier = ComposeFromJava.background(actualModifier, ColorKt.Color(0xFF000000), RectangleShapeKt.getRectangleShape());
            MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
            int compositeKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, boxModifier);
            ComposeUiNode.Companion.getClass();
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(ComposeUiNode.Companion.getConstructor());
            } else {
                composer.useNode();
            }
            ComposeFromJava.set(composer, (Function2) ComposeUiNode.Companion.getSetMeasurePolicy(), boxMeasurePolicy);
            ComposeFromJava.set(composer, (Function2) ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            ComposeFromJava.set(composer, (Function2) ComposeUiNode.Companion.getSetCompositeKeyHash(), compositeKeyHash);
            ComposeFromJava.reconcile(composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            ComposeFromJava.set(composer, (Function2) ComposeUiNode.Companion.getSetModifier(), materialized);
            Modifier listModifier = TestTagKt.testTag(SizeKt.fillMaxSize(Modifier.Companion, 1.0F), "reader.articles");
            // The content lambda is rebuilt when articles is marked changed (4), or when its
            // instance changed while bit 8 is set, or when onSelectArticle is marked changed (32).
            // Otherwise the remembered lambda is reused.
            int invalid = ((dirty & 0xe) != 4 && ((dirty & 8) == 0 || !composer.changedInstance(articles)) ? 0 : 1)
                    | ((dirty & 0x70) == 32 ? 1 : 0);
            Object content = composer.rememberedValue();
            if (invalid != 0 || content == Composer.Companion.getEmpty()) {
                content = (Function1) lazyColumn -> articleListContent(articles, onSelectArticle,
                        (LazyListScope) lazyColumn);
                composer.updateRememberedValue(content);
            }
            Function1 listContent = (Function1) content;
            // Shifting by 6 moves the state slot (0x1c00) to 0x70 and the padding slot (0xe000) to
            // 0x380, which are LazyColumn's second and third slots, and 6 marks its modifier as
            // static. The mask 1016 sets default bits 3 to 9, so the seven placeholder arguments
            // after the padding take LazyColumn's defaults.
            int shiftedDirty = dirty >> 6;
            LazyDslKt.LazyColumn(listModifier, actualListState, actualPadding, false, null, null, null, false, null, null, listContent,
                    composer, shiftedDirty & 0x70 | 6 | shiftedDirty & 0x380, 0, 1016);
            // The message is drawn in the same box after the list, centred and padded by 32. The
            // other branch opens an empty group so that both branches keep a group at this place.
            if (articles.isEmpty()) {
                composer.startReplaceGroup(89516486);
                String emptyText = StringResources_androidKt.stringResource(R.string.reader_articles_empty, composer, 0);
                long textColor = SECONDARY_TEXT;
                int fontSize = 17;
                Alignment center = Alignment.Companion.getCenter();
                ComposeFromJava.text(emptyText, ComposeFromJava.padding(BoxScopeInstance.INSTANCE.align(modifierCompanion, center), 32.0F), textColor, fontSize,
                        null, true, composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(89841614);
                composer.endReplaceGroup();
            }
            composer.endNode();
        } else {
            composer.skipToGroupEnd();
            actualListState = listState;
        }
        // The restart lambda captures the resolved modifier, state and padding, so a restart
        // reuses them instead of resolving the defaults again.
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            Modifier finalModifier = actualModifier;
            LazyListState finalListState = actualListState;
            PaddingValues finalPadding = actualPadding;
            scope.updateScope((nextComposer, force) -> restartEditionsReaderArticleList(articles, onSelectArticle, finalModifier,
                    finalListState, finalPadding, changed, defaultParameterBits, nextComposer, force));
        }
    }

    /**
     * Builds the lazy column's items. The count comes from the list size, keys come from
     * articleKey, all items share one content type, and ArticleListItemContent is wrapped as the
     * composable lambda for each index.
     */
    private static final Unit articleListContent(List articles, Function1 onSelectArticle,
            LazyListScope lazyColumn) {
        Function1<EditionsReflowArticleMeta, Object> keyFunction = EditionsReaderArticleListKt::articleKey;
        ArticleListNoContentType contentType = ArticleListNoContentType.INSTANCE;
        int size = articles.size();
        ArticleListItemKeys keys = new ArticleListItemKeys(keyFunction,
                articles);
        ArticleListItemContentTypes contentTypes = new ArticleListItemContentTypes(contentType,
                articles);
        ArticleListItemContent itemContent = new ArticleListItemContent(articles,
                onSelectArticle);
        ComposableLambdaImpl itemLambda = new ComposableLambdaImpl(802480018, true, itemContent);
        lazyColumn.items(size, keys, contentTypes, (Function4) itemLambda);
        return Unit.INSTANCE;
    }

    /**
     * Lazy lists require unique keys, so two articles with the same id in one list make the list
     * fail.
     */
    private static final Object articleKey(EditionsReflowArticleMeta article) {
        return article.getId();
    }

    private static final Unit restartEditionsReaderArticleList(List articles, Function1 onSelectArticle, Modifier modifier,
            LazyListState listState, PaddingValues contentPadding, int changed, int defaultParameterBits, Composer parent, int force) {
        // A forced restart like ArticleRow's, with the original defaultParameterBits. Because the
        // force bit is set, the defaults step keeps the captured values.
        EditionsReaderArticleList(articles, onSelectArticle, modifier, listState, contentPadding, parent,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaultParameterBits);
        return Unit.INSTANCE;
    }

    // Item key selector for the article list.
    public static Object articleKeyOf(EditionsReflowArticleMeta article) {
        return articleKey(article);
    }
}
