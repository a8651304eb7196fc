/*
 * Turns a stored layout result into Android view trees for a news list and maps taps on those
 * views to actions. updateWithLayoutOutput replaces the current LayoutOutput, and itemRows picks
 * either its rows or only the sticky item. viewAt, itemFrames, shouldEnableScrolling and
 * scrollableBackground all index into that pick by row and item. Views are built by showItem for
 * the top-level container and by showItems recursively for its children, taking views from a pool
 * that releaseView fills again. didSelectItem first looks for a link span under the touch, then
 * walks the positioned items to find the deepest tap target and runs it.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.text.Layout
import android.text.SpannedString
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import coil3.BitmapImage
import coil3.ImageLoader
import coil3.memory.MemoryCache
import coil3.request.bitmapConfig
import coil3.request.target

import fi.selbenix.common.Assertions
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.extensions.CoilMemoryCacheKey
import fi.selbenix.common.extensions.almostEquals
import fi.selbenix.common.extensions.buildAndEnqueue
import fi.selbenix.common.extensions.isAlmostZero
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.ads.SectionFrontBannerAdViewProvider
import fi.selbenix.maggio.library.n3k.ColorMode
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.n3k.EdgeInsets
import fi.selbenix.maggio.library.n3k.EvaluationNamespaceArticleWrapper
import fi.selbenix.maggio.library.n3k.FeedStylingController
import fi.selbenix.maggio.library.n3k.IgnoreTap
import fi.selbenix.maggio.library.n3k.LayoutOutput
import fi.selbenix.maggio.library.n3k.LayoutPoint
import fi.selbenix.maggio.library.n3k.MutableLayoutPoint
import fi.selbenix.maggio.library.n3k.LayoutRect
import fi.selbenix.maggio.library.n3k.ListPositionedItem
import fi.selbenix.maggio.library.n3k.PositionedItem
import fi.selbenix.maggio.library.n3k.SavedArticles
import fi.selbenix.maggio.library.n3k.Size
import fi.selbenix.maggio.library.n3k.TapAction
import fi.selbenix.maggio.library.n3k.colorMode
import fi.selbenix.maggio.library.n3k.dpToPixels
import fi.selbenix.maggio.library.n3k.pxToPoints
import fi.selbenix.maggio.library.n3k.setFrame
import fi.selbenix.maggio.library.n3k.setOrigin
import fi.selbenix.maggio.library.ui.view.styles.CustomClickableSpan
import fi.selbenix.maggio.library.util.BlurHashDecoder
import fi.selbenix.maggio.library.util.SkipScale
import fi.selbenix.n3kshared.R
import fi.selbenix.rxjava.Single

import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * Main-thread view factory for one list: each row of the current layout becomes one NewsItemView,
 * and image loading for those views runs in scope.
 */
public class News3000LayoutViewProvider(
  context: Context,
  private val imageURLMaker: News3000ImageURLMaker,
  private val feedStylingController: FeedStylingController,
  private val articleTapHandler: (NewsArticle) -> Boolean,
  private val urlTapHandler: (String) -> SelectionItemAction,
  private val bannerAdViewProvider: SectionFrontBannerAdViewProvider?,
  private val scope: CoroutineScope,
  private val imageLoader: Single<ImageLoader>,
  private val imageLoaderMemoryCache: Single<MemoryCache>,
  private val localAsyncImageProvider: LocalAsyncImageProvider,
  private val stickyOnly: Boolean = false,
) {
  /**
   * Used only by SavedArticles.Toggle tap targets to flip an article's saved state.
   */
  private val savedArticles: SavedArticles = feedStylingController.driverFactory.savedArticles
  /**
   * Nullable so dispose can drop it; the image loader and the banner height listener check it
   * before use.
   */
  private var context: Context? = context
  /**
   * Integer scale factor applied to layout sizes when requesting images, for example a 120.4 point
   * wide image at scale 3 asks for ceil(120.4) * 3 = 363 pixels.
   */
  private val screenScale: Int = Helpers.getDisplayDpiScaleCeiled(context)
  private val viewPool: News3000ViewPool = News3000ViewPool(context, imageLoader)
  /**
   * Starts empty, so until updateWithLayoutOutput is called itemRows returns no rows and viewAt
   * fails its assertion and returns null.
   */
  private var layoutOutput: LayoutOutput = LayoutOutput(setOf(), null, emptyList(), null)

  /**
   * Only clears the context; pooled views and running image jobs are left as they are.
   */
  public fun dispose() {
    context = null
  }

  /**
   * A row scrolls if any of its items is a Styling item with rowScrollEnabled; items of other
   * kinds count as false, and a row index outside the list gives false.
   */
  public fun shouldEnableScrolling(row: Int): Boolean {
    Assertions.assertMainThread()
    val rowItems = itemRows().getOrNull(row) ?: return false
    return rowItems.map { item -> (item.positionedItem.displayItem as? DisplayItem.Styling)?.rowScrollEnabled ?: false }.contains(true)
  }

  /**
   * Only Styling items carry a scroll background, resolved for the current light or dark color
   * mode; every other kind and a missing entry give null.
   */
  public fun scrollableBackground(index: NewsListIndex): Int? {
    Assertions.assertMainThread()
    val entry = itemRows().getOrNull(index.row)?.getOrNull(index.item)
    Assertions.assertTrue(entry != null)
    if (entry == null) {
      return null
    }

    val colorMode = colorMode(context)
    return when (val displayItem = entry.positionedItem.displayItem) {
      is DisplayItem.Text -> null
      is DisplayItem.Image -> null
      is DisplayItem.Rectangle -> null
      is DisplayItem.Spacer -> null
      is DisplayItem.Video -> null
      is DisplayItem.Styling -> displayItem.scrollBackground?.color(colorMode)
      is DisplayItem.HStack -> null
      is DisplayItem.Html -> null
      is DisplayItem.Alternatives -> null
    }
  }
  /**
   * Banner ad entries get a view with the ad attached, every other entry gets a plain item view;
   * an index outside the rows asserts and returns null.
   */
  public fun viewAt(index: NewsListIndex): NewsItemView? {
    Assertions.assertMainThread()
    val entry: ListPositionedItem? = itemRows().getOrNull(index.row)?.getOrNull(index.item)
    Assertions.assertTrue(entry != null)
    return when (entry) {
      is ListPositionedItem.BannerAd -> makeBannerAdView(index, entry)
      null -> null
      else -> makeView(entry)
    }
  }


  /**
   * Builds the frame view from the item's styling and then adds the provider's banner view, if it
   * returns one, inside it.
   */
  private fun makeBannerAdView(index: NewsListIndex, ad: ListPositionedItem.BannerAd): NewsItemView {
    val bannerAd = ad.bannerAd.bannerAdItem.bannerAdInfo.bannerAd
    val view = NewsItemView(context!!)
    showItem(ad.positionedItem, view)
    // The provider may hand back a view still attached to an earlier item view; Android allows one
    // parent per view, so it is detached before addView.
    bannerAdViewProvider?.bannerViewForBanner(bannerAd, ad.positionedItem.frame.width)?.let { bannerView ->
      if (bannerView.parent != null) {
        val parent = bannerView.parent
        (parent as ViewGroup).removeView(bannerView)
      }
      val insets: EdgeInsets? = (ad.positionedItem.displayItem as? DisplayItem.Styling)?.padding
      // Only banners without a static height report size changes; the pixel height is turned into
      // dp and the vertical padding is added only when the banner is taller than 1 pixel, so a
      // hidden banner collapses to zero. Example: 150 px at density 3 is 50 dp, plus insets of 16
      // gives 66.
      bannerView.heightChangeListener = { height ->
        if (bannerAd.staticHeight == null) {
          context?.let { context ->
            feedStylingController.changeItemHeight(
              index,
              height = Helpers.convertPixelsToDp(context, height.toFloat()) +
                      // top and bottom padding should not be added if the view is not shown
                      if (height > 1) insets?.height ?: 0.0 else 0.0,
            )
          }
        }
      }
      val staticHeight = bannerAd.staticHeight
      // A static height fixes the banner's pixel height and centers it; otherwise it keeps its own
      // size, sits at the top center and is pushed down by the top inset.
      if (staticHeight != null) {
        val layoutParams = bannerView.layoutParams
        context?.let { context ->
          bannerView.layoutParams = FrameLayout.LayoutParams(
            layoutParams.width,
            Helpers.convertDpToPixels(context, staticHeight.toFloat()).toInt(),
            Gravity.CENTER,
          )
        }
      } else {
        val topMargin = insets?.top ?: 0.0
        val layoutParams = bannerView.layoutParams
        bannerView.layoutParams = FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
          .apply {
            this.topMargin = topMargin.dpToPixels().toInt()
          }
      }
      view.addView(bannerView)
    }
    return view
  }

  /**
   * Frames in layout points, in the same row and item order that viewAt uses.
   */
  public fun itemFrames(): List<List<LayoutRect>> {
    return itemRows().map { item -> item.map { it.positionedItem.frame } }
  }

  /**
   * Only stores the output; later calls to viewAt and the other row lookups read the new rows.
   */
  public fun updateWithLayoutOutput(layoutOutput: LayoutOutput) {
    this.layoutOutput = layoutOutput
  }

  /**
   * The location is in layout points in the scroll content's coordinates. Link spans are checked
   * first and only when the view holds the content scroll view; a link goes to urlTapHandler, and
   * if that declines the URL is opened with the context.
   */
  public fun didSelectItem(location: LayoutPoint, view: View): SelectionItemAction {
    Assertions.assertMainThread()
    val scrollView = view.findViewById<NestedScrollView>(R.id.m_n3k_content_scroll_view)
    if (scrollView != null && view is ViewGroup) {
      val label = drillToTapTargetLabel(view, location, view, scrollView)
      if (label is TextView && label.text is SpannedString) {
        customClickableSpanInLocation(location, view, scrollView, label)?.let { span ->
          Log.info("found url, yay! ${span.url}")
          urlTapHandler(span.url).let {
            if (it != SelectionItemAction.NOT_HANDLED) {
              return it
            }
          }
          CommonIntentLauncher.openUrl(span.url, context!!)
          return SelectionItemAction.HANDLED
        }
      }
    }

    // Without a link hit, the first top-level item whose frame holds the touch is searched,
    // starting from a zero offset because top-level frames are already in content coordinates.
    val item = itemRows().flatten()
      .firstOrNull { item -> item.positionedItem.frame.contains(location) }
    return if (item != null) {
      val tappedDisplayItem = drillToTapTarget(item.positionedItem, location, LayoutRect.zero)
      tappedDisplayItem?.let { displayItem ->
        var DID_HANDLE_TAP = SelectionItemAction.NOT_HANDLED
        for (tapTarget in displayItem.tapTargets) {
          when {
            // IgnoreTap ends the loop at once with NOT_HANDLED, even when earlier targets have
            // already run.
            tapTarget === IgnoreTap.INSTANCE -> return SelectionItemAction.NOT_HANDLED
            // A string is first tried as an anchor; if a Styling item's "#anchor" matches, the
            // scroll view scrolls by the difference between the anchor's pixel position and the
            // current scroll.
            tapTarget is String -> {
              val anchor = tapTarget
              findPositionedItemFrame(itemRows(), anchor)?.let { targetFrame ->
                val targetX = targetFrame.x.dpToPixels().toInt()
                val targetY = targetFrame.y.dpToPixels().toInt()
                scrollView?.apply {
                  smoothScrollBy(targetX - scrollX, targetY - scrollY)
                }
                if (DID_HANDLE_TAP == SelectionItemAction.NOT_HANDLED) {
                  DID_HANDLE_TAP = SelectionItemAction.HANDLED
                }
              }
            }
          }
          when {
            // Strings that match no anchor are treated as URLs, so one string never triggers both
            // a scroll and a URL open.
            tapTarget is String && findPositionedItemFrame(itemRows(), tapTarget) == null -> {
              val url = tapTarget
              DID_HANDLE_TAP = urlTapHandler(url)
              if (DID_HANDLE_TAP == SelectionItemAction.NOT_HANDLED) {
                CommonIntentLauncher.openUrl(url, context!!)
                DID_HANDLE_TAP = SelectionItemAction.HANDLED
              }
            }

            tapTarget is SavedArticles.Toggle -> {
              val toggle = tapTarget
              savedArticles.toggleSaved(toggle)
              DID_HANDLE_TAP = SelectionItemAction.HANDLED
            }

            tapTarget is EvaluationNamespaceArticleWrapper -> {
              val article = tapTarget.article
              if (articleTapHandler(article)) {
                DID_HANDLE_TAP = SelectionItemAction.HANDLED
              }
            }

            tapTarget is TapAction -> {
              val action = tapTarget
              action.closure()
              DID_HANDLE_TAP = SelectionItemAction.HANDLED
            }
          }
        }
        DID_HANDLE_TAP
      } ?: SelectionItemAction.NOT_HANDLED
    } else SelectionItemAction.NOT_HANDLED
  }

  /**
   * Finds the link under a touch: it builds one rectangle per text line for each
   * CustomClickableSpan, takes the rectangle whose center is nearest the touch, and accepts it
   * only if the touch lies in that rectangle grown by 20% on each side.
   */
  private fun customClickableSpanInLocation(
    location: LayoutPoint,
    view: ViewGroup,
    recyclerView: NestedScrollView,
    text: TextView,
  ): CustomClickableSpan? {
    val spannable = text.text as SpannedString

    // find span using direct touch location
    data class FlatRectSpan(val rect: LayoutRect, val span: CustomClickableSpan)

    // Each span is split into per-line rectangles because a link that wraps covers parts of
    // several lines.
    val flatSpans = spannable
      .getSpans(0, text.text.length, CustomClickableSpan::class.java)
      .flatMap { span ->
        val spanStart = spannable.getSpanStart(span)
        val spanEndIndex = spannable.getSpanEnd(span)
        val rect = Rect()
        val layout = text.layout
        // Horizontal offsets of the span's start and end inside the text layout, before padding or
        // view position is added.
        val startXCoord = layout.getPrimaryHorizontal(spanStart).toDouble()
        val endXCoord = layout.getPrimaryHorizontal(spanEndIndex).toDouble()

        val firstLineIndex = layout.getLineForOffset(spanStart)
        val lastLineIndex = layout.getLineForOffset(spanEndIndex)

        val spanRects = mutableListOf<FlatRectSpan>()

        // The first line starts at the span's start offset; middle lines run to the text's right
        // padding edge; the last line ends at the end offset; a one-line span is exactly end minus
        // start wide.
        if (firstLineIndex <= lastLineIndex) {
          for (line in firstLineIndex..lastLineIndex) {
            layout.getLineBounds(line, rect)
            // Adds the text view's left edge and left padding so the rectangle is in the
            // coordinates of the text view's parent.
            val padding = text.left + text.paddingLeft
            rect.left =
              if (line == firstLineIndex) {
                (padding + startXCoord).toInt() + rect.left
              } else {
                padding + rect.left
              }

            if (firstLineIndex == lastLineIndex) {
              rect.right = (rect.left + endXCoord - startXCoord).toInt()
            } else if (line != lastLineIndex) {
              rect.right = text.right - text.paddingRight
            } else {
              rect.right = (rect.left + endXCoord).toInt()
            }
            // get rect in view coordinates
            view.offsetDescendantRectToMyCoords(text, rect)
            var touchableBox = LayoutRect(
              x = rect.left.pxToPoints(),
              y = rect.top.pxToPoints(),
              width = rect.width().pxToPoints(),
              height = rect.height().pxToPoints(),
            )
            // adjust for the scroll offset of the scroll view
            touchableBox = touchableBox.moving(0.0, recyclerView.scrollY.pxToPoints())
            spanRects.add(FlatRectSpan(touchableBox, span))
          }
        }
        spanRects
      }

    // find closest point within that range to the touch
    val closest = flatSpans.sortedWith { lhs, rhs ->
      val lPoint = with(lhs.rect) {
        Point(midX.toInt(), midY.toInt())
      }
      val rPoint = with(rhs.rect) {
        Point(midX.toInt(), midY.toInt())
      }
      val lDistance = sqrt((lPoint.y - location.y).pow(2) + (lPoint.x - location.x).pow(2))
      val rDistance = sqrt((rPoint.y - location.y).pow(2) + (rPoint.x - location.x).pow(2))
      lDistance.compareTo(rDistance)
    }.firstOrNull()

    if (closest != null) {
      val spanRect = closest.rect
      // Grows the span's box by 20% of its size on every side; a box at x 100 with width 50
      // becomes x 90 with width 70, so touches from 90 to 160 count.
      val hitRect = LayoutRect(x = spanRect.x - 0.2 * spanRect.width, y = spanRect.y - 0.2 * spanRect.height, width = spanRect.width + 0.4 * spanRect.width, height = spanRect.height + 0.4 * spanRect.height)
      if (hitRect.contains(location)) {
        return closest.span
      }
    }

    return null
  }


  /**
   * Clipping is turned off so children and shadows may draw outside the item's bounds.
   */
  private fun makeView(item: ListPositionedItem) =
    NewsItemView(context!!).apply {
      clipChildren = false
      clipToOutline = false
      clipToPadding = false
      showItem(item.positionedItem, this)
    }

  /**
   * Top-level items must be Styling or HStack; any other kind throws with error. Both the outer
   * item view and the pooled wrapper get the item's frame, and the wrapper origin is reset to 0,0
   * so child frames are laid out relative to it.
   */
  private fun showItem(item: PositionedItem, parent: NewsItemView) {
    val colorMode = colorMode(context)
    when (item.displayItem) {
      is DisplayItem.Image,
      is DisplayItem.Rectangle,
      is DisplayItem.Spacer,
      is DisplayItem.Text,
      is DisplayItem.Video,
      is DisplayItem.Html,
      is DisplayItem.Alternatives,
      -> error("Unexpected top-level display item in $item")
      is DisplayItem.Styling -> {
        val wrapper = viewPool.dequeueView().apply {
          clipChildren = false
          clipToOutline = false
          clipToPadding = false
          parent.addView(this)
          parent.setFrame(item.frame)
          setFrame(item.frame)
          setOrigin(MutableLayoutPoint(0.0, 0.0))
          setBackgroundColor(item.displayItem.backgroundColor.color(colorMode))
        }
        showItems(item.children, wrapper, wrapper, colorMode)
      }
      is DisplayItem.HStack -> {
        val wrapper = viewPool.dequeueView().apply {
          clipChildren = false
          clipToOutline = false
          clipToPadding = false
          parent.addView(this)
          parent.setFrame(item.frame)
          setFrame(item.frame)
          setOrigin(MutableLayoutPoint(0.0, 0.0))
          setBackgroundColor(item.displayItem.backgroundColor.color(colorMode))
        }
        showItems(item.children, wrapper, wrapper, colorMode)
      }
    }
  }

  /**
   * Adds one view per child to wrapper and recurses into container kinds with the new view as
   * wrapper; parent is passed down unchanged.
   */
  private fun showItems(items: List<PositionedItem>, wrapper: FrameLayout, parent: FrameLayout, colorMode: ColorMode) {
    items.forEach { item ->
      when (val displayItem = item.displayItem) {
        is DisplayItem.Text -> {
          // The pooled label wrapper takes the item's frame, and its inner text view fills it
          // minus the item's padding.
          val label = viewPool.dequeueLabelWrapper().apply {
            clipChildren = false
            clipToOutline = false
            clipToPadding = false
            wrapper.addView(this)

            setFrame(item.frame)
            // Same size as the item but at the origin, so the padding inset is measured inside the
            // wrapper.
            val localFrame: LayoutRect = LayoutRect(
              x = 0.0,
              y = 0.0,
              width = item.frame.width,
              height = item.frame.height,
            )

            label.apply {
              // Extra spacing in pixels plus a multiplier, per TextView.setLineSpacing.
              setLineSpacing(displayItem.lineSpacing.toFloat(), displayItem.lineHeightMultiplier.toFloat())
              setLetterSpacing(displayItem.letterSpacing.toFloat())
              includeFontPadding = true
              // Text beyond the line limit is cut with an ellipsis at the end.
              maxLines = displayItem.lineLimit
              ellipsize = TextUtils.TruncateAt.END
              // No alignment set means vertically centered, the same as MIDDLE.
              gravity = when (displayItem.verticalAlignment) {
                null -> Gravity.CENTER_VERTICAL
                DisplayItem.Text.VerticalAlignment.TOP -> Gravity.TOP
                DisplayItem.Text.VerticalAlignment.MIDDLE -> Gravity.CENTER_VERTICAL
                DisplayItem.Text.VerticalAlignment.BOTTOM -> Gravity.BOTTOM
              }
              hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NORMAL
              textDirection = View.TEXT_DIRECTION_FIRST_STRONG_LTR
              breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY
              justificationMode = Layout.JUSTIFICATION_MODE_NONE
              // Fallback line spacing only exists from Android 9 on.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setFallbackLineSpacing(true)
              }

              text = displayItem.spannableString
              setFrame(localFrame.inset(displayItem.padding))
              // Hinting off keeps glyph widths from being rounded to the pixel grid.
              paint.hinting = Paint.HINTING_OFF
            }
            setFrame(item.frame)
            setBackgroundColor(displayItem.backgroundColor.color(colorMode))
          }
        }
        is DisplayItem.Image -> {
          // Image views come from the pool, so they may still hold a drawable or a cancelled token
          // from earlier use; both cases are only logged.
          val cardView = viewPool.dequeueImageView()
          val imageMetadata = displayItem.metadata
          val imageSize = displayItem.size
          val imageMode = displayItem.mode
          val cancelToken = cardView.cancelToken

          if (cardView.imageView.drawable != null) {
            Log.debug("Image in image view is not null")
          }
          if (cancelToken.isCancelled) {
            Log.debug("Image loading has been cancelled for this image")
          }

          cardView.apply {
            wrapper.addView(this)
            this@apply.setFrame(item.frame)
            setCardBackgroundColor(displayItem.backgroundColor.color(colorMode))
            setElevation(0.0f)
          }

          when (displayItem.mode) {
            ImageNode.Mode.FIT -> cardView.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            ImageNode.Mode.FILL -> cardView.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
          }

          // CIRCLE uses half the frame width as corner radius, which yields a circle for a square
          // frame; an 80 point frame gets a 40 point radius in pixels.
          when (displayItem.imageCrop) {
            ImageNode.Crop.NONE -> cardView.setRadius(displayItem.cornerRadius.dpToPixels().toFloat())
            ImageNode.Crop.CIRCLE -> cardView.setRadius((item.frame.width.dpToPixels() / 2.0).toFloat())
          }

          // Drawables are shown at once; URL images load asynchronously through loadImageFromUrl.
          when (val content = displayItem.content) {
            is DisplayItem.Image.ImageContent.DrawableImage -> cardView.imageView.setImageDrawable(content.image)
            is DisplayItem.Image.ImageContent.URL -> {
              loadImageFromUrl(displayItem, cardView, cancelToken, imageMetadata, imageMode, imageSize)
            }
          }
        }
        is DisplayItem.Spacer -> {}
        is DisplayItem.Video -> {
          // Video holders are pooled and start loading the URL with the item's loop, fallback
          // image and mode settings.
          val videoPlayerHolder = viewPool.dequeueVideoView()
          videoPlayerHolder.setFrame(item.frame)
          wrapper.addView(videoPlayerHolder)
          when (val content = displayItem.content) {
            is DisplayItem.Video.VideoContent.URL -> videoPlayerHolder.loadVideo(content.url, displayItem.loop, displayItem.fallbackImages, displayItem.videoMode)
          }
        }
        is DisplayItem.Rectangle -> {
          // A solid color uses a plain pooled view; a gradient uses a gradient view set up with
          // the current color mode.
          val view = when (val background = displayItem.background) {
            is DisplayItem.Rectangle.Background.Color -> {
              viewPool.dequeueView().apply {
                setBackgroundColor(background.color.color(colorMode))
              }
            }
            is DisplayItem.Rectangle.Background.Gradient -> {
              viewPool.dequeueGradientView().apply {
                setGradient(
                  background.gradient.startPoint,
                  background.gradient.endPoint,
                  background.gradient.type,
                  background.gradient.colors,
                  background.gradient.locations,
                  colorMode,
                )
              }
            }
          }

          wrapper.addView(view)
          view.setFrame(item.frame)
        }
        is DisplayItem.Styling -> {
          // Nested Styling becomes a card view. A border is drawn only when both color and width
          // are set, and a non-zero corner radius turns clipping on so children are cut to the
          // rounded outline.
          val borderColor = displayItem.borderColor
          val borderWidth = displayItem.borderWidth

          val cardView = viewPool.dequeueStyleView().apply {
            this.setFrame(item.frame)
            setCardBackgroundColor(displayItem.backgroundColor.color(colorMode))

            if (borderColor != null && borderWidth != null) {
              setBorderColor(borderColor.color(colorMode))
              setBorderWidth(borderWidth.toDouble().toFloat().dpToPixels())
            }

            if (!displayItem.cornerRadius.isAlmostZero()) {
              setRadius(displayItem.cornerRadius.dpToPixels().toFloat())
              clipChildren = true
              clipToOutline = true
              clipToPadding = true
            } else {
              setRadius(0.0f)
              clipChildren = false
              clipToOutline = false
              clipToPadding = false
            }

            // Elevation comes from the shadow radius in pixels, and is reset to zero otherwise
            // because pooled card views may carry an old value.
            displayItem.shadow?.let { shadow ->
              setElevation(shadow.radius.dpToPixels().toFloat())
            } ?: setElevation(0.0f)
          }
          wrapper.addView(cardView)
          // Children are placed inside the card, so their frames are relative to it.
          showItems(item.children, cardView, parent, colorMode)
        }
        is DisplayItem.HStack -> {
          // HStack gets the same card treatment as Styling without border or shadow.
          val cardView = viewPool.dequeueStyleView().apply {
            this.setFrame(item.frame)
            setCardBackgroundColor(displayItem.backgroundColor.color(colorMode))

            if (!displayItem.cornerRadius.isAlmostZero()) {
              setRadius(displayItem.cornerRadius.dpToPixels().toFloat())
              clipChildren = true
              clipToOutline = true
              clipToPadding = true
            } else {
              setRadius(0.0f)
              clipChildren = false
              clipToOutline = false
              clipToPadding = false
            }

            setElevation(0.0f)
          }
          wrapper.addView(cardView)
          showItems(item.children, cardView, parent, colorMode)
        }
        is DisplayItem.Html -> {
          // Created new for each item instead of taken from the pool.
          val htmlView = News3000HtmlView(wrapper.context, displayItem.source, null).apply {
            capturesTouches = displayItem.embedCapturesTouches
            setBackgroundColor(displayItem.backgroundColor.color(colorMode))
          }
          wrapper.addView(htmlView)
          htmlView.setFrame(item.frame)
        }
        // The layout has already put the shown alternative as the container's only child.
        is DisplayItem.Alternatives -> {
          // Container without its own style; its children are laid out inside its frame.
          val container = viewPool.dequeueView().apply {
            clipChildren = false
            clipToPadding = false
          }
          wrapper.addView(container)
          container.setFrame(item.frame)
          showItems(item.children, container, parent, colorMode)
        }
      }
    }
  }

  /**
   * Searches rows in order and returns the first matching frame, in content coordinates.
   */
  private fun findPositionedItemFrame(items: List<List<ListPositionedItem>>, id: String): LayoutRect? {
    for (row in items) {
      for (item in row) {
        findPositionedItemFrame(item.positionedItem, id)?.let { return it }
      }
    }
    return null
  }

  /**
   * Only Styling nodes are matched or searched further; any other kind ends that branch. Child
   * frames are relative to their parent, so each level adds its origin: an anchor at (16, 50)
   * inside an item at (0, 400) gives (16, 450).
   */
  private fun findPositionedItemFrame(item: PositionedItem, id: String): LayoutRect? =
    if (item.displayItem is DisplayItem.Styling) {
      if ("#${item.displayItem.anchor}" == id) {
        item.frame
      } else {
        item.children.firstNotNullOfOrNull { recursiveChild ->
          findPositionedItemFrame(recursiveChild, id)?.let { recursiveFrame ->
            LayoutRect(
              x = item.frame.x + recursiveFrame.x,
              y = item.frame.y + recursiveFrame.y,
              width = recursiveFrame.width,
              height = recursiveFrame.height,
            )
          }
        }
      }
    } else {
      null
    }

  /**
   * In sticky-only mode the one sticky item forms a single row, or there are no rows when none is
   * set.
   */
  private fun itemRows(): List<List<ListPositionedItem>> {
    return if (stickyOnly) layoutOutput.stickyItem?.let { listOf(listOf(it)) } ?: emptyList() else layoutOutput.positionedItems
  }

  /**
   * Loads an image in steps: memory cache, then an exact local file, then a local file of another
   * size or a blur hash shown while the network load runs at the same time. Steps after the cache
   * check stop when the view's cancel token is set.
   */
  private fun loadImageFromUrl(
    displayItem: DisplayItem.Image,
    cardView: NewsImageView,
    cancelToken: NewsImageView.CancelToken,
    imageMetadata: ArticleImageMetadata?,
    mode: ImageNode.Mode,
    size: Size,
  ): Job =
    scope.launchWithOuterScope {
      // Without a URL, or before the memory cache is available, nothing is loaded and the view
      // keeps what it has.
      val url = imageURLMaker.layoutUrl(displayItem, screenScale, displayItem.mode.scaledImageMode) ?: return@launchWithOuterScope
      val memoryCache = imageLoaderMemoryCache.valueOrNull() ?: return@launchWithOuterScope
      val imageLoaderKey = CoilMemoryCacheKey.INSTANCE.from(url)
      val cachedImage = memoryCache[imageLoaderKey]

      if (cachedImage != null) {
        Log.verbose { "Got image from memory cache: $url" }
        cardView.imageView.apply {
          val width = cachedImage.image.width
          val height = cachedImage.image.height
          // The cached bitmap is used directly when its size and config match; otherwise the
          // cached image is drawn into a new bitmap of that size.
          val bitmapConfig = (cachedImage.image as? BitmapImage)?.bitmap?.config ?: Bitmap.Config.ARGB_8888
          val bitmap = (cachedImage.image as? BitmapImage)?.bitmap?.takeIf { bitmap ->
            bitmap.width == width
                    && bitmap.height == height
                    && bitmap.config == bitmapConfig
          } ?: Bitmap.createBitmap(width, height, bitmapConfig).also { bitmap ->
            cachedImage.image.draw(Canvas(bitmap))
          }
          setImageBitmap(bitmap)
        }
        // there is no blur hash decoding required if there is a cached image
        return@launchWithOuterScope
      }

      // check if the url has already been loaded locally
      val localBitmapDrawable = localAsyncImageProvider.existingImage(url).valueOrNull()?.value
      if (localBitmapDrawable != null && !cancelToken.isCancelled) {
        Log.verbose { "Got local image: $url" }
        cardView.imageView.setImageBitmap(localBitmapDrawable)
        // there is no blur hash decoding required if there is a local image
        return@launchWithOuterScope
      }

      if (cancelToken.isCancelled) {
        return@launchWithOuterScope
      }

      // launch local file lookup and network image loading at the same time
      // check for image files matching the url that have existing local files but which use a different size
      // for example if the image has an ideal size of 100x100 but 100x200 is available locally we put it in its place for first display
      // while doing the image loading again to get 100x100

      val approximateBitmap = async {
        // if there is no image file matching the url but with a different size string in the url, a blur hash is needed
        val localImageIgnoringQuery = localAsyncImageProvider.largestImageIgnoringQueryParameters(url).valueOrNull()?.value
        if (cancelToken.isCancelled) {
          return@async
        }
        if (localImageIgnoringQuery != null) {
          Log.verbose { "Got local image with a different size: $url" }
          cardView.imageView.setImageBitmap(localImageIgnoringQuery)
          // If the local image's aspect ratio differs from the view's, it is center cropped to
          // fill; 200x100 (2.0) in a 300x300 view (1.0) is cropped.
          val largestLocalIsEnough = (localImageIgnoringQuery.width.toDouble() / localImageIgnoringQuery.height.toDouble())
            .almostEquals(cardView.imageView.width.toDouble() / cardView.imageView.height)
          if (!largestLocalIsEnough) {
            cardView.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
          }
          return@async
        }
        if (imageMetadata != null) {
          // Small decode size derived from the source size and 32x32 with aspectFill, so the blur
          // hash is cheap to decode.
          val skipscaleSize: IntSize = imageMetadata.size.toIntSize().aspectFill(IntSize(32, 32))
          // The region of the source that the final image will show, from source size, layout
          // size, screen scale, mode and focus point, then given the small decode size.
          val skipscaleRect = SkipScale.skipscale(
            originalWidth = imageMetadata.size.width,
            originalHeight = imageMetadata.size.height,
            width = size.width.toInt(),
            height = size.height.toInt(),
            scale = screenScale,
            mode = when (mode) {
              ImageNode.Mode.FIT -> SkipScale.Mode.FIT
              ImageNode.Mode.FILL -> SkipScale.Mode.CROP
            },
            focusX = imageMetadata.center.x,
            focusY = imageMetadata.center.y,
          ).replacingSize(width = skipscaleSize.width, height = skipscaleSize.height)
          // May return null, in which case the view keeps what it shows.
          val blurHashBitmap = BlurHashDecoder.decodeScaling(
            blurHash = imageMetadata.blurHash,
            width = skipscaleSize.width,
            height = skipscaleSize.height,
            region = skipscaleRect,
          )
          if (blurHashBitmap != null && !cancelToken.isCancelled) {
            cardView.imageView.setImageBitmap(blurHashBitmap)
          }
        }
      }

      // Coil loads into the image view directly and the request handle is stored on the view as
      // its disposable.
      val fullSizeImage = async {
        if (cancelToken.isCancelled) return@async
        val loader = imageLoader.valueOrNull() ?: return@async
        val context = context ?: return@async

        Log.verbose { "Loading image from network: $url" }

        cardView.disposable = (
          loader.buildAndEnqueue(context, ignoresCache = false) {
            data(url.toString())
            // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha and color depth.
            bitmapConfig(Bitmap.Config.RGB_565)
            target(cardView.imageView)
            // Layout points are rounded up and multiplied by the screen scale, so the request is
            // in whole pixels.
            val targetWidth = ceil(size.width).toInt() * screenScale
            val targetHeight = ceil(size.height).toInt() * screenScale
            size(targetWidth, targetHeight)
            listener(
              onStart = {},
              onCancel = {},
              onError = { _, _ -> },
              onSuccess = { _, _ -> },
            )
          }
        )
      }

      approximateBitmap.await()
      fullSizeImage.await()
    }

  /**
   * Depth-first search for a TextView with spanned text that holds the point and has a link near
   * it; children is a lazy sequence, so the search stops at the first hit.
   */
  @Suppress("ktlint:standard:no-multi-spaces")
  private fun drillToTapTargetLabel(child: View, point: LayoutPoint, parent: ViewGroup, scrollView: NestedScrollView): View? =
    if (child is TextView) { when {
      (child.text is SpannedString)                                                &&
      (child.viewContains(parent, scrollView, point))                               &&
      (customClickableSpanInLocation(point, parent, scrollView, child) != null) ->     child
      else -> null
    } } else if (child is ViewGroup) {
      child.children
        .map { drillToTapTargetLabel(it, point, parent, scrollView) }
        .filterNotNull()
        .firstOrNull()
    } else {
      null
    }

  /**
   * Converts the view's drawing rect into parent pixels, then into points shifted by the scroll
   * offset, matching the tap location's coordinates.
   */
  private fun View.viewContains(parent: ViewGroup, scrollView: NestedScrollView, location: LayoutPoint): Boolean {
    val rect = Rect()
    getDrawingRect(rect)
    parent.offsetDescendantRectToMyCoords(this, rect)
    val localRect = LayoutRect(
      x = rect.left.pxToPoints(),
      y = rect.top.pxToPoints(),
      width = rect.width().pxToPoints(),
      height = rect.height().pxToPoints(),
    )
    val scrolledRect = localRect.moving(0.0, scrollView.scrollY.pxToPoints())
    return scrolledRect.contains(location)
  }

  public fun viewDidAppear() {
  }

  public fun viewDidDisappear() {
  }

  /**
   * Logs but still goes on when the view is attached; each child hierarchy is returned to the
   * pool, while the item view itself is not.
   */
  public fun releaseView(view: NewsItemView) {
    if (view.parent != null) {
      Log.error("view hast to be detached from its parent before releasing it")
    }
    view.children.toList().forEach { viewPool.returnViewHierarchy(it) }
  }

  /**
   * offset is the parent's content frame, since child frames are relative to their parent. Returns
   * the deepest item with tap targets under the touch, or this item if it has targets and no child
   * matches, or null when the touch is outside.
   */
  private fun drillToTapTarget(item: PositionedItem, location: LayoutPoint, offset: LayoutRect, depth: Int = 0): DisplayItem? {
    val screenFrame = item.frame.moving(offset.origin.x, offset.origin.y)
    return if (screenFrame.contains(location)) {
      // the last child with tap targets wins
      val display = item.children
        .map {
          drillToTapTarget(it, location, screenFrame, depth + 1)
        }
        .filterNotNull()
        .lastOrNull { it.tapTargets.isNotEmpty() }
      if (display != null) {
        display
      } else {
        if (item.displayItem.tapTargets.isNotEmpty()) {
          item.displayItem
        } else {
          null
        }
      }
    } else {
      null
    }
  }
}
