/*
 * Sizes a feed's articles, titles and banner ads by walking each one's layout tree and building
 * display items with measured widths and heights. displayItems picks a layout for each item. The
 * per-item displayItem then builds a SplitNamespace whose "self" map exposes the item, turns the
 * evaluated column span into an available width, and descends through stylingItem. The node-level
 * displayItem dispatches by node type to a logging wrapper, which calls the matching throwing
 * builder, catches its exceptions and pops log context. Builders write availableWidth and
 * availableHeight into "self" and store finished items under their ids, so later expressions can
 * read them. Text is measured with StaticLayout.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.appconfig.n3k.ChildLayout
import fi.selbenix.common.appconfig.n3k.Color
import fi.selbenix.common.appconfig.n3k.ColorVariants
import fi.selbenix.common.appconfig.n3k.ContainerContentNode
import fi.selbenix.common.appconfig.n3k.DataNode
import fi.selbenix.common.appconfig.n3k.ElementPadding
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FlowAlignment
import fi.selbenix.common.appconfig.n3k.ForEachNode
import fi.selbenix.common.appconfig.n3k.FragmentNode
import fi.selbenix.common.appconfig.n3k.AlternativesNode
import fi.selbenix.common.appconfig.n3k.HStackNode
import fi.selbenix.common.appconfig.n3k.HtmlNode
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.appconfig.n3k.ItemLayout
import fi.selbenix.common.appconfig.n3k.LayoutNode
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.ParsedGradient
import fi.selbenix.common.appconfig.n3k.ParsedPadding
import fi.selbenix.common.appconfig.n3k.RectangleNode
import fi.selbenix.common.appconfig.n3k.StackAlignment
import fi.selbenix.common.appconfig.n3k.StylingContentNode
import fi.selbenix.common.appconfig.n3k.TappableNode
import fi.selbenix.common.appconfig.n3k.TextNode
import fi.selbenix.common.appconfig.n3k.TextNodeJoin
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextUnderline
import fi.selbenix.common.appconfig.n3k.VideoNode
import fi.selbenix.common.unsafeCast
import fi.selbenix.maggio.library.news.ArticleImageMetadata
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle
import fi.selbenix.maggio.library.ui.view.styles.CustomClickableSpan
import fi.selbenix.maggio.library.ui.view.styles.CustomTypefaceSpan
import fi.selbenix.maggio.library.util.StringProvider
import fi.selbenix.n3kshared.R
import java.net.URL
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt
import kotlin.reflect.KClass

// Runs the block on the namespace's "self" map, if it holds a mutable map.
internal fun <NS: EvaluationNamespaceWritable> modifySelf(namespace: NS, block: (MutableMap<String, Any?>) -> Unit) {
    // When "self" is missing or is not a mutable map, nothing happens and the block does not run.
    val self = namespace.get("self") as? MutableMap<*, *> ?: return
    // The keys are taken to be strings without a check. The block writes straight into the map
    // held under "self", so every later read of self in this namespace sees the change.
    val selfMap: MutableMap<String, Any?> = self.unsafeCast()
    block(selfMap)
}

/**
 * Holds the services every builder needs. Instances come from make in the companion, which derives
 * fonts, the layout selector, the rounder and the constant names from its inputs.
 * constantNamespace is shared read-only ground under every item's SplitNamespace, while
 * evaluationContexts is mutable state owned by the instance.
 */
internal class SizeCalculator(
    val analytics: Analytics,
    val articleDateFormatter: NewsArticleDateFormatting,
    val assetAccess: AssetAccess,
    val dateFormatters: DateFormatters,
    val fonts: Fonts,
    val layoutSelector: LayoutSelector,
    val layoutSpec: LayoutSpecification,
    val log: StylingLog,
    val rounder: (Double) -> Double,
    val savedArticles: SavedArticles,
    val scaler: ValueScaler,
    val screenLayouter: ScreenLayouter,
    val sdkIntegrations: EvaluationNamespace,
    val sharedState: SharedState,
    val typefaceMetrics: TypefaceMetrics,
    val viewInfo: ViewInfo,
    val constantNamespace: EvaluationNamespace,
    private val stringProvider: StringProvider
) {
    /**
     * Idle contexts waiting for reuse, taken from and returned to the end of the list by
     * inContextWithNamespace. The list starts empty and grows to the deepest nesting of those
     * calls seen so far, because a context in use is out of the list.
     */
    private var evaluationContexts = mutableListOf<MutableNamespaceContext>()
    /**
     * Formats Long and Int text values with no decimals and with the locale's grouping separators,
     * so 1234567 becomes 1,234,567 under an English locale.
     */
    private val numberFormatter = NumberFormat.getInstance(stringProvider.locale).apply {
        maximumFractionDigits = 0
        isGroupingUsed = true
    }

    /**
     * Returns a list because a container flattens its children into its parent. Every other node
     * type yields zero or one item, and listOfNotNull drops a null from its builder. A forEach
     * node gets no availableHeight, and rectangle, video and html nodes ignore info and modifiers.
     */
    private fun displayItem(
        node: LayoutNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): List<DisplayItem> {
        return when (node) {
            is LayoutNode.StylingContent ->
                listOfNotNull(
                    stylingItem(
                        node.node,
                        info,
                        availableHeight,
                        availableWidth,
                        null,
                        columnSpan,
                        modifiers,
                        namespace
                    )
                )
            is LayoutNode.ContainerContent ->
                containerItem(
                    node.node,
                    info,
                    availableHeight,
                    availableWidth,
                    columnSpan,
                    modifiers,
                    namespace
                )
            is LayoutNode.Text -> listOfNotNull(textItem(node.node, info, availableHeight, availableWidth, namespace))
            is LayoutNode.ForEach -> listOfNotNull (forEachItem(node.node, info, availableWidth,columnSpan, modifiers, namespace))
            is LayoutNode.Fragment -> listOfNotNull (fragmentItem(node.node, info, availableHeight, availableWidth, columnSpan, modifiers, namespace))
            is LayoutNode.Image -> listOfNotNull(imageItem(node.node, info, availableHeight, availableWidth, modifiers, namespace))
            is LayoutNode.Rectangle -> listOfNotNull(rectangleItem(node.node, availableWidth, namespace))
            // The spacer carries no data, so it is added without any evaluation or includeIf
            // check.
            LayoutNode.Spacer -> listOf(DisplayItem.Spacer)
            is LayoutNode.Video -> listOfNotNull(videoItem(node.node, availableHeight, availableWidth, namespace))
            is LayoutNode.HStack -> listOfNotNull(hstackItem(node.node, info, availableHeight, availableWidth, columnSpan, modifiers, namespace))
            is LayoutNode.Html -> listOfNotNull(htmlItem(node.node, availableWidth, namespace))
            is LayoutNode.Alternatives -> listOfNotNull(alternativesItem(node.node, info, availableHeight, availableWidth, columnSpan, modifiers, namespace))
        }
    }

    /**
     * Normalizes an evaluated color into light and dark variants. An Int or a Color is used for
     * both modes, and a ColorVariants goes through DisplayColorVariants.specColors. Any other
     * value, null included, is logged and gives null, which callers turn into clear or into no
     * color.
     */
    private fun color(v: Any?): DisplayColorVariants? {
        when (v) {
            is DisplayColorVariants -> return v
            is Int -> return DisplayColorVariants(light = v, dark = v)
            is ColorVariants -> return DisplayColorVariants.specColors(v)
            is Color -> return DisplayColorVariants(
                light = v.asColorInt,
                dark = v.asColorInt
            )
            else -> log.warn("Can't convert a value to a color", value = mapOf("value" to v))
        }

        return null
    }

    private fun containerItem(
        node: ContainerContentNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): List<DisplayItem> {
        // All children share one namespace, so an id stored by an earlier child can be read by a
        // later sibling's expressions.
        return node.content.flatMap { node -> displayItem(node, info, availableHeight, availableWidth, columnSpan, modifiers, namespace) }
    }

    /**
     * Every stop must evaluate to a convertible color: a null or unconvertible value throws
     * InvalidColorException and no gradient is built. locations keeps the stops' positions in the
     * same order as colors, so index i of both lists describes one stop.
     */
    private fun displayGradient(gradient: ParsedGradient, namespace: SplitNamespace): DisplayGradient {
        return DisplayGradient(
            colors = gradient.colors.map { colorStop ->
                val value = namespace.value(colorStop.color) ?: throw InvalidColorException(colorStop)
                color(value) ?: throw InvalidColorException(value)
            },
            startPoint = LayoutPoint.fromGradientPoint(gradient.startPoint),
            endPoint = LayoutPoint.fromGradientPoint(gradient.endPoint),
            type = DisplayGradientType.fromGradientKind(gradient.kind),
            locations = gradient.colors.map { it.position }
        )
    }

    /**
     * Sizes one top-level item against its chosen layout and returns the item together with the
     * local names its namespace collected. The three branches differ in what "self" exposes. The
     * article branch wraps previous in EvaluationNamespaceCollectionWrapper, while titles and
     * banner ads get the raw list, and banner ads get no assetPackImages and no log context. A
     * failed column span or a dropped top styling node gives null, and the caller then skips the
     * item.
     */
    private fun displayItem(
        modifiers: StylingLayoutModifiers,
        info: ItemInfo,
        layout: ItemLayout,
        previous: List<Map<String, Any?>>
    ): SizingResult? {
        return when (info) {
            is ItemInfo.Article -> {
                // The context is pushed before the try, so the finally pops it on every exit. This
                // includes the early `return null` statements inside, which run the finally block
                // before leaving.
                log.addContext(
                    mapOf(
                        "title" to (info.info.article.title ?: "(no title)"),
                        "id" to NewsArticleIdentification(info.info.article)
                    )
                )
                try {
                    // Each item gets a fresh namespace. Constant names are shared, the self map is
                    // local, and ids that nodes store during sizing go into this namespace's local
                    // values.
                    val namespace = SplitNamespace(
                        constantNamespace, mapOf(
                            "self" to mapOf(
                                "analytics" to analytics,
                                "article" to EvaluationNamespaceArticleWrapper(info.info.article),
                                "articleInfo" to info.info,
                                "root" to screenLayouter,
                                "assetPackImages" to EvaluationNamespaceAssetImageLoader(
                                    assetAccess,
                                    scaler
                                ),
                                "previous" to EvaluationNamespaceCollectionWrapper(previous),
                                "savedArticles" to savedArticles,
                                "sdkIntegrations" to sdkIntegrations,
                                "sharedState" to sharedState
                            )
                        )
                    )

                    // Returning here leaves displayItem with null, and the finally still pops the
                    // log context. The span must be known before any node is sized, because the
                    // available width depends on it.
                    val columnSpan = layoutColumnSpan(layout, namespace) ?: return null
                    val availableWidth = screenLayouter.availableWidth(columnSpan)

                    // forcedHeight comes from the modifiers, looked up by the article's
                    // originalIndex, and overrides the top node's own height expression. Titles
                    // and banner ads never get one.
                    val content = stylingItem(
                        node = layout.content,
                        info = info,
                        availableHeight = null,
                        availableWidth = availableWidth,
                        forcedHeight = modifiers.forcedHeight(info.info.article.originalIndex),
                        columnSpan = columnSpan,
                        modifiers = modifiers,
                        namespace = namespace
                    ) ?: return null

                    // allLocalValues holds self plus every id a node stored; displayItems appends
                    // these to previous for the items that follow.
                    SizingResult(
                        SizedItem.Article(ArticleItem(info.info, content)),
                        namespace.allLocalValues
                    )
                } finally {
                    log.popContext()
                }
            }

            is ItemInfo.Title -> {
                // Uses the same push-and-pop pattern as the article branch, so the finally pops
                // this context on the early returns too.
                log.addContext(mapOf("title" to info.info.title, "type" to info.info.type))
                try {
                    val namespace = SplitNamespace(
                        constantNamespace, mapOf(
                            "self" to mapOf(
                                "analytics" to analytics,
                                "titleInfo" to info.info,
                                "root" to screenLayouter,
                                "assetPackImages" to EvaluationNamespaceAssetImageLoader(
                                    assetAccess,
                                    scaler
                                ),
                                "previous" to previous,
                                "savedArticles" to savedArticles,
                                "sdkIntegrations" to sdkIntegrations,
                                "sharedState" to sharedState
                            ),
                        )
                    )

                    val columnSpan = layoutColumnSpan(layout, namespace) ?: return null
                    val availableWidth = screenLayouter.availableWidth(columnSpan)

                    val node = stylingItem(
                        node = layout.content,
                        info = info,
                        availableHeight = null,
                        availableWidth = availableWidth,
                        forcedHeight = null,
                        columnSpan = columnSpan,
                        modifiers = modifiers,
                        namespace = namespace
                    ) ?: return null

                    SizingResult(
                        SizedItem.Title(
                            TitleItem(
                                info.info,
                                node
                            )
                        ),
                        namespace.allLocalValues
                    )
                } finally {
                    log.popContext()
                }
            }

            is ItemInfo.BannerAd -> {
                // Unlike the other branches, this one has no log context and no try/finally, so
                // warnings from this item carry only the context already on the log.
                val namespace = SplitNamespace(
                    constantNamespace, mapOf(
                        "self" to mapOf(
                            "analytics" to analytics,
                            "bannerAdInfo" to info.info,
                            "root" to screenLayouter,
                            "previous" to previous,
                            "savedArticles" to savedArticles,
                            "sdkIntegrations" to sdkIntegrations,
                            "sharedState" to sharedState
                        ),
                    )
                )

                val columnSpan =
                    layoutColumnSpan(layout, namespace) ?: return null
                val availableWidth = screenLayouter.availableWidth(columnSpan)

                val node = stylingItem(
                    node = layout.content,
                    info = info,
                    availableHeight = null,
                    availableWidth = availableWidth,
                    forcedHeight = null,
                    columnSpan = columnSpan,
                    modifiers = modifiers,
                    namespace = namespace
                ) ?: return null

                SizingResult(
                    SizedItem.BannerAd(
                        BannerAdItem(
                            info.info,
                            node
                        )
                    ),
                    namespace.allLocalValues
                )
            }
        }
    }

    /**
     * Resolves each side through padding, which scales fixed values and evaluates expressions.
     * AllSides maps left to leading and right to trailing. Single and Directional build their
     * insets through EdgeInsets helpers.
     */
    private fun edgeInsets(padding: ElementPadding, namespace: EvaluationNamespace): EdgeInsets =
        when (padding) {
            is ElementPadding.Single -> EdgeInsets.uniform(padding(padding.padding, namespace))
            is ElementPadding.Directional -> {
                val horizontal = padding(padding.horizontal, namespace)
                val vertical = padding(padding.vertical, namespace)
                EdgeInsets.directional(horizontal, vertical)
            }
            is ElementPadding.AllSides -> {
                val top = padding(padding.top, namespace)
                val right = padding(padding.right, namespace)
                val bottom = padding(padding.bottom, namespace)
                val left = padding(padding.left, namespace)
                EdgeInsets(
                    top = top,
                    leading = left,
                    bottom = bottom,
                    trailing = right
                )
            }
        }

    /**
     * Turns a video's fallback-image data into display content inside a pooled context. The source
     * may be a URL, a string parsed as a URL, or a Drawable. A malformed string or any other type
     * logs a warning and gives null, which the video builder drops.
     */
    private fun fallbackImageItem(node: DataNode, namespace: SplitNamespace): DisplayItem.FallbackImage? =
        inContextWithNamespace(namespace) { evalContext ->
            when (node) {
                is DataNode.FallbackImage -> {
                    val v = evaluate(node.fallbackImage.source, evalContext)
                    val imageContent = when (v) {
                        is URL -> {
                            DisplayItem.FallbackImage.ImageContent.URL(v)
                        }
                        is String -> {
                            try {
                                DisplayItem.FallbackImage.ImageContent.URL(URL(v))
                            } catch (e: Exception) {
                                log.warn("No source image found for fallback image")
                                return@inContextWithNamespace null
                            }
                        }
                        is Drawable -> {
                            DisplayItem.FallbackImage.ImageContent.Image(v)
                        }
                        else -> {
                            log.warn("No source image found for fallback image")
                            return@inContextWithNamespace null
                        }
                    }
                    // blurhash is kept only when it evaluates to a String. optionalEvaluate builds
                    // its own DefaultContext from namespace instead of using evalContext, and an
                    // error it rethrows propagates out of the video builder.
                    val blurhash = optionalEvaluate(node.fallbackImage.blurhash, node, "blurhash", namespace) as? String

                    DisplayItem.FallbackImage(
                        content = imageContent,
                        blurhash = blurhash
                    )
                }
            }
        }

    /**
     * This logging wrapper has the same shape as the other node wrappers. It pushes a log context
     * key and delegates to the throwing builder. Any Exception becomes a warning and a null, so
     * one bad node drops only itself, and the context is popped in finally. Throwables that are
     * not Exceptions pass through.
     */
    private fun forEachItem(
        node: ForEachNode,
        info: ItemInfo,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Styling? {
        log.addContextKey("forEach.source", node.source)
        return try {
            throwingForEachItem(node, info, availableWidth, columnSpan, modifiers, namespace)
        } catch (t: Exception) {
            log.warn("Error processing foreach node", t)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Formats a Date using a text node's format reference as a full date-time (dateOnly false).
     * Any Throwable is caught and null returned, which spannableString reports before dropping the
     * text.
     */
    private fun formatDate(
        date: Date,
        dateFormat: String,
        namespace: EvaluationNamespace
    ): String? {
        return try {
            dateFormatters.formatDate(date, false, dateFormat, makeEvaluationContext(namespace))
        } catch (t: Throwable) {
            log.warn("Failed to format date", t, value = mapOf("formatReference" to dateFormat))
            null
        }
    }

    /**
     * Formats an article's dates for a text node. The reference builtin.newsDateFormat
     * short-circuits to articleDateFormatter. Otherwise the published date is formatted, and when
     * the updated date formats to a different non-empty string, both go into the
     * ui_article_news_updated_data_placeholder resource. For example, published A with updated B
     * fills the placeholder with A and B, while updated A gives just A.
     */
    private fun formatText(
        article: NewsSectionFeedArticle,
        textFormat: String,
        namespace: EvaluationNamespace
    ): String? {
        if (textFormat == "builtin.newsDateFormat") {
            return articleDateFormatter.formatDate(article)
        }

        // An article with no date yields empty text rather than null, so the text node survives
        // with no characters.
        val publishedDate = article.date ?: return ""

        val evalContext = makeEvaluationContext(namespace)
        // A formatting failure becomes an empty string, which the check below turns into null.
        val publishedDateFormatted: String? =
            try {
                dateFormatters.formatDate(
                    publishedDate,
                    isDateOnly(publishedDate),
                    textFormat,
                    evalContext
                )
            } catch (t: Throwable) {
                log.warn("Error formatting date", t)
                ""
            }

        if (publishedDateFormatted.isNullOrEmpty()) return null

        var updatedDateFormatted = ""
        try {
            val updatedDate = article.updatedDate
            if (updatedDate != null) {
                val updatedDateDateOnly = isDateOnly(updatedDate)
                // The updated date is formatted in a layer over namespace that adds isUpdateDate
                // and articleDate. A format expression can therefore tell the two calls apart and
                // refer to the published date.
                val nodeAdditions = makeEvaluationContext(
                    SplitNamespace(
                        namespace, mapOf(
                            "isUpdateDate" to true,
                            "articleDate" to publishedDate
                        )
                    )
                )
                dateFormatters.formatDate(updatedDate, updatedDateDateOnly, textFormat, nodeAdditions)?.let {
                    updatedDateFormatted = it
                }
            }
        } catch (t: Throwable) {
            log.warn("Error formatting updated date", t)
        }

        // If formatting the updated date failed, only a warning was logged and
        // updatedDateFormatted is still empty, so this returns the published date alone.
        if (updatedDateFormatted.isEmpty() || updatedDateFormatted == publishedDateFormatted) return publishedDateFormatted
        return stringProvider.getString(R.string.ui_article_news_updated_data_placeholder, publishedDateFormatted, updatedDateFormatted)
    }

    private fun fragmentItem(
        node: FragmentNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Styling? {
        // Same wrapper shape as forEachItem, keyed by the fragment's source expression.
        log.addContextKey("fragment.source", node.source)
        return try {
            throwingFragmentItem(node, info, availableHeight, availableWidth, columnSpan, modifiers, namespace)
        } catch (t: Exception) {
            log.warn("Error processing fragment node", t)
            null
        } finally {
            log.popContext()
        }
    }

    private fun hstackItem(
        node: HStackNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ):
        DisplayItem.HStack? {
        // Same wrapper shape as forEachItem, logging "(no id)" when the stack has no id.
        log.addContextKey("hstack.id", node.id ?: "(no id)")
        return try {
            throwingHStackItem(node, info, availableHeight, availableWidth, columnSpan, modifiers, namespace)
        } catch (t: Exception) {
            log.warn("Error processing hstack node", t)
            null
        } finally {
            log.popContext()
        }
    }

    private fun imageItem(
        node: ImageNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Image? {
        // The whole node goes into the log context, so every warning raised while sizing this
        // image carries it.
        log.addContext(mapOf("image.id" to (node.id ?: "(no id)"), "image.source" to node.source, "node" to node))
        return try {
            throwingImageItem(node, info, availableHeight, availableWidth, modifiers, namespace)
        } catch (t: Exception) {
            log.warn("Error processing image node", t)
            null
        } finally {
            log.popContext()
        }
    }

    // Reuses pooled evaluation contexts instead of allocating a new one per evaluation
    private fun <T> inContextWithNamespace(
        namespace: EvaluationNamespace,
        function: (EvaluationContext) -> T
    ): T {
        // Takes the most recently returned idle context, or makes a new one when none is idle. A
        // context in use is out of the list, so it is never handed to a nested call.
        val p = evaluationContexts.removeLastOrNull()
        val evalContext =
            p?.let {
                p.namespace = namespace
                p
            } ?: makeMutableNamespaceContext(namespace)

        // A labelled return from the block counts as normal completion, so the context still goes
        // back. If the block throws, also is skipped and that context is not returned; a new one
        // is made when needed.
        return function(evalContext)
            .also {
                // Clearing the namespace keeps an idle context from holding on to an item's names.
                // Each take sets the namespace again before use.
                evalContext.namespace = EmptyNamespace.INSTANCE
                evaluationContexts.add(evalContext)
            }
    }

    /**
     * Builds one text from a list. source must evaluate to a List, and separator to a String or a
     * SpannableString. Each element is bound to joinValue in namespace, and every each-node is
     * rendered through spannableString with the join's style as fallback. For example, ["a", "b",
     * "c"] with separator ", " gives a, b, c. A null or non-list source, or a null or unusable
     * separator, gives null.
     */
    private fun joinedText(
        join: TextNodeJoin,
        style: DisplayTextStyle,
        namespace: SplitNamespace
    ): SpannableString? {
        // One context serves the whole loop. Because namespace is mutable, it sees each later
        // write of joinValue.
        val evalContext = makeEvaluationContext(namespace)
        val coll = evaluate(join.source, evalContext)

        if (coll == null) {
            log.warn("No source value found for text join")
            return null
        }

        val collArray = coll as? List<*>

        if (collArray == null) {
            log.warn("Text join source must be an array, was $coll")
            return null
        }

        val separatorExpr = evaluate(join.separator, evalContext)

        if (separatorExpr == null) {
            log.warn("No separator value found for text join")
            return null
        }

        val builder = SpannableStringBuilder("")

        collArray.forEachIndexed { i, v ->
            if (i + 1 > 1) {
                // The separator is styled again for each gap. An unsupported separator type ends
                // the whole join with null instead of leaving a partial string.
                val separator = makeSeparatorSpannableString(separatorExpr, style) ?: return null
                builder.append(separator)
            }

            namespace.set("joinValue", v)

            // Context is pushed only for non-null elements and popped under the same condition
            // below, which keeps pushes and pops paired. A null element still sets joinValue to
            // null, which SplitNamespace reads through to its constants.
            if (v != null) {
                log.addContext(mapOf("joinValue" to v, "joinValue.type" to v::class.java))
            }

            join.each.forEach { node ->
                log.addContext(mapOf("join.node.source" to "${node.source}"))
                // A part whose text cannot be built is skipped, so the element contributes only
                // the parts that resolved.
                val str = spannableString(node, evalContext, namespace, style)
                if (str != null) builder.append(str)
                log.popContext()
            }

            if (v != null) {
                log.popContext()
            }
        }
        // joinValue stays set to the last element after the loop.
        return SpannableString(builder)
    }

    /**
     * A SpannableString separator is used as given. A String gets alignment, typeface, absolute
     * size and the light or dark color from the join's style, but no underline or link, unlike
     * text built by spannableString.
     */
    private fun makeSeparatorSpannableString(
        separatorExpr: Any,
        style: DisplayTextStyle,
    ): SpannableString? {
        return if (separatorExpr is SpannableString) {
            separatorExpr
        } else if (separatorExpr is String) {
            val newStr = SpannableString(separatorExpr).apply {
                setSpan(
                    AlignmentSpan.Standard(style.alignment.layoutAlignment),
                    0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    CustomTypefaceSpan(style.font.fontDescriptor.typeface),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    AbsoluteSizeSpan(scaler.scaleTextSizeToPixels(style.font.fontDescriptor.size).toInt()),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(if (viewInfo.colorMode == ColorMode.LIGHT) style.color.light else style.color.dark),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            newStr
        } else {
            log.warn("Text join separator must be a string or an attributed string, was $separatorExpr")
            null
        }
    }

    /**
     * Evaluates the layout's columnSpan and rounds it, for example 2.5 to 3 and 1.4 to 1. Each of
     * these gives null and drops the whole item: a missing expression, a null value, a value
     * asDouble cannot convert, or an evaluation Exception. NaN is caught too, because roundToInt
     * throws on it.
     */
    private fun layoutColumnSpan(layout: ItemLayout, namespace: EvaluationNamespace): Int? {
        log.addContextKey("expression", layout.content.columnSpan ?: "(none)")
        return try {
            val evalContext = makeEvaluationContext(namespace)
            val value = layout.content.columnSpan?.let { evaluate(it, evalContext) }

            if (value == null) {
                log.warn("Null value for columnSpan")
                null
            } else {
                val doubleValue = value.asDouble()

                if (doubleValue == null) {
                    log.warn(
                        "Could not cast column span value to double",
                        value = mapOf("value" to value)
                    )
                    null
                } else {
                    doubleValue.roundToInt()
                }
            }
        } catch (t: Exception) {
            log.warn("Error evaluating columnSpan", t)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Makes a new DefaultContext on every call, outside the pool. optionalEvaluate,
     * requireEvaluate, padding, joinedText, layoutColumnSpan and the date formatting all use
     * these.
     */
    private fun makeEvaluationContext(namespace: EvaluationNamespace) =
        DefaultContext(
            assetAccess,
            dateFormatters,
            fonts,
            scaler,
            namespace,
            typefaceMetrics
        )

    /**
     * Carries the same services as makeEvaluationContext, but with a namespace that can be
     * swapped, which the pool relies on.
     */
    private fun makeMutableNamespaceContext(namespace: EvaluationNamespace) =
        MutableNamespaceContext(
            assetAccess,
            dateFormatters,
            fonts,
            scaler,
            namespace,
            typefaceMetrics
        )

    /**
     * Optional only in that an absent expression gives null. Any Throwable during evaluation is
     * logged with node, field and expression, then rethrown to the enclosing wrapper's catch.
     */
    private fun optionalEvaluate(
        node: ExpressionTreeNode?,
        sourceInfo: Any,
        field: String,
        namespace: EvaluationNamespace
    ): Any? {
        return node?.let {
            try {
                evaluate(node, makeEvaluationContext(namespace))
            } catch (t: Throwable) {
                log.warn("Evaluation error", t, value = mapOf("node" to sourceInfo, "field" to field, "expression" to node))
                throw t
            }
        }
    }

    /**
     * A fixed value is scaled from its unit. An expression is evaluated in a fresh context, and a
     * null result counts as 0.0 with a warning instead of failing the node.
     */
    private fun padding(padding: ParsedPadding, namespace: EvaluationNamespace): Double =
        when (padding) {
            is ParsedPadding.Value -> {
                scaler.scale(padding.amount, padding.unit)
            }
            is ParsedPadding.Expression -> {
                val expr = evaluate(padding.expr, makeEvaluationContext(namespace))

                if (expr == null) {
                    log.warn("Nil value for padding expression, returning 0", value = mapOf("expression" to padding.expr))
                    0.0
                } else {
                    expr.forceAsDouble()
                }
            }
        }

    /**
     * Same wrapper shape as forEachItem, but the warning carries no throwable.
     */
    private fun rectangleItem(node: RectangleNode, availableWidth: Double, namespace: SplitNamespace): DisplayItem.Rectangle? {
        log.addContextKey("rectangle.id", node.id ?: "(no id)")
        return try {
            throwingRectangleItem(node, availableWidth, namespace)
        } catch (t: Exception) {
            log.warn("Error processing rectangle node")
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Catches only Exception, logs it with the node, field and expression, and rethrows it. A
     * failing required field therefore drops the enclosing node through its wrapper.
     */
    private fun requireEvaluate(node: ExpressionTreeNode, sourceInfo: Any, field: String, namespace: EvaluationNamespace): Any {
        return try {
            node.requireEvaluate(makeEvaluationContext(namespace))
        } catch (t: Exception) {
            log.warn("Evaluation error", t, value = mapOf("node" to sourceInfo, "field" to field, "expression" to node))
            throw t
        }
    }

    /**
     * Builds styled text for a node that has a source, and returns null when it has none. The
     * style may evaluate to a text-style wrapper, to a TextStyle made into a DisplayTextStyle, or
     * to a DisplayTextStyle. The style argument is used only for another non-null type. A null
     * style result returns null even when a fallback is given.
     */
    private fun spannableString(
        node: TextNode,
        eval: EvaluationContext,
        namespace: SplitNamespace,
        style: DisplayTextStyle?
    ): SpannableString? {
        val content = node.source ?: return null

        val evaluatedStyleExpr = evaluate(node.textStyle, eval)

        if (evaluatedStyleExpr == null) {
            log.warn("No text style found", value = mapOf("expression" to node.textStyle))
            return null
        }

        val textStyle = (evaluatedStyleExpr as? EvaluationNamespaceTextStyleWrapper)?.textStyle
            ?: (evaluatedStyleExpr as? TextStyle)?.let { DisplayTextStyle.make(it, log, typefaceMetrics, eval) }
            ?: (evaluatedStyleExpr as? DisplayTextStyle)
            ?: run {
                if (style == null) {
                    log.warn("No text style found", value = mapOf("expression" to node.textStyle))
                    return null
                }

                style
            }

        // With a format, a Date goes through formatDate, an article wrapper through formatText,
        // and a Long through numberFormatter. Any other value, Int and null included, gives null.
        // Without a format, numberFormatter groups Long and Int, so 12345 becomes 12,345 under an
        // English locale. A String is used as is, and anything else gives null.
        val sourceValue = evaluate(content, eval)

        val formattedText: String = node.format?.let { dateFormat ->
            when (sourceValue) {
                is Date -> {
                    val formattedDate = formatDate(sourceValue, dateFormat, namespace)
                    if (formattedDate == null) {
                        log.warn("Failed to format date", value = mapOf("date" to sourceValue, "format" to dateFormat))
                        return null
                    }
                    return@let formattedDate
                }
                is EvaluationNamespaceArticleWrapper -> {
                    val formattedText = formatText(sourceValue.article, dateFormat, namespace)
                    if (formattedText == null) {
                        log.warn("Failed to format text", value = mapOf("article" to sourceValue.article, "format" to dateFormat))
                        return null
                    }
                    return@let formattedText
                }
                is Long -> return@let numberFormatter.format(sourceValue)
                else -> {
                    log.warn("Unsupported format source value type", value = mapOf("sourceValue" to (sourceValue ?: "(null)")))
                    return null
                }
            }
        } ?: (sourceValue as? Long)?.let {
            numberFormatter.format(it)
        } ?: (sourceValue as? Int)?.let {
            numberFormatter.format(it)
        } ?: (sourceValue as? String)
            ?: return null

        // Every span covers the whole text with exclusive bounds. The style therefore applies
        // evenly and does not spread to text appended later, as in a join or a concatenation.
        val str = SpannableStringBuilder(formattedText).apply {
            setSpan(
                AlignmentSpan.Standard(textStyle.alignment.layoutAlignment),
                0,
                formattedText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            setSpan(
                CustomTypefaceSpan(textStyle.font.fontDescriptor.typeface),
                0,
                formattedText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            setSpan(
                AbsoluteSizeSpan(scaler.scaleTextSizeToPixels(textStyle.font.fontDescriptor.size).toInt()),
                0,
                formattedText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Only SINGLE adds an UnderlineSpan; a null underline adds none.
            when (textStyle.underline) {
                TextUnderline.SINGLE ->
                    setSpan(UnderlineSpan(),
                        0,
                        formattedText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                null -> {}
            }

            // The color is chosen now from viewInfo.colorMode, so the text is built for that one
            // mode.
            setSpan(
                ForegroundColorSpan(if (viewInfo.colorMode == ColorMode.LIGHT) textStyle.color.light else textStyle.color.dark),
                0,
                formattedText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // A link that evaluates to anything but a String is ignored. A string makes the whole
            // text clickable through CustomClickableSpan.
            node.link?.let {
                (evaluate(it, eval) as? String)
                    ?.let { url ->
                        setSpan(
                            CustomClickableSpan(url),
                            0,
                            formattedText.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
            }
        }
        return SpannableString(str)
    }

    private fun stylingItem(
        node: StylingContentNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        forcedHeight: Double?,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Styling? {
        // Same wrapper shape as forEachItem. Every top-level item, fragment and alternative is
        // sized through this wrapper.
        log.addContextKey("content.id", node.id ?: "(no id)")
        return try {
            throwingStylingItem(node, info, availableHeight, availableWidth, forcedHeight, columnSpan, modifiers, namespace)
        } catch (t: Exception) {
            log.warn("Error processing styling node", t)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Each alternative is sized like a styling node; those that drop out are left out, and a
     * container with none left is dropped.
     */
    private fun alternativesItem(
        node: AlternativesNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Alternatives? =
        node.alternatives.mapNotNull { alternative ->
            stylingItem(alternative.content, info, availableHeight, availableWidth, null, columnSpan, modifiers, namespace)
                ?.let { DisplayItem.Alternatives.Alternative(alternative.id, it) }
        }.takeIf { it.isNotEmpty() }?.let { DisplayItem.Alternatives(node.id, it) }

    /**
     * Builds an embedded HTML item in a pooled context. The source must be a String or a URL;
     * otherwise badType is thrown and the catch below drops the node. width is required and height
     * optional. With no height, the item is marked hasDynamicHeight and sized with height 0. A
     * stored id lets later expressions read the item.
     */
    private fun htmlItem(node: HtmlNode, availableWidth: Double, namespace: SplitNamespace): DisplayItem.Html? {
        log.addContextKey("html.id", node.id ?: "(no id)")
        return try {
            inContextWithNamespace(namespace) { evalContext ->
                if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return@inContextWithNamespace null
                val source = when (val v = requireEvaluate(node.source, node, "source", namespace)) {
                    is String, is URL -> v.toString()
                    else -> throw badType(node.source, String::class, v::class)
                }
                val width = requireEvaluate(node.width, node, "width", namespace).forceAsRounded()
                val height = optionalEvaluate(node.height, node, "height", namespace)?.forceAsRounded()
                DisplayItem.Html(
                    backgroundColor = node.backgroundColor?.let { evaluate(it, evalContext) }?.let { color(it) }
                        ?: DisplayColorVariants.clear,
                    embedCapturesTouches = optionalEvaluate(node.embedCapturesTouches, node, "embedCapturesTouches", namespace) == true,
                    hasDynamicHeight = height == null,
                    id = node.id,
                    instance = 0,
                    midY = node.midY,
                    positionSwitch = node.positionSwitch,
                    size = Size(width, height ?: 0.0),
                    source = source,
                    x = node.x,
                    y = node.y
                ).also { html -> html.id?.let { namespace.set(it, html) } }
            }
        } catch (t: Exception) {
            log.warn("Error processing html node", t)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Also called for each concatenate child of a text node, so a failing child is dropped alone
     * and does not fail its parent.
     */
    private fun textItem(
        node: TextNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        namespace: SplitNamespace
    ): DisplayItem.Text? {
        log.addContext(mapOf("text.id" to (node.id ?: "(no id)"), "text.source" to (node.source ?: "")))
        return try {
            throwingTextItem(node, info, availableHeight, availableWidth, namespace)
        } catch (t: Exception) {
            log.warn("Error processing text", t, value = mapOf("node" to node))
            null
        } finally {
            log.popContext()
        }
    }

    private fun videoItem(
        node: VideoNode,
        availableHeight: Double?,
        availableWidth: Double,
        namespace: SplitNamespace
    ): DisplayItem.Video? {
        log.addContextKey("video.id", node.id ?: "(no id)")
        return try {
            throwingVideoItem(node, availableHeight, availableWidth, namespace)
        } catch (t: Exception) {
            log.warn("Error processing video node", t)
            null
        } finally {
            log.popContext()
        }
    }

    /**
     * Repeats the node's content for each element of source, which must be a List or a collection
     * wrapper, and stacks the results in an outer Styling. Each non-null element becomes its own
     * LinearVertical Styling, whose sizingNames record foreachIndex, foreachItem and foreachCount.
     * Null elements are skipped but keep their index, so [a, null, b] yields two children with
     * indexes 0 and 2 and a count of 3.
     */
    private fun throwingForEachItem(
        node: ForEachNode,
        info: ItemInfo,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Styling? =
        inContextWithNamespace(namespace) { evalContext ->
            if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return@inContextWithNamespace null

            val collEval = evaluate(node.source, evalContext)

            val coll = if (collEval is List<*>) {
                collEval
            } else if (collEval is EvaluationNamespaceCollectionWrapper) {
                collEval.collection
            } else {
                log.warn("ForEach source was not a list", value = mapOf("sourceValue" to (collEval ?: "(null)")))
                return@inContextWithNamespace null
            }

            // Only articles carry a list layout style. For titles and banner ads it is null on
            // both the inner and the outer Styling.
            val listLayoutStyleType = (info as? ItemInfo.Article)?.info?.article?.listLayoutStyleType

            val forEachItems = coll.mapIndexed { index, item ->
                item?.let {
                    val forEachExtras = mapOf(
                        "foreachIndex" to index,
                        "foreachItem" to item,
                        "foreachCount" to coll.size
                    )
                    // The bindings are made with the outer evalContext, then run over a new
                    // SplitNamespace whose constants are the current namespace. Outer names stay
                    // readable, while the new layer starts with no local values.
                    val bindings = Bindings.makeWithNames(forEachExtras, evalContext)

                    bindings.run(SplitNamespace(namespace, emptyMap())) { newNamespace ->
                        val displayItems = node.content.content.flatMap {
                            // Children are sized with no available height, whatever the caller
                            // had.
                            displayItem(
                                it,
                                info,
                                null,
                                availableWidth,
                                columnSpan,
                                modifiers,
                                newNamespace
                            )
                        }

                        // Each element's wrapper has no padding, a clear background and the
                        // caller's columnSpan, so the element is laid out as a plain vertical
                        // group.
                        DisplayItem.Styling(
                            anchor = null,
                            backgroundColor = DisplayColorVariants.clear,
                            bindings = emptyList(),
                            borderColor = null,
                            borderWidth = null,
                            childLayout = DisplayItem.Styling.ChildLayout.LinearVertical,
                            cornerRadius = 0.0,
                            children = displayItems,
                            columnSpan = columnSpan,
                            float = null,
                            height = null,
                            id = null,
                            listLayoutStyle = listLayoutStyleType,
                            maxY = null,
                            minHeight = null,
                            padding = EdgeInsets.zero,
                            positionSwitch = null,
                            rowScrollEnabled = false,
                            scrollBackground = null,
                            shadow = null,
                            sizingNames = forEachExtras,
                            squeezeOrder = emptyList(),
                            sticky = null,
                            tapTargets = emptyList(),
                            width = null,
                            x = null,
                            y = null
                        )
                    }
                }
            }.filterNotNull()

            // No layout or LINEAR_VERTICAL stacks the elements vertically. FLOW_HORIZONTAL flows
            // them centered, and a missing width only draws a warning.
            val childLayout = when (node.childLayout) {
                null,
                ChildLayout.LINEAR_VERTICAL -> DisplayItem.Styling.ChildLayout.LinearVertical
                ChildLayout.FLOW_HORIZONTAL -> {
                    if (node.width == null) {
                        log.warn("No width specified for foreach node with flowHorizontal childLayout")
                    }
                    DisplayItem.Styling.ChildLayout.FlowHorizontal(FlowAlignment.CENTER)
                }
            }

            // An explicit width is evaluated against the outer namespace and rounded. Without one,
            // the outer Styling's width stays null.
            val widthValue: Double? =
                node.width?.let { width ->
                    optionalEvaluate(width, node, "width", namespace)
                }?.forceAsRounded()

            DisplayItem.Styling(
                anchor = null,
                backgroundColor = DisplayColorVariants.clear,
                bindings = emptyList(),
                borderColor = null,
                borderWidth = null,
                childLayout = childLayout,
                cornerRadius = 0.0,
                children = forEachItems,
                columnSpan = columnSpan,
                float = null,
                height = null,
                id = null,
                listLayoutStyle = listLayoutStyleType,
                maxY = null,
                minHeight = null,
                padding = EdgeInsets.zero,
                positionSwitch = null,
                rowScrollEnabled = false,
                scrollBackground = null,
                shadow = null,
                squeezeOrder = emptyList(),
                sticky = null,
                tapTargets = emptyList(),
                width = widthValue,
                x = null,
                y = null
            )
        }

    /**
     * Sizes a named fragment in place of this node. After includeIf, source must evaluate to a
     * String naming an entry of layoutSpec.fragmentLayouts. That entry is sized through
     * stylingItem in the same namespace, with no forced height. A non-string source or an unknown
     * name logs a warning and gives null.
     */
    private fun throwingFragmentItem(
        node: FragmentNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Styling? =
        inContextWithNamespace(namespace) { evalContext ->
            val v = if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return@inContextWithNamespace null
                    else evaluate(node.source, evalContext)

            val fragmentName = if (v is String) v
                else {
                    log.warn("Fragment source value was not string", value = mapOf("sourceValue" to (v ?: "(null)")))
                    return@inContextWithNamespace null
            }

            // The inner try pops this extra key on every exit, including the early return, before
            // the outer wrapper pops its own.
            log.addContextKey("fragment.source.name", fragmentName)
            try {
                // Names are matched exactly in list order, so with duplicate names the first entry
                // wins.
                val fragment = layoutSpec.fragmentLayouts.firstOrNull { it.name == fragmentName }
                if (fragment == null) {
                    log.warn("No fragment with name found")
                    return@inContextWithNamespace null
                }
                stylingItem(fragment.content, info, availableHeight, availableWidth, null, columnSpan, modifiers, namespace)
            } finally {
                log.popContext()
            }
        }

    /**
     * Passes an HStackItemInContext as the block for the pooled context. The block's result comes
     * back untyped and is cast to DisplayItem.HStack?.
     */
    private fun throwingHStackItem(
        node: HStackNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.HStack? =
        inContextWithNamespace(namespace, HStackItemInContext(node, availableWidth, this, info, availableHeight, columnSpan, modifiers, namespace)) as DisplayItem.HStack?

    /**
     * The sizing of an HStack in an evaluation context, which HStackItemInContext runs.
     */
    internal fun hstackItemInContext(
        node: HStackNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace,
        evalContext: EvaluationContext
    ): DisplayItem.HStack? {
            if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return null

            // The node's bindings run over namespace, and every expression below uses the
            // namespace they yield.
            return Bindings.tryWithSpecBindings(node.bindings, log, evalContext).run(namespace) { newNamespace ->
                val spacingValue: Double =
                    node.spacing?.let { spacing ->
                        optionalEvaluate(spacing, node, "spacing", newNamespace)
                    }?.forceAsRounded() ?: 0.0


                // Each child gets the whole width left after padding, not a share of it, and the
                // full availableHeight.
                val padding = node.padding?.let { edgeInsets(it, newNamespace) } ?: EdgeInsets.zero
                val availableWidth = availableWidth - padding.width
                val content = node.content.content
                    .flatMap {
                        displayItem(
                            it,
                            info,
                            availableHeight,
                            availableWidth,
                            columnSpan,
                            modifiers,
                            newNamespace
                        )
                    }

                // A stack whose children all dropped is dropped too; return@run hands the null
                // back out through run.
                if (content.isEmpty()) return@run null

                // A stack with no alignment is treated as MIDDLE.
                val stackAlignment = node.stackAlignment ?: StackAlignment.MIDDLE

                // Adds the child widths plus one spacing per gap, and a child without a size
                // counts as zero. Widths 40, 60 and 20 with spacing 8 give 120 + 2 × 8 = 136.
                val contentsWidth =
                    content.sumOf { it.nodeSize?.width ?: 0.0 }
                        .let { contentSum ->
                            if (content.size > 1)
                                contentSum + (content.size - 1) * spacingValue
                            else contentSum
                        }

                // TOP, MIDDLE and BOTTOM need only the tallest child. The baseline modes add the
                // largest part above the baseline to the largest part below it, so children
                // aligned on a shared baseline fit.
                val contentsHeight = when (stackAlignment) {
                    StackAlignment.TOP, StackAlignment.MIDDLE, StackAlignment.BOTTOM -> {
                        content.mapNotNull { it.nodeSize?.height }
                            .maxOrNull() ?: 0.0
                    }
                    StackAlignment.FIRST_BASELINE -> {
                        // Text children use textFirstBaseline and other children their mid-height.
                        // A text 30 high with baseline 24 and an image 40 high (baseline 20) give
                        // a largest part above of 24. The largest part below is max(6, 20) = 20,
                        // so the height is 44.
                        val maxHeightAndFirstBaseline =
                            content.map { item ->
                                val height = item.nodeSize?.height ?: 0.0
                                height to ((item as? DisplayItem.Text)?.textFirstBaseline
                                    ?: (height / 2.0))
                            }.let { heightAndFirstBaseline ->
                                heightAndFirstBaseline.map { pair ->
                                    pair.second
                                }.maxOrNull() ?: 0.0
                            }

                        val maxHeightAfterFirstBaseline =
                            content.map { item ->
                                val height = item.nodeSize?.height ?: 0.0
                                val heightAfterFirstBaseline =
                                    height - ((item as? DisplayItem.Text)?.textFirstBaseline
                                        ?: (height / 2.0))

                                heightAfterFirstBaseline
                            }.maxOrNull() ?: 0.0

                        val baselineHeight = maxHeightAndFirstBaseline + maxHeightAfterFirstBaseline
                        baselineHeight
                    }
                    StackAlignment.LAST_BASELINE -> {
                        // Same idea for the last baseline. A text 30 high with last baseline 26
                        // and an image 40 high give max(4, 20) = 20 below and max(26, 20) = 26
                        // above, so 46.
                        val maxHeightAfterLastBaseline =
                            content.map { item ->
                                val height = item.nodeSize?.height ?: 0.0
                                height to
                                    (
                                        height - ((item as? DisplayItem.Text)?.textLastBaseline
                                            ?: (height / 2.0))
                                        )
                            }.let { heightAndAfterLastBaseline ->
                                heightAndAfterLastBaseline.map { pair ->
                                    pair.second
                                }.maxOrNull() ?: 0.0
                            }

                        val maxLastBaseline =
                            content.map { item ->
                                val height = item.nodeSize?.height ?: 0.0
                                val lastBaseline = (item as? DisplayItem.Text)?.textLastBaseline ?: (height / 2.0)
                                lastBaseline
                            }.maxOrNull() ?: 0.0

                        val baselineHeight = maxHeightAfterLastBaseline + maxLastBaseline
                        baselineHeight
                    }
                }

                // Padding is added to the content height here and to contentsWidth below. An
                // explicit width or height replaces these sums, with no padding added. With
                // contentsWidth 136 and a padding width of 20, the default width is 156.
                val totalHeight = padding.height + contentsHeight

                val width = node.width?.let { optionalEvaluate(it, node, "width", newNamespace)?.forceAsRounded() }
                val height = node.height?.let { optionalEvaluate(it, node, "height", newNamespace)?.forceAsRounded() }

                // The corner radius is converted with forceAsDouble and, unlike the sizes here,
                // not rounded.
                val cornerRadiusValue = node.cornerRadius?.let { optionalEvaluate(it, node, "cornerRadius", newNamespace)?.forceAsDouble() }

                // A missing background, or one that color cannot convert, stays clear.
                val backgroundColor =
                    node.backgroundColor
                        ?.let { optionalEvaluate(it, node, "backgroundColor", newNamespace) }
                        ?.let { color(it) }
                        ?: DisplayColorVariants.clear

                // Each binding map is copied into a new map with the same entries.
                DisplayItem.HStack(
                    backgroundColor = backgroundColor,
                    bindings = node.bindings.map { binding -> binding.mapValues { it.value } },
                    children = content,
                    cornerRadius = cornerRadiusValue ?: 0.0,
                    id = node.id,
                    padding = padding,
                    positionSwitch = node.positionSwitch,
                    spacing = spacingValue,
                    stackAlignment = stackAlignment,
                    width = width ?: contentsWidth + padding.width,
                    height = height ?: totalHeight,
                    x = node.x,
                    y = node.y
                )
            }
    }

    /**
     * Sizes an image node in a pooled context. After includeIf, it writes availableWidth and
     * availableHeight into self, so width and height expressions can use them. The source is tried
     * in turn as a URL, a URL string, a Drawable and a drawable wrapper. With none of these, an
     * article gets the fallbackImage expression, flagged isFallback, unless the modifiers say to
     * omit its placeholder. Anything else, titles and banner ads included, logs a warning and
     * gives null.
     */
    private fun throwingImageItem(
        node: ImageNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Image? =
        inContextWithNamespace(namespace) { evalContext ->
            if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return@inContextWithNamespace null

            modifySelf(namespace) {
                availableHeight?.let { h ->
                    it["availableHeight"] = h
                }

                it["availableWidth"] = availableWidth
            }

            val width: Double = availableWidth

            val backgroundColor = node.backgroundColor?.let { evaluate(it, evalContext) }?.let { color(it) }
            val evaluatedSource = evaluate(node.source, evalContext)
            val (imageContent, isFallback) =
                (evaluatedSource as? URL)?.let(::imageSelectionWithUrl)
                    ?: (evaluatedSource as? String)
                        ?.let { source ->
                            try {
                                // A string that is not a valid URL falls through to the later
                                // candidates instead of failing the node.
                                URL(source)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        ?.let(::imageSelectionWithUrl)
                    ?: (evaluatedSource as? Drawable)?.let(::imageSelectionWithDrawable)
                    ?: (evaluatedSource as? EvaluationNamespaceDrawableWrapper)
                        ?.drawable
                        ?.let(::imageSelectionWithDrawable)
                    ?: (info as? ItemInfo.Article)
                        ?.takeIf { article -> !modifiers.shouldOmitPlaceholder(article.info.article.originalIndex) }
                        ?.let {
                            // No usable source, fall back to the node's fallback image
                            when (val fallbackImageEval = optionalEvaluate(node.fallbackImage, node, "fallbackImage", namespace)) {
                                is Drawable -> ImageSelectionInfo(
                                    DisplayItem.Image.ImageContent.DrawableImage(
                                        fallbackImageEval
                                    ), true
                                )
                                is EvaluationNamespaceDrawableWrapper ->
                                    ImageSelectionInfo(
                                        DisplayItem.Image.ImageContent.DrawableImage(
                                            fallbackImageEval.drawable
                                        ), true
                                    )
                                else -> {
                                    // This returns null from the whole block, not just from the
                                    // let.
                                    log.warn("No source or fallback image found for article")
                                    return@inContextWithNamespace null
                                }
                            }
                        }
                    ?: run {
                        log.warn("No source image found")
                        return@inContextWithNamespace null
                    }

            // optionalEvaluate reads namespace, which already holds the availableWidth written
            // above.
            val contentFixedWidth = optionalEvaluate(node.width, node, "width", namespace)

            // An explicit width wins. Otherwise a fallback fills the available width, and a
            // Drawable source uses its intrinsic width through scaler.scalePixels. A URL, or
            // drawable content without an image, fills the available width.
            val imageWidth =
                contentFixedWidth?.forceAsRounded()
                    ?: run {
                        if (isFallback) {
                            width
                        } else {
                            when (val v = imageContent) {
                                is DisplayItem.Image.ImageContent.DrawableImage ->
                                    v.image?.let { scaler.scalePixels(it.intrinsicWidth.toDouble()) } ?: width
                                else -> width
                            }
                        }
                    }

            val contentFixedHeight = optionalEvaluate(node.height, node, "height", namespace)

            // The height comes from, in order, an explicit height, the drawable's own proportions
            // scaled to imageWidth, or the article's imageWidth and imageHeight. When scalePixels
            // scales linearly, a drawable 200 by 100 shown 300 wide gives 150. An article image
            // 1200 by 800 shown 300 wide gives 300 / 1.5 = 200. A fallback is a drawable, so it
            // keeps its own proportions even though it fills the width.
            val imageHeight =
                contentFixedHeight?.forceAsRounded()
                    ?: (imageContent as? DisplayItem.Image.ImageContent.DrawableImage)?.image?.let { contentImage ->
                        val ratio = imageWidth / scaler.scalePixels(contentImage.intrinsicWidth.toDouble())
                        rounder(scaler.scalePixels(contentImage.intrinsicHeight.toDouble()) * ratio)
                    }
                    ?: (info as? ItemInfo.Article)?.info?.article?.let { articleInfo ->
                        if (articleInfo.imageWidth > 0 && articleInfo.imageHeight > 0) {
                            rounder(imageWidth / (articleInfo.imageWidth.toDouble() / articleInfo.imageHeight))
                        } else {
                            null
                        }
                    }
                    ?: run {
                        // With no fixed height, no drawable image and no usable article
                        // dimensions, the image cannot be sized, so it is dropped.
                        log.warn("Couldn't determine height for image", null)
                        return@inContextWithNamespace null
                    }

            RAssert.INSTANCE.assert_(!imageHeight.isNaN())

            // Metadata of any other type is discarded instead of failing the node.
            val imageMetadata = optionalEvaluate(node.metadata, node, "metadata", namespace) as? ArticleImageMetadata

            val padding = node.padding?.let { edgeInsets(it, namespace).rounded(rounder) } ?: EdgeInsets.zero

            // Evaluated with the pooled evalContext directly, not through this class's logging
            // requireEvaluate.
            val cornerRadius = node.cornerRadius?.let { it.requireEvaluate(evalContext).forceAsRounded() }

            val image = DisplayItem.Image(
                backgroundColor = backgroundColor ?: DisplayColorVariants.clear,
                content = imageContent,
                cornerRadius = cornerRadius ?: 0.0,
                id = node.id,
                midY = node.midY,
                metadata = imageMetadata,
                mode = node.mode,
                imageCrop = node.imageCrop,
                padding = padding,
                positionSwitch = node.positionSwitch,
                size = Size(imageWidth, imageHeight),
                sizeParameters = node.sizeParameters,
                tapTargets = collectTargets(node).mapNotNull { evaluate(it, evalContext) },
                x = node.x,
                y = node.y
            )

            // Storing the finished image under its id lets expressions of later nodes in the same
            // namespace read it.
            image.id?.let { identifier ->
                namespace.set(identifier, image)
            }

            image
        }

    /**
     * Both helpers set isFallback to false, so a Drawable source is sized by its intrinsic width
     * and not stretched to the available width.
     */
    private fun imageSelectionWithDrawable(evaluatedSource: Drawable) =
        ImageSelectionInfo(
            DisplayItem.Image.ImageContent.DrawableImage(
                evaluatedSource
            ), false
        )

    private fun imageSelectionWithUrl(evaluatedSource: URL) =
        ImageSelectionInfo(
            DisplayItem.Image.ImageContent.URL(
                evaluatedSource
            ), false
        )

    /**
     * Writes availableWidth into self before includeIf is checked, then builds the rectangle in a
     * pooled context; run only chains the build after modifySelf. A gradient wins over
     * backgroundColor, and with neither the background is clear. width defaults to availableWidth,
     * while height is required, so a failing height drops the rectangle.
     */
    private fun throwingRectangleItem(
        node: RectangleNode,
        availableWidth: Double,
        namespace: SplitNamespace
    ): DisplayItem.Rectangle? =
        modifySelf(namespace) { selfDicModifier ->
            selfDicModifier["availableWidth"] = availableWidth
        }
        .run {
            inContextWithNamespace(namespace) { evalContext ->
                if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return@inContextWithNamespace null

                // A background color that color cannot convert is logged and then treated as
                // absent.
                val backgroundColor = node.backgroundColor?.let { evaluate(it, evalContext) }?.let(::color)
                val gradient = node.gradient?.let { displayGradient(it, namespace) }
                val background: DisplayItem.Rectangle.Background = gradient?.let(DisplayItem.Rectangle.Background::Gradient)
                        ?: DisplayItem.Rectangle.Background.Color(backgroundColor ?: DisplayColorVariants.clear)

                val width = node.width?.let { width ->
                    requireEvaluate(width, node, "width", namespace).forceAsRounded()
                } ?: availableWidth
                val height = requireEvaluate(node.height, node, "height", namespace).forceAsRounded()

                DisplayItem.Rectangle(
                    background = background,
                    id = node.id,
                    midY = node.midY,
                    positionSwitch = node.positionSwitch,
                    size = Size(width, height),
                    tapTargets = collectTargets(node).mapNotNull { evaluate(it, evalContext) },
                    x = node.x,
                    y = node.y
                ).also {
                    it.id?.let { identifier ->
                        namespace.set(identifier, it)
                    }
                }
            }
        }

    /**
     * Sizes a styling container. It writes availableWidth and availableHeight into self before
     * includeIf, runs the node's bindings, evaluates the box properties and sizes every child. The
     * forced height from the modifiers wins over the node's own height, and children get that
     * height as their availableHeight. Required fields throw on failure and drop the node through
     * stylingItem's catch; optional fields are left missing.
     */
    private fun throwingStylingItem(
        node: StylingContentNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        forcedHeight: Double?,
        columnSpan: Int,
        modifiers: StylingLayoutModifiers,
        namespace: SplitNamespace
    ): DisplayItem.Styling? {
        modifySelf(namespace) {
            availableHeight?.let { h ->
                it["availableHeight"] = h
            }

            it["availableWidth"] = availableWidth
        }

        return inContextWithNamespace(namespace) { evalContext ->
            if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return@inContextWithNamespace null

            val bindings = Bindings.tryWithSpecBindings(node.bindings, log, evalContext)

            // This list is filled inside the bindings block below, and the returned Styling holds
            // it as children.
            val content = mutableListOf<DisplayItem>()

            bindings.run(namespace) { newNamespace ->
                val padding =
                    node.padding?.let { p ->
                        edgeInsets(p, newNamespace).rounded(rounder)
                    } ?: EdgeInsets.zero

                // With neither a forced height nor a height expression, finalHeight is null, and
                // the Styling is sized by its children downstream.
                val finalHeight =
                    forcedHeight
                        ?: node.height
                            ?.let { height ->
                                optionalEvaluate(height, node, "height", newNamespace)
                            }
                            ?.let { it.forceAsRounded() }

                // A fixed width replaces the incoming width for children and is reported as the
                // item's width. Without one, the reported width is null even though the children
                // were sized to availableWidth.
                val fixedWidth = node.width?.let { requireEvaluate(it, node, "width", newNamespace).forceAsRounded() }

                val availableWidth = fixedWidth ?: availableWidth

                // A backgroundColor that fails to evaluate drops the node. A value that color
                // cannot convert only leaves the background clear.
                val backgroundColor =
                    node.backgroundColor
                        ?.let { requireEvaluate(it, node, "backgroundColor", newNamespace) }
                        ?.let { color(it) }

                val rowScrollBackgroundColor =
                    node.scrollBackgroundColor
                        ?.let { f ->
                            optionalEvaluate(f, node, "scrollBackgroundColor", newNamespace)
                        }
                        ?.let { color(it) }

                val borderColor =
                    node.borderColor
                        ?.let { f -> optionalEvaluate(f, node, "borderColor", newNamespace) }
                        ?.let { color(it) }

                val borderWidthValue: Double? =
                    node.borderWidth
                        ?.let { f -> optionalEvaluate(f, node, "borderWidth", newNamespace) }
                        ?.forceAsRounded()

                val cornerRadiusValue = node.cornerRadius?.let { requireEvaluate(it, node, "cornerRadius", newNamespace).forceAsRounded() }

                // A shadow color that does not convert gives no shadow at all, and its radius and
                // offsets are then not evaluated.
                val shadow = node.shadow?.let { shadow ->
                    requireEvaluate(shadow.color, node, "shadow.color", newNamespace)
                        .let(::color)
                        ?.let { color ->
                            val radius = requireEvaluate(shadow.radius, node, "shadow.radius", newNamespace).forceAsRounded()
                            val offsetX = requireEvaluate(shadow.offsetX, node, "shadow.offsetX", newNamespace).forceAsRounded()
                            val offsetY = requireEvaluate(shadow.offsetY, node, "shadow.offsetY", newNamespace).forceAsRounded()

                            DisplayShadow(
                                color = color,
                                radius = radius,
                                offset = Size(offsetX, offsetY)
                            )
                        }
                }

                // Children get the width left after padding: 320 available with a padding width of
                // 32 leaves 288.
                node.content
                    .content
                    .forEach {
                        val displayItems = displayItem(
                            it,
                            info,
                            finalHeight,
                            availableWidth - padding.width,
                            columnSpan,
                            modifiers,
                            newNamespace
                        )

                        content.addAll(displayItems)
                    }

                val listLayoutStyleType = (info as? ItemInfo.Article)?.info?.article?.listLayoutStyleType

                // Tap targets that evaluate to null are left out.
                val tapTargets =
                    collectTargets(node).mapNotNull {
                        optionalEvaluate(it, node, "tapTarget", newNamespace)
                    }

                // An anchor that is not a String is dropped silently.
                val anchor = node.anchor?.let { optionalEvaluate(it, node, "anchor", newNamespace) as? String }

                // The slot expression sees extra names, top and bottom, bound to the two
                // Sticky.Slot values, so it can name a slot directly; any other result throws.
                // reserveSpace must be a Boolean when given, and defaults to false.
                val sticky = node.sticky?.let { s ->
                    val slotNamespace = SplitNamespace(
                        newNamespace, mapOf(
                            "top" to Sticky.Slot.TOP,
                            "bottom" to Sticky.Slot.BOTTOM
                        )
                    )


                    val slot = requireEvaluate(s.slot, node, "sticky.slot", slotNamespace)
                        .let {
                            (it as? Sticky.Slot) ?: run {
                                log.warn("Couldn't convert slot expression return value to Slot: $it")
                                throw badType(s.slot, Sticky.Slot::class, it::class)
                            }
                        }

                    val reserveSpace = s.reserveSpace?.let {
                        requireEvaluate(it, node, "sticky.reserveSpace", newNamespace).let { v ->
                            (v as? Boolean) ?: run {
                                log.warn("Couldn't convert reserveSpace expression return value to boolean: $v")
                                throw badType(it, Boolean::class, v::class)
                            }
                        }
                    }

                    Sticky(
                        slot = slot,
                        reserveSpace = reserveSpace ?: false
                    )
                }

                // Unlike the sticky fields, a non-Boolean here only warns and counts as false.
                val rowScrollEnabled = node.rowScrollEnabled?.let { f ->
                    optionalEvaluate(f, node, "rowScrollEnabled", newNamespace)
                        .let {
                            (it as? Boolean) ?: run {
                                log.warn("Couldn't convert rowScrollEnabled to a boolean: $it")
                                null
                            }
                        }
                } ?: false

                // childLayout is LinearVertical for every plain styling node; in this class only a
                // forEach node builds FlowHorizontal.
                return@run DisplayItem.Styling(
                    anchor = anchor,
                    backgroundColor = backgroundColor ?: DisplayColorVariants.clear,
                    bindings = node.bindings,
                    borderColor = borderColor,
                    borderWidth = borderWidthValue,
                    childLayout = DisplayItem.Styling.ChildLayout.LinearVertical,
                    cornerRadius = cornerRadiusValue ?: 0.0,
                    children = content,
                    columnSpan = columnSpan,
                    float = node.float,
                    height = finalHeight,
                    id = node.id,
                    listLayoutStyle = listLayoutStyleType,
                    maxY = node.maxY,
                    minHeight = node.minHeight,
                    padding = padding,
                    positionSwitch = node.positionSwitch,
                    rowScrollEnabled = rowScrollEnabled,
                    scrollBackground = rowScrollBackgroundColor,
                    shadow = shadow,
                    squeezeOrder = node.squeezeOrder,
                    sticky = sticky,
                    tapTargets = tapTargets,
                    width = fixedWidth,
                    x = node.x,
                    y = node.y
                )
            }
        }
    }

    /**
     * Sizes a text node. It writes availableWidth and availableHeight into self, checks includeIf,
     * then resolves the style to one of three known types, with no fallback. The text comes from
     * source, else join, else concatenate. It is then laid out with StaticLayout at the resolved
     * width to get its height, natural width and baselines.
     */
    private fun throwingTextItem(
        node: TextNode,
        info: ItemInfo,
        availableHeight: Double?,
        availableWidth: Double,
        namespace: SplitNamespace
    ): DisplayItem.Text? {
        modifySelf(namespace) {
            availableHeight?.let { h ->
                it["availableHeight"] = h
            }

            it["availableWidth"] = availableWidth
        }

        return inContextWithNamespace(namespace) { evalContext ->
            if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return@inContextWithNamespace null

            val textStyleValue = evaluate(node.textStyle, evalContext)

            if (textStyleValue == null) {
                log.warn("No text style found", value = mapOf("expression" to node.textStyle))
                return@inContextWithNamespace null
            }

            val textStyle = (textStyleValue as? EvaluationNamespaceTextStyleWrapper)?.textStyle
                ?: (textStyleValue as? TextStyle)?.let { DisplayTextStyle.make(it, log, typefaceMetrics, evalContext) }
                ?: (textStyleValue as? DisplayTextStyle)
                ?: run {
                    log.warn("Text style expression resulted in unrecognized type", value = mapOf("expression" to node.textStyle, "value" to textStyleValue))
                    return@inContextWithNamespace null
                }

            val padding = node.padding?.let { padding ->
                edgeInsets(padding, namespace)
                    .rounded(rounder)
            } ?: EdgeInsets.zero

            // Source text must carry its own style, while join passes this node's style as the
            // fallback to every part. Concatenate sizes each child as a full text node and keeps
            // only its spannable, leaving out children that fail; each child also stores its own
            // id in namespace.
            val content: SpannableString? =
                if (node.source != null) {
                    spannableString(node, evalContext, namespace, style = null)
                } else if (node.join != null) {
                    joinedText(node.join!!, textStyle, namespace)
                } else if (node.concatenate == null) {
                    log.warn("No usable source, join or concatenate found on text node")
                    return@inContextWithNamespace null
                } else {
                    val concatenatedSpans = SpannableStringBuilder("")
                    node.concatenate!!.forEach {
                        textItem(
                            node = it,
                            info = info,
                            availableHeight = availableHeight,
                            availableWidth = availableWidth,
                            namespace = namespace
                        )?.spannableString?.let { addition ->
                            concatenatedSpans.append(addition)
                        }
                    }
                    SpannableString(concatenatedSpans)
                }

            if (content == null) {
                log.warn("No text value found", value = mapOf("content" to node.content))
                return@inContextWithNamespace null
            }

            val backgroundColor =
                node.backgroundColor
                    ?.let { evaluate(it, evalContext) }
                    ?.let { color(it) }

            // maxWidth is used as given, while an explicit width has the padding width subtracted
            // below.
            val maxWidth = node.maxWidth?.let { v ->
                requireEvaluate(v, node, "maxWidth", namespace).forceAsRounded()
            }

            // Subtract element padding
            val fixedWidth =
                node.width
                    ?.let { w -> evaluate(w, evalContext) }
                    ?.forceAsRounded()
                    ?.minus(padding.width)

            // lineSpacing is treated as dp, rounded and converted to pixels for the layout.
            // lineHeightMultiplier defaults to 1.
            val textLineSpacing =
                textStyle.lineSpacing
                    ?.let { evaluate(it, evalContext) }
                    ?.forceAsRounded()
                    ?.let { scaler.dpToPixels(it) }
                    ?: 0.0

            val textLineHeightMultiplier =
                textStyle.lineHeightMultiplier
                    ?.let { evaluate(it, evalContext) }
                    ?.forceAsDouble()
                    ?: 1.0

            // Without width or maxWidth, the layout width is floor(availableWidth) − ceil(padding
            // width). So 300.6 available with a padding width of 20.4 gives 300 − 21 = 279.
            val textWidth = fixedWidth
                ?: maxWidth
                ?: (Math.floor(availableWidth) - Math.ceil(padding.width))

            // The paint sets no size or typeface. Those come from the spans on content, which
            // StaticLayout applies while measuring.
            var textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
                .apply {
                    hinting = Paint.HINTING_OFF
                }
            val fontSize = textStyle.font.fontDescriptor.size
            // Letter spacing is treated as dp, converted to pixels and divided by the font size to
            // get the em units Paint.letterSpacing expects. For example, 1 dp that the scaler
            // turns into 2 px, with font size 16, gives 0.125. With no letter spacing the value is
            // 0.0.
            val letterSpacingSp = textStyle.letterSpacing?.let { v -> evaluate(v, evalContext) }?.forceAsDouble()
            val letterSpacingPx = letterSpacingSp?.let { dp -> scaler.dpToPixels(dp) }
            val letterSpacing = letterSpacingPx?.div(fontSize) ?: 0.0

            textPaint = textPaint.apply { this.letterSpacing = letterSpacing.toFloat() }

            // The layout width is textWidth converted from dp to pixels. The layout measures every
            // line with no maximum, so lineLimit below is passed on to the item but does not
            // shorten this measurement.
            val staticLayout =
                StaticLayout
                    .Builder
                    .obtain(
                        content,
                        0,
                        content.length,
                        textPaint,
                        scaler.dpToPixels(textWidth).toInt()
                    )
                    .setLineSpacing(
                        textLineSpacing.toFloat(),
                        textLineHeightMultiplier.toFloat()
                    )
                    .setIncludePad(true)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                    .setMaxLines(Integer.MAX_VALUE)
                    .apply {
                        setJustificationMode(Layout.JUSTIFICATION_MODE_NONE)
                        // setUseLineSpacingFromFallbacks exists only from API 28, so older devices
                        // skip it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            setUseLineSpacingFromFallbacks(true)
                        }
                    }
                    .build()

            // An explicit height wins. Otherwise the layout's pixel height is scaled back with
            // scalePixels and rounded, then extraHeight is added, so 60 with extraHeight 4 gives
            // 64. maxHeight then clamps the result, turning 64 into 50 under a maxHeight of 50.
            val height = node.height?.let { evaluate(it, evalContext) }?.forceAsRounded()
                ?: run {
                    val extraHeight = textStyle.extraHeight?.let { evaluate(it, evalContext)?.forceAsDouble() } ?: 0.0
                    extraHeight + rounder(scaler.scalePixels(staticLayout.height.toDouble()))
                }

            val maxHeight = node.maxHeight?.let { a -> evaluate(a, evalContext) }
            val clampedHeight = maxHeight?.let { height.coerceAtMost(it.forceAsDouble()) } ?: height
            val lineLimit = node.lineLimit?.let { l -> evaluate(l, evalContext)?.forceAsRounded()?.toInt() } ?: Int.MAX_VALUE
            // Only the strings top, middle and bottom are understood. Any other value is logged
            // through the global Log, not the styling log, and leaves the alignment null.
            val verticalAlignment = node.verticalAlignment?.let { a ->
                evaluate(a, evalContext)?.let { v ->
                    when (v) {
                        "top" -> DisplayItem.Text.VerticalAlignment.TOP
                        "middle" -> DisplayItem.Text.VerticalAlignment.MIDDLE
                        "bottom" -> DisplayItem.Text.VerticalAlignment.BOTTOM
                        else -> {
                            Log.warn { "Error processing verticalAlignment value '$v'" }
                            null
                        }
                    }
                }
            }

            // The natural width is the fixed width, or else the content's desired single-line
            // width plus one pixel, scaled back.
            val nodeWidth =
                fixedWidth
                    ?: scaler.scalePixels(
                        (
                            Layout.getDesiredWidth(content, textPaint) + 1
                            ).toDouble()
                    )

            // Capping by the layout's own width keeps wrapped text to the wrap width.
            val adjustedNodeWidthToMaxWidth = Math.min(nodeWidth, scaler.scalePixels(staticLayout.width.toDouble()))

            // textFirstBaseline and textLastBaseline come from the font metrics and the clamped
            // height; HStack baseline alignment reads them.
            DisplayItem.Text(
                backgroundColor = backgroundColor ?: DisplayColorVariants.clear,
                id = node.id,
                firstBaseline = node.firstBaseline,
                fontDescriptor = textStyle.font.fontDescriptor,
                foregroundColor = textStyle.color,
                letterSpacing = letterSpacing,
                lineHeightMultiplier = textLineHeightMultiplier,
                lineLimit = lineLimit,
                lineSpacing = textLineSpacing,
                midY = node.midY,
                padding = padding,
                positionSwitch = node.positionSwitch,
                size = Size(rounder(adjustedNodeWidthToMaxWidth), clampedHeight),
                tapTargets = collectTargets(node).mapNotNull { evaluate(it, evalContext) },
                spannableString = content,
                textFirstBaseline = (0 - textStyle.font.metrics.ascent).toDouble(),
                textLastBaseline = clampedHeight - textStyle.font.metrics.descent,
                verticalAlignment = verticalAlignment,
                x = node.x,
                y = node.y
            ).also {
                it.id?.let { identifier ->
                    namespace.set(identifier, it)
                }
            }
        }
    }

    /**
     * Sizes a video node in a pooled context. includeIf is checked before self is written, unlike
     * text and styling nodes. The source must be a URL or a parseable URL string. The height must
     * be given explicitly, because nothing here supplies an intrinsic size, and the width defaults
     * to availableWidth.
     */
    private fun throwingVideoItem(
        node: VideoNode,
        availableHeight: Double?,
        availableWidth: Double,
        namespace: SplitNamespace
    ): DisplayItem.Video? =
        inContextWithNamespace(namespace) { evalContext ->
            if (!evaluateIncludeIf(node.includeIf, log, evalContext)) return@inContextWithNamespace null

            val width: Double = availableWidth

            modifySelf(namespace) {
                availableHeight?.let { h ->
                    it["availableHeight"] = h
                }

                it["availableWidth"] = availableWidth
            }

            val backgroundColor = node.backgroundColor?.let { evaluate(it, evalContext) }?.let { color(it) }
            val evaluatedSource = evaluate(node.source, evalContext)

            val sourceVideo =
                when (evaluatedSource) {
                    is URL -> DisplayItem.Video.VideoContent.URL(evaluatedSource)
                    is String -> {
                        val url = try {
                            URL(evaluatedSource)
                        } catch (e: Exception) {
                            null
                        }

                        url?.let { DisplayItem.Video.VideoContent.URL(url) }
                            ?: run {
                                log.warn("No source video found")
                                return@inContextWithNamespace null
                            }
                    }
                    else -> {
                        log.warn("No source video found")
                        return@inContextWithNamespace null
                    }
                }

            val contentFixedWidth = optionalEvaluate(node.width, node, "width", namespace)

            val videoWidth =
                contentFixedWidth?.forceAsRounded() ?: width

            val contentFixedHeight = optionalEvaluate(node.height, node, "height", namespace)

            val videoHeight: Double =
                contentFixedHeight?.forceAsRounded()?.also { h ->
                    RAssert.INSTANCE.assert_(!h.isNaN())
                } ?: run {
                    log.warn("Couldn't determine height for video", null)
                    return@inContextWithNamespace null
                }

            val padding = node.padding?.let { edgeInsets(it, namespace).rounded(rounder) } ?: EdgeInsets.zero

            // Each fallback image is built on its own, and those that fail are left out. With no
            // fallbackImages the list stays null.
            val fallbackImages = node.fallbackImages?.mapNotNull { fallbackImageItem(it, namespace) }

            // Only a Boolean result counts; anything else means the video does not loop.
            val looping = node.loop?.let { evaluate(it, evalContext) as? Boolean } ?: false

            val video = DisplayItem.Video(
                backgroundColor = backgroundColor ?: DisplayColorVariants.clear,
                content = sourceVideo,
                fallbackImages = fallbackImages,
                id = node.id,
                loop = looping,
                midY = node.midY,
                padding = padding,
                positionSwitch = node.positionSwitch,
                size = Size(videoWidth, videoHeight),
                videoMode = node.mode ?: VideoNode.VideoMode.FIT,
                x = node.x,
                y = node.y
            )

            video.id?.let { identifier ->
                namespace.set(identifier, video)
            }

            video
        }

    /**
     * Builds the error without throwing it; callers throw the result.
     */
    private fun badType(node: ExpressionTreeNode, expected: KClass<*>, got: KClass<*>) =
        EvaluationError.BadExpressionType(node, expected.toString(), got.toString())

    /**
     * Every rounded size goes through rounder, from screenLayouter.makeRounder, after
     * forceAsDouble converts the evaluated value.
     */
    private fun Any.forceAsRounded(): Double = forceAsDouble().let { rounder(it) }



    /**
     * Entry point that sizes the items in order and returns those that produced a result. Layouts
     * are chosen first against constantNamespace: Ignore drops an item quietly, and NotFound logs
     * it by kind. Each sized item's names are appended to previous, which later items read through
     * self.previous. Items that fail to size add nothing, and for articles the raw article is also
     * stored under "article".
     */
    fun displayItems(
        items: List<ItemInfo>,
        modifiers: StylingLayoutModifiers = StylingLayoutModifiers.empty
    ): List<SizedItem> {
        val selectedLayouts = items.mapNotNull { info ->
            when (val result = layoutSelector.layout(info, constantNamespace)) {
                is SelectedLayout.Layout -> info to result.itemLayout
                is SelectedLayout.Ignore -> null
                is SelectedLayout.NotFound -> null.also {
                    when (info) {
                        is ItemInfo.Article -> log.warn("Couldn't find layout for article", value = mapOf("title" to (info.info.article.title ?: "(no title)"), "id" to NewsArticleIdentification(info.info.article)))
                        is ItemInfo.Title -> log.warn("Couldn't find layout for title", value = mapOf("title" to info.info.title))
                        is ItemInfo.BannerAd -> log.warn("Couldn't find layout for banner ad", value = mapOf("id" to info.info.bannerAd.id))
                    }
                }
            }
        }

        val previous = mutableListOf<Map<String, Any?>>()

        return selectedLayouts.mapNotNull { (info, layout) ->
            displayItem(modifiers, info, layout, previous)
                ?.also {
                    val names = (info as? ItemInfo.Article)?.let { info ->
                        it.names.toMutableMap().apply { this["article"] = info.info.article }
                    } ?: it.names

                    previous.add(names)
                }
                ?.item
        }
    }

    /**
     * Holds the sized item and the namespace's local values, which displayItems turns into the
     * next entry of previous.
     */
    data class SizingResult(
        val item: SizedItem,
        val names: Map<String, Any?>
    )

    companion object {
        /**
         * Forwards to hstackItemInContext with the arguments reordered, taking the calculator as
         * an argument.
         */
        fun runHStackItemInContext(
            node: HStackNode,
            calculator: SizeCalculator,
            namespace: SplitNamespace,
            availableWidth: Double,
            info: ItemInfo,
            availableHeight: Double?,
            columnSpan: Int,
            modifiers: StylingLayoutModifiers,
            context: EvaluationContext
        ): Any? = calculator.hstackItemInContext(node, info, availableHeight, availableWidth, columnSpan, modifiers, namespace, context)

        /**
         * Assembles a calculator. It builds fonts from the spec's font list, and a LayoutSelector
         * whose context maker overlays namespaces on a DefaultContext with an empty namespace. The
         * standard names are wrapped in a MapNamespace that becomes constantNamespace for every
         * item, and the rounder comes from screenLayouter.
         */
        fun make(
            analytics: Analytics,
            articleDateFormatter: NewsArticleDateFormatting,
            assetAccess: AssetAccess,
            dateFormatters: DateFormatters,
            functionEnvironment: FunctionEnvironment,
            layoutSpec: LayoutSpecification,
            log: StylingLog,
            scaler: ValueScaler,
            screenLayouter: ScreenLayouter,
            sharedState: SharedState,
            typefaceMetrics: TypefaceMetrics,
            viewInfo: ViewInfo,
            savedArticles: SavedArticles,
            sdkIntegrations: EvaluationNamespace,
            stringProvider: StringProvider
        ): SizeCalculator {
            // This one Fonts instance is shared by the selector's context, the standard names and
            // the calculator.
            val fonts = Fonts(layoutSpec.fonts, assetAccess)

            val selector =
                LayoutSelector(
                    layoutSpec,
                    log,
                    OverlayContextMaker(
                        DefaultContext(
                            assetAccess,
                            dateFormatters,
                            fonts,
                            scaler,
                            EmptyNamespace.INSTANCE,
                            typefaceMetrics
                        )
                    ),
                    screenLayouter
                )

            val names =
                StandardNamesKt.makeStandardNames(
                    assetAccess,
                    dateFormatters,
                    fonts,
                    functionEnvironment,
                    log,
                    layoutSpec,
                    scaler,
                    screenLayouter,
                    typefaceMetrics,
                    screenLayouter.backgroundColor
                )

            return SizeCalculator(
                analytics = analytics,
                articleDateFormatter = articleDateFormatter,
                assetAccess = assetAccess,
                dateFormatters = dateFormatters,
                fonts = fonts,
                layoutSelector = selector,
                layoutSpec = layoutSpec,
                log = log,
                rounder = screenLayouter.makeRounder(),
                savedArticles = savedArticles,
                scaler = scaler,
                screenLayouter = screenLayouter,
                sdkIntegrations = sdkIntegrations,
                sharedState = sharedState,
                typefaceMetrics = typefaceMetrics,
                viewInfo = viewInfo,
                constantNamespace = MapNamespace(names),
                stringProvider = stringProvider
            )
        }
    }
}
