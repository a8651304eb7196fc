/*
 * Picks the layout for one feed item by evaluating the conditionals of configured layouts against
 * that item. Article, title and banner ad items each scan their own list from the layout
 * specification. Each takes the first layout whose conditional is true and returns Layout, or
 * NotFound when none match. Articles can also be dropped entirely by an ignore conditional that is
 * checked first. Every conditional runs in a context built from the caller's environment, with an
 * overlay that exposes the item and the screen layouter; any evaluation error is logged and
 * counted as false.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.common.appconfig.n3k.ItemLayout;
import fi.selbenix.common.appconfig.n3k.LayoutSpecification;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class LayoutSelector {
    private final LayoutSpecification layoutSpec;
    private final StylingLog log;
    private final Function1 makeContext;
    /**
     * Placed under the key root in each conditional's overlay.
     */
    private final ScreenLayouter screenLayouter;

    public LayoutSelector(LayoutSpecification layoutSpec, StylingLog log, Function1 makeContext, ScreenLayouter screenLayouter) {
        this.layoutSpec = layoutSpec;
        this.log = log;
        this.makeContext = makeContext;
        this.screenLayouter = screenLayouter;
    }

    public final SelectedLayout layout(ItemInfo item, EvaluationNamespace environment) {
        // makeContext runs once per call, and the resulting context is shared by every conditional
        // evaluated for this item.
        EvaluationContext context = (EvaluationContext) this.makeContext.invoke(environment);
        if (item instanceof ItemInfo.Article) {
            // With no ignore conditional, articles go straight to layout matching. When it
            // evaluates true, Ignore is returned and no layout conditional runs.
            ExpressionTreeNode ignoreArticles = this.layoutSpec.getIgnoreArticles();
            if (ignoreArticles != null) {
                boolean ignored = this.conditional(ignoreArticles, ((ItemInfo.Article)item).getInfo(), context);
                if (ignored) {
                    return SelectedLayout.Ignore.INSTANCE;
                }
            }

            Iterable layouts = this.layoutSpec.getArticleLayouts();
            Iterator iterator = layouts.iterator();

            Object found;
            // Linear first-match search: for layouts [A false, B true, C true] the result is B and
            // C's conditional is never evaluated, so list order sets priority.
            while(true) {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }

                Object element = iterator.next();
                ItemLayout layout = (ItemLayout)element;
                boolean matches = this.conditional(layout.getConditional(), ((ItemInfo.Article)item).getInfo(), context);
                if (matches) {
                    found = element;
                    break;
                }
            }

            ItemLayout result = (ItemLayout)found;
            if (result != null) {
                return new SelectedLayout.Layout(result);
            } else {
                // An empty layout list, or no true conditional, gives NotFound, which is distinct
                // from Ignore.
                return SelectedLayout.NotFound.INSTANCE;
            }
        } else if (item instanceof ItemInfo.Title) {
            Iterable layouts = this.layoutSpec.getTitleLayouts();
            Iterator iterator = layouts.iterator();

            Object found;
            while(true) {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }

                Object element = iterator.next();
                ItemLayout layout = (ItemLayout)element;
                boolean matches = this.conditional(layout.getConditional(), ((ItemInfo.Title)item).getInfo(), context);
                if (matches) {
                    found = element;
                    break;
                }
            }

            ItemLayout result = (ItemLayout)found;
            if (result != null) {
                return new SelectedLayout.Layout(result);
            } else {
                return SelectedLayout.NotFound.INSTANCE;
            }
        } else if (item instanceof ItemInfo.BannerAd) {
            Iterable layouts = this.layoutSpec.getBannerLayouts();
            Iterator iterator = layouts.iterator();

            Object found;
            while(true) {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }

                Object element = iterator.next();
                ItemLayout layout = (ItemLayout)element;
                boolean matches = this.conditional(layout.getConditional(), ((ItemInfo.BannerAd)item).getInfo(), context);
                if (matches) {
                    found = element;
                    break;
                }
            }

            ItemLayout result = (ItemLayout)found;
            if (result != null) {
                return new SelectedLayout.Layout(result);
            } else {
                return SelectedLayout.NotFound.INSTANCE;
            }
        } else {
            // Any ItemInfo kind other than article, title or banner ad throws here.
            throw new NoWhenBranchMatchedException();
        }
    }

    private final boolean conditional(ExpressionTreeNode node, ArticleInfo article, EvaluationContext context) {
        // The article is offered twice: wrapped as article for its own fields, and unchanged as
        // articleInfo.
        Map namespaces = MapsKt.mapOf(TuplesKt.to("article", new EvaluationNamespaceArticleWrapper(article.getArticle())), TuplesKt.to("articleInfo", article), TuplesKt.to("root", this.screenLayouter));
        // All item members are nested under the single key self in the overlay namespace.
        namespaces = Collections.singletonMap("self", namespaces);
        context = context.withOverlayNamespace(new MapNamespace(namespaces));

        try {
            return ExpressionEvaluatorKt.evaluateConditional(node, context);
        } catch (Exception e) {
            StylingLog log = this.log;
            Map details = Collections.singletonMap("conditional", node);
            log.warn("Error evaluating layout conditional for article", e, details);
            return false;
        }
    }

    private final boolean conditional(ExpressionTreeNode node, TitleInfo title, EvaluationContext context) {
        // Titles get only titleInfo and root, with no article wrapper.
        Map namespaces = MapsKt.mapOf(TuplesKt.to("titleInfo", title), TuplesKt.to("root", this.screenLayouter));
        namespaces = Collections.singletonMap("self", namespaces);
        context = context.withOverlayNamespace(new MapNamespace(namespaces));

        try {
            return ExpressionEvaluatorKt.evaluateConditional(node, context);
        } catch (Exception e) {
            StylingLog log = this.log;
            Map details = Collections.singletonMap("conditional", node);
            log.warn("Error evaluating layout conditional for title", e, details);
            return false;
        }
    }

    private final boolean conditional(ExpressionTreeNode node, BannerAdInfo ad, EvaluationContext context) {
        // Banner ads expose bannerAdInfo and root in the same nested shape.
        Map namespaces = MapsKt.mapOf(TuplesKt.to("bannerAdInfo", ad), TuplesKt.to("root", this.screenLayouter));
        namespaces = Collections.singletonMap("self", namespaces);
        context = context.withOverlayNamespace(new MapNamespace(namespaces));

        try {
            return ExpressionEvaluatorKt.evaluateConditional(node, context);
        } catch (Exception e) {
            StylingLog log = this.log;
            Map details = Collections.singletonMap("conditional", node);
            log.warn("Error evaluating layout conditional for title", e, details);
            return false;
        }
    }
}
