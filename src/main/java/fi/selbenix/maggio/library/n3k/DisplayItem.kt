/*
 * Defines the laid-out elements of an n3k layout as a sealed hierarchy. Text, image, video,
 * rectangle, html, styling and horizontal-stack items carry resolved sizes and colors next to
 * unresolved position expressions (x, y, midY, positionSwitch). Those items also answer name
 * lookups such as "width" through EvaluationNamespace.get. Styling and HStack nest child items,
 * and Alternatives holds several candidate items. The accessors at the end dispatch over every
 * variant with exhaustive when expressions.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.text.SpannableString

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FloatSide
import fi.selbenix.common.appconfig.n3k.FlowAlignment
import fi.selbenix.common.appconfig.n3k.HStackNode
import fi.selbenix.common.appconfig.n3k.HtmlNode
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.appconfig.n3k.RectangleNode
import fi.selbenix.common.appconfig.n3k.StackAlignment
import fi.selbenix.common.appconfig.n3k.StylingContentNode
import fi.selbenix.common.appconfig.n3k.TextNode
import fi.selbenix.common.appconfig.n3k.VideoNode
import fi.selbenix.maggio.library.news.ArticleImageMetadata
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

import kotlin.math.max
import kotlin.math.min

/**
 * Being sealed keeps the when expressions in nodeId, nodeSize and limitHeight exhaustive, so a new
 * subclass will not compile until all three handle it.
 */
sealed class DisplayItem {
    /**
     * Video always holds a single IgnoreTap here. HStack, Html, Alternatives and Spacer always
     * hold an empty list.
     */
    abstract val tapTargets: List<Any>

    /**
     * An image paired with an optional blurhash string, used as an entry of Video.fallbackImages.
     */
    data class FallbackImage(
        val content: ImageContent,
        val blurhash: String?,
    ) {
        // Holds either an already loaded drawable or a URL to fetch.
        sealed class ImageContent {
            data class Image(val image: Drawable) : ImageContent()
            data class URL(val url: java.net.URL) : ImageContent()
        }
    }

    /**
     * size excludes padding; the padded extents are derived on demand in get.
     */
    data class Text(
        val backgroundColor: DisplayColorVariants,
        val id: String?,
        val firstBaseline: ExpressionTreeNode?,
        val fontDescriptor: FontDescriptor,
        val foregroundColor: DisplayColorVariants,
        val letterSpacing: Double,
        val lineHeightMultiplier: Double,
        val lineLimit: Int,
        val lineSpacing: Double,
        val midY: ExpressionTreeNode?,
        val padding: EdgeInsets,
        val positionSwitch: List<TextNode.ConditionalPositionNode>?,
        val size: Size,
        override val tapTargets: List<Any>,
        val spannableString: SpannableString,
        val textFirstBaseline: Double,
        val textLastBaseline: Double,
        val verticalAlignment: VerticalAlignment?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem(), EvaluationNamespace {
        /**
         * Nullable in Text, so an item may carry no vertical alignment at all.
         */
        enum class VerticalAlignment {
            TOP,
            MIDDLE,
            BOTTOM,
        }

        /**
         * Adds padding to size for the padded names. With size.width 100 and padding.width 16,
         * "widthWithPadding" yields 116. Any name not listed yields null.
         */
        override fun get(name: String): Any? =
            when (name) {
                "width" -> size.width
                "height" -> size.height
                "widthWithPadding" -> padding.width + size.width
                "heightWithPadding" -> padding.height + size.height
                else -> null
            }
    }

    /**
     * A laid-out image whose content is either a drawable or a URL; the image and url accessors
     * split it.
     */
    data class Image(
        val backgroundColor: DisplayColorVariants,
        val content: ImageContent,
        val cornerRadius: Double,
        val id: String?,
        val midY: ExpressionTreeNode?,
        val metadata: ArticleImageMetadata?,
        val mode: ImageNode.Mode,
        val imageCrop: ImageNode.Crop,
        val padding: EdgeInsets,
        val positionSwitch: List<ImageNode.ConditionalPositionNode>?,
        val size: Size,
        val sizeParameters: ImageNode.SizeParameters,
        override val tapTargets: List<Any>,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem(), EvaluationNamespace {

        /**
         * Exactly one of image and url is non-null, depending on which ImageContent variant
         * content holds.
         */
        val image: Drawable?
            get() =
                when (content) {
                    is ImageContent.DrawableImage -> content.image
                    is ImageContent.URL -> null
                }

        val url: java.net.URL?
            get() =
                when (content) {
                    is ImageContent.DrawableImage -> null
                    is ImageContent.URL -> content.url
                }

        sealed class ImageContent {
            /**
             * toString prints as Image(image=...) rather than DrawableImage(image=...).
             */
            data class DrawableImage(val image: Drawable) : ImageContent() {
                override fun toString(): String = "Image(image=$image)"
            }

            data class URL(val url: java.net.URL) : ImageContent()
        }

        /**
         * Unlike Text, no padded names are answered here, so "widthWithPadding" yields null.
         */
        override fun get(name: String): Any? =
            when (name) {
                "width" -> size.width
                "height" -> size.height
                else -> null
            }

    }

    /**
     * A laid-out video. Position expressions resolve like the other items, and fallbackImages may
     * be null.
     */
    data class Video(
        val backgroundColor: DisplayColorVariants,
        val content: VideoContent,
        val fallbackImages: List<FallbackImage>?,
        val id: String?,
        val loop: Boolean,
        val midY: ExpressionTreeNode?,
        val padding: EdgeInsets,
        val positionSwitch: List<VideoNode.ConditionalPositionNode>?,
        val size: Size,
        val videoMode: VideoNode.VideoMode,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
        // The n3k layout nodes declare neither, so their videos play muted among others.
        val controlStyle: ControlStyle = ControlStyle.MUTE,
        val requiresExclusivePlayback: Boolean = false,
    ) : DisplayItem(), EvaluationNamespace {
        /**
         * Declared in the body rather than the constructor, so it is outside equals, hashCode and
         * copy, and every instance gets the same single IgnoreTap.
         */
        override val tapTargets: List<IgnoreTap> = listOf(IgnoreTap.INSTANCE)

        /** The player controls a video shows, looked up by name with case ignored. */
        enum class ControlStyle {
            NONE,
            MUTE;

            companion object {
                /**
                 * Returns null when nothing matches, e.g. "Mute" gives MUTE and "full" gives null.
                 */
                fun named(name: String): ControlStyle? = entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
            }
        }

        /**
         * An interface rather than a sealed class, so a when over VideoContent is not exhaustive
         * without an else branch.
         */
        interface VideoContent {
            data class URL(
                val url: java.net.URL,
            ) : VideoContent
        }

        override fun get(name: String): Any? =
            when (name) {
                "width" -> size.width
                "height" -> size.height
                else -> null
            }
    }

    /**
     * A filled shape whose fill is either a solid color or a gradient.
     */
    data class Rectangle(
        val background: Background,
        val id: String?,
        val midY: ExpressionTreeNode?,
        val positionSwitch: List<RectangleNode.ConditionalPositionNode>?,
        val size: Size,
        override val tapTargets: List<Any>,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem(), EvaluationNamespace {
        sealed class Background {
            data class Color(val color: DisplayColorVariants) : Background()

            data class Gradient(val gradient: DisplayGradient) : Background()
        }

        override fun get(name: String): Any? =
            when (name) {
                "width" -> size.width
                "height" -> size.height
                else -> null
            }
    }

    /**
     * The one container here with an optional explicit width and height. anchor is the only var.
     * Being a constructor property, it takes part in equals and hashCode, so changing it changes
     * both.
     */
    data class Styling(
        var anchor: String?,
        val backgroundColor: DisplayColorVariants,
        val bindings: List<Map<String, ExpressionTreeNode>>,
        val borderColor: DisplayColorVariants?,
        val borderWidth: Double?,
        val childLayout: ChildLayout,
        val cornerRadius: Double,
        val children: List<DisplayItem>,
        val columnSpan: Int,
        val float: FloatSide?,
        val height: Double?,
        val id: String?,
        val listLayoutStyle: NewsListCellLayoutStyle?,
        val maxY: ExpressionTreeNode?,
        val minHeight: ExpressionTreeNode?,
        val padding: EdgeInsets,
        val positionSwitch: List<StylingContentNode.ConditionalPositionNode>?,
        val rowScrollEnabled: Boolean,
        val scrollBackground: DisplayColorVariants?,
        val shadow: DisplayShadow?,
        val sizingNames: Map<String, Any> = emptyMap(),
        val squeezeOrder: List<String>,
        val sticky: Sticky?,
        override val tapTargets: List<Any>,
        val width: Double?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem(), EvaluationNamespace {
        /**
         * Children are laid out either as a vertical list or as a horizontal flow with the given
         * alignment.
         */
        sealed class ChildLayout {
            data object LinearVertical : ChildLayout()

            data class FlowHorizontal(val flowAlignment: FlowAlignment) : ChildLayout()
        }

        /**
         * width and height may be null. x and y are returned as expression nodes, not as numbers.
         */
        override fun get(name: String): Any? =
            when (name) {
                "width" -> width
                "height" -> height
                "x" -> x
                "y" -> y
                else -> null
            }
    }

    /**
     * A horizontal stack whose width and height are plain, non-null numbers. nodeSize builds a
     * Size from them.
     */
    data class HStack(
        val backgroundColor: DisplayColorVariants,
        val bindings: List<Map<String, ExpressionTreeNode>>,
        val children: List<DisplayItem>,
        val cornerRadius: Double,
        val height: Double,
        val id: String?,
        val padding: EdgeInsets,
        val positionSwitch: List<HStackNode.ConditionalPositionNode>?,
        val spacing: Double,
        val stackAlignment: StackAlignment,
        val width: Double,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem(),
        EvaluationNamespace {
        /**
         * Body property, so it is excluded from equals and copy, and every stack gets an empty
         * list.
         */
        override val tapTargets = listOf<Any>()

        override fun get(name: String): Any? =
            when (name) {
                "width" -> width
                "height" -> height
                else -> null
            }
    }

    /**
     * An embedded web page. Without a height expression its height is dynamic: 0 until the page
     * reports its content height. instance numbers the html nodes within one list item.
     */
    data class Html(
        val backgroundColor: DisplayColorVariants,
        val embedCapturesTouches: Boolean,
        val hasDynamicHeight: Boolean,
        val id: String?,
        val instance: Int,
        val midY: ExpressionTreeNode?,
        val positionSwitch: List<HtmlNode.ConditionalPositionNode>?,
        val size: Size,
        val source: String,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    ) : DisplayItem(), EvaluationNamespace {
        override val tapTargets: List<Any> = listOf()

        /**
         * Because height may be 0 until the page reports its content height, "height" can read 0
         * for dynamic items.
         */
        override fun get(name: String): Any? =
            when (name) {
                "width" -> size.width
                "height" -> size.height
                else -> null
            }
    }

    /**
     * A container of which one alternative is shown, the first unless one is selected.
     */
    data class Alternatives(
        val id: String,
        val alternatives: List<Alternative>,
    ) : DisplayItem() {
        /**
         * Pairs an alternative's own id with the item shown when that alternative is chosen.
         */
        data class Alternative(val id: String, val item: DisplayItem)

        override val tapTargets: List<Any> = listOf()
    }

    /**
     * Has no id and no size, so nodeId and nodeSize both yield null for it.
     */
    data object Spacer : DisplayItem() {
        override val tapTargets: List<Any> = listOf()
    }

    /**
     * Null only for Spacer, or when the variant's own id is null. Alternatives always supplies its
     * non-null id.
     */
    val nodeId: String?
        get() =
            when (this) {
                is Text -> id
                is Image -> id
                is Video -> id
                is Rectangle -> id
                is Styling -> id
                is HStack -> id
                is Html -> id
                is Alternatives -> id
                is Spacer -> null
            }

    /**
     * Styling and Spacer yield null. Alternatives recurses into its first alternative's item,
     * yielding null when the list is empty or that item has no size.
     */
    val nodeSize: Size?
        get() =
            when (this) {
                is Text -> size
                is Image -> size
                is Video -> size
                is Rectangle -> size
                is Styling -> null
                is HStack -> Size(width, height)
                is Html -> size
                is Alternatives -> alternatives.firstOrNull()?.item?.nodeSize
                is Spacer -> null
            }

    // An HStack takes the limit as its height as is; sized items are clamped to [0, their own height].
    fun limitHeight(maxHeight: Double): DisplayItem {
        // Returns a copy; the receiver is unchanged, and widths are kept. For a sized item of
        // height 50, a limit of 30 gives 30, a limit of -5 gives 0, and an item of height 20 under
        // 30 stays 20. An HStack of height 10 with limit 30 becomes 30. Styling, Alternatives and
        // Spacer come back as the same instance.
        return when (this) {
            is Spacer -> this
            is Styling -> this
            is Alternatives -> this
            is Html -> copy(size = Size(size.width, max(0.0, min(size.height, maxHeight))))
            is HStack -> copy(height = maxHeight)
            is Text -> copy(size = Size(size.width, max(0.0, min(size.height, maxHeight))))
            is Image -> copy(size = Size(size.width, max(0.0, min(size.height, maxHeight))))
            is Rectangle -> copy(size = Size(size.width, max(0.0, min(size.height, maxHeight))))
            is Video -> copy(size = Size(size.width, max(0.0, min(size.height, maxHeight))))
        }
    }
}
