/*
 * Predicts the pixel or dp size at which an article's front image will be drawn in a news feed, so
 * that a suitably sized image can be fetched. Both public entry points pick a screen side length
 * and pass it to sizeForScreenWidth. That method chooses a layout type from the tab configuration
 * and sends the call to one per-layout calculation. The full-page case builds a single- or
 * multi-column layouter to learn the article's view type, then derives a width from the content or
 * column width, with height equal to width / 1.78. With checkForTablet set, results are in pixels
 * scaled by display density; otherwise they are in dp.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import fi.kaleva.android.R
import fi.selbenix.common.IntSize
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsListDisplayConfiguration
import fi.selbenix.maggio.library.news.layouts.NewsListMultiColumnLayouter
import fi.selbenix.maggio.library.news.layouts.NewsListSingleColumnLayouter
import fi.selbenix.maggio.library.news.layouts.shouldUseSingleColumnLayout
import fi.selbenix.maggio.library.ui.ImageLoading
import kotlin.math.max

/**
 * This class should predict sizes the images can be rendered as needed in a news feed.
 */
internal class NewsFeedFrontImagesSizeCalculator(private val context: Context, private val tabConfiguration: TabConfiguration) {
    /*
     * Types of layouts for calculations
     */
    internal enum class LayoutType {
        LATEST_ISSUES_PAGE,
        EMBEDDED,
        FULL_PAGE
    }

    /**
     * @return the size for the current screen orientation
     * @param article an article that could possibly be shown
     */
    fun currentSizeForFrontImage(article: NewsArticle, checkForTablet: Boolean): IntSize {
        val displaySize = if (checkForTablet) ImageLoading.displaySize(context) else ImageLoading.displaySizeDP(context)
        // A portrait orientation takes the display width as the side length; any other orientation
        // takes the height.
        val sideLength = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            displaySize.width
        } else {
            displaySize.height
        }

        return sizeForScreenWidth(article, sideLength, checkForTablet)
    }

    /**
     * @param article an article that could possibly be shown
     * @param checkForTablet whether to compute the size in pixels instead of density-independent pixels
     * @return the size that should work in every orientation
     */
    fun maxSizeForFrontImage(article: NewsArticle, checkForTablet: Boolean): IntSize {
        val displaySize = if (checkForTablet) ImageLoading.displaySize(context) else ImageLoading.displaySizeDP(context)

        // Taking the longer side makes the size fit whichever side ends up horizontal; for
        // example, a 1080x1920 display passes 1920.
        return sizeForScreenWidth(article, max(displaySize.width, displaySize.height), checkForTablet)
    }

    private fun sizeForScreenWidth(article: NewsArticle, screenWidth: Int, checkForTablet: Boolean): IntSize {
        // In pixel mode the density is passed down as a scale factor; in dp mode it is null, and
        // every calculation below treats null as 1.
        val extraScale = if (checkForTablet) context.resources.displayMetrics.density else null

        return when (layoutType()) {
            LayoutType.LATEST_ISSUES_PAGE -> sizeForLatestIssuePageLayout(extraScale)
            LayoutType.EMBEDDED -> sizeForEmbeddedLayout(extraScale)
            LayoutType.FULL_PAGE -> sizeForFullPageLayout(article, screenWidth, extraScale)
        }
    }

    /**
     * The checks run in order, so a non-null mainProductTags wins over everything else. FULL_PAGE
     * needs a news feed config with neither productTags nor productTag set, and every other case
     * falls to EMBEDDED.
     */
    private fun layoutType(): LayoutType {
        return when {
            tabConfiguration.mainProductTags != null -> LayoutType.LATEST_ISSUES_PAGE
            tabConfiguration.newsFeedConfig != null && tabConfiguration.productTags == null && tabConfiguration.productTag == null -> LayoutType.FULL_PAGE
            else -> LayoutType.EMBEDDED
        }
    }

    private fun sizeForLatestIssuePageLayout(extraScale: Float?): IntSize {
        // use an approximation with a 4:3 aspect ratio
        val extraScale1f = extraScale ?: 1f

        // For example, with density 2 this gives 300x225, and in dp mode it gives 150x112.
        val width = (150 * extraScale1f).toInt()
        val height = (width * (3 / 4f)).toInt()
        return IntSize(width, height)
    }

    private fun sizeForEmbeddedLayout(extraScale: Float?): IntSize {
        val extraScale1f = extraScale ?: 1f

        val width = 150 * extraScale1f
        // Height is taken from the truncated width; with density 2.625, width 393.75 becomes 393
        // and height 294.75 becomes 294.
        val height = width.toInt() * (3 / 4f)

        return IntSize(width.toInt(), height.toInt())
    }

    private fun sizeForFullPageLayout(article: NewsArticle, screenWidth: Int, extraScale: Float?): IntSize {
        // Reached only for FULL_PAGE, which guarantees newsFeedConfig is non-null. A missing list
        // or display configuration throws IllegalStateException.
        val newsListConfiguration = tabConfiguration.newsFeedConfig.listConfiguration
                ?: throw IllegalStateException("no news list configuration")

        val newsListDisplayConfig = newsListConfiguration.listDisplayConfig
                ?: throw IllegalStateException("no news list configuration")
        return if (shouldUseSingleColumnLayout(context, newsListDisplayConfig)) {
            sizeForSingleColumnFullPageLayout(article, screenWidth, newsListDisplayConfig, extraScale)
        } else {
            sizeForMultiColumnFullPageLayout(article, screenWidth, newsListDisplayConfig, extraScale)
        }
    }

    private fun sizeForSingleColumnFullPageLayout(article: NewsArticle, screenWidth: Int, newsListDisplayConfig: NewsListDisplayConfiguration, extraScale: Float?): IntSize {
        val extraScale1f = extraScale ?: 1f

        // The layouter is given the width divided by the scale, which is the dp width in pixel
        // mode; for example, 1080 px at density 3 gives 360.
        val listWidth = (screenWidth / extraScale1f).toInt()

        val listSidePadding = NewsListSingleColumnLayouter.padding(listWidth)

        // The padding is computed from the dp width, so it is scaled back by the factor before
        // being subtracted from both sides; at density 3, a padding of p dp removes 6p pixels.
        val contentWidth = screenWidth - (listSidePadding * 2 * extraScale1f).toInt()

        val layouter = NewsListSingleColumnLayouter(context, { listWidth }, newsListDisplayConfig)

        // Top-image variants span the full content width, so 1000 gives 1000x561. The small
        // left/right variant takes a quarter of it, so 1000 gives 250x140. Any other view type
        // yields 0x0.
        val size = when (layouter.getViewTypeForArticle(article)) {
            NewsListAdapter.ViewType.TOP_IMAGE, NewsListAdapter.ViewType.SMALL_TOP_IMAGE, NewsListAdapter.ViewType.TOP_IMAGE_OVERLAY -> {
                val width = contentWidth
                val height = (width / 1.78).toInt()
                IntSize(width, height)
            }
            NewsListAdapter.ViewType.SMALL_LEFT_RIGHT_IMAGE -> {
                val width = (contentWidth * 0.25).toInt()
                val height = (width / 1.78).toInt()
                IntSize(width, height)
            }
            else -> IntSize(0, 0)
        }

        return size
    }

    private fun sizeForMultiColumnFullPageLayout(article: NewsArticle, screenWidth: Int, newsListDisplayConfig: NewsListDisplayConfiguration, extraScale: Float?): IntSize {
        val extraScale1f = extraScale ?: 1f

        val listWidth = (screenWidth / extraScale1f).toInt()

        val layouter = NewsListMultiColumnLayouter(context, { listWidth }, newsListDisplayConfig)

        val viewType = layouter.getViewTypeForArticle(article)

        // The width comes from screenWidth rather than listWidth, so it stays in output units. The
        // span size is looked up by the view type's ordinal; for example, 1920 wide with 4 spans
        // and a span size of 2 gives 960.
        val singleColumnWidth = screenWidth / layouter.spanCount.toFloat() * layouter.getSpanSizeForViewType(viewType.ordinal)

        val size = when (viewType) {
            NewsListAdapter.ViewType.TOP_IMAGE -> {
                val width = singleColumnWidth
                val height = width / 1.78
                IntSize(width.toInt(), height.toInt())
            }
            NewsListAdapter.ViewType.SMALL_TOP_IMAGE -> {
                // Half the column width; for a 960 column this gives 480x269.
                val width = singleColumnWidth / 2
                val height = width / 1.78
                IntSize(width.toInt(), height.toInt())
            }
            NewsListAdapter.ViewType.SMALL_LEFT_RIGHT_IMAGE -> {
                // A quarter of half the column; for a 960 column this gives 120x67.
                val width = (singleColumnWidth / 2) * 0.25
                val height = width / 1.78
                IntSize(width.toInt(), height.toInt())
            }
            NewsListAdapter.ViewType.TOP_IMAGE_REDUCED_WIDTH -> {
                var width = singleColumnWidth

                // The layouter's padding is in dp, so it is scaled to output units and removed
                // from both sides.
                val horizontalPadding = (layouter.horizontalPaddingDP() * extraScale1f).toInt()

                width = width - 2 * horizontalPadding
                val height = width / 1.78
                IntSize(width.toInt(), height.toInt())
            }
            NewsListAdapter.ViewType.RIGHT_IMAGE_OVERLAY -> {
                val typedValue = TypedValue()
                val resources = context.resources
                // Reads a float dimension resource as a fraction of the whole screen width, not of
                // the column width.
                resources.getValue(R.dimen.m_list_news_right_image_overlay_width_float, typedValue, true)
                val width = screenWidth.toFloat() * typedValue.float
                val height = width / 1.78
                IntSize(width.toInt(), height.toInt())
            }
            NewsListAdapter.ViewType.BIG_RIGHT_HALF_IMAGE -> {
                val width = singleColumnWidth / 2
                val height = width / 1.78
                IntSize(width.toInt(), height.toInt())
            }
            else -> IntSize(0, 0)
        }

        return size
    }
}
