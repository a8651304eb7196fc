/*
 * Turns trees of News4000 layout nodes into Android views, and takes those views apart again for
 * reuse. makeItemView is the entry point. makeView recurses over each node's content and subviews,
 * taking a view of the matching kind from a pool or building one, then applies frame, background,
 * outline and accessibility through configureCommon and adds a shadow wrapper if the node has a
 * shadow. recycle reverses this: it detaches a view, returns its children first, resets it and
 * offers it to a bounded per-type pool; video views are pooled per playback coordinator. Live
 * choices and alternatives views are tracked so membershipChanged and alternativesSelectionChanged
 * can refresh them, and freeMemory empties the pools.
 */
package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.VideoNode
import fi.selbenix.common.extensions.almostEquals
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.news.NewsListIndex
import fi.selbenix.maggio.library.news.NewsVideoPlaybackCoordinator
import fi.selbenix.maggio.library.news.NewsVideoView
import java.net.URL

/**
 * Builds and recycles platform views for News4000 layout nodes.
 */
public class News4000ItemViewProvider(
    private val context: Context,
    private val fonts: News4000Fonts,
    private val scale: News4000Scale,
    private val imageLoader: News4000ImageLoader,
    private val membershipStore: News4000MembershipStore,
    private val alternativesStore: News4000AlternativesStore,
    private val bannerAdMounter: News4000BannerAdMounter? = null,
    private val htmlViewStore: News4000HtmlViewStore? = null,
    private val tapHandler: (List<News4000TapTarget>) -> Unit = {},
    private val makesTapTargetsAccessible: Boolean = false,
) {

    // Carries a video context and the item index within its row down through makeView, so each
    // video gets NewsListIndex(context.row, item).
    private class VideoPlacement(
        val context: News4000VideoContext,
        val item: Int,
    )

    private companion object {
        /**
         * Cap for every pool: a view recycled into a full pool is dropped, and a video view is
         * released instead of kept.
         */
        const val MAX_POOL_SIZE = 80
    }

    // makeView takes pooled views from the front and recycle appends at the back, so reuse is
    // first-in first-out.
    private val containerPool = ArrayDeque<News4000ContainerView>()
    private val scrollPool = ArrayDeque<News4000HorizontalScrollView>()
    private val imagePool = ArrayDeque<News4000ImageView>()
    private val textPool = ArrayDeque<News4000TextView>()
    private val shadowPool = ArrayDeque<News4000ShadowView>()
    private val choicesPool = ArrayDeque<News4000ChoicesView>()
    private val alternativesPool = ArrayDeque<News4000AlternativesView>()
    private val bannerAdSlotPool = ArrayDeque<News4000BannerAdSlotView>()
    private val htmlSlotPool = ArrayDeque<News4000HtmlSlotView>()
    // Video views are built around one coordinator, so a pooled video view is reused only under
    // that same coordinator.
    private val videoPools = linkedMapOf<NewsVideoPlaybackCoordinator, ArrayDeque<NewsVideoView>>()
    // Records the coordinator each handed-out video view was made for, so recycle can find its
    // pool; entries are removed on recycle.
    private val videoCoordinators = linkedMapOf<NewsVideoView, NewsVideoPlaybackCoordinator>()
    // Shared by every makeItemView call that passes no video context; created on the first such
    // call.
    private val fallbackVideoCoordinator by lazy { NewsVideoPlaybackCoordinator() }
    // Live choices and alternatives views: added in makeView, removed in recycle, refreshed by
    // membershipChanged and alternativesSelectionChanged.
    private val choicesViews = linkedSetOf<News4000ChoicesView>()
    private val alternativesViews = linkedSetOf<News4000AlternativesView>()

    /**
     * Applies a node's accessibility value and, when present, its label.
     */
    private fun applyAccessibility(view: View, n4kView: News4000View) {
        // Set on every bind, so a reused view's state description is overwritten with this node's
        // value.
        ViewCompat.setStateDescription(view, n4kView.accessibilityValue)
        // Without a label, the content description and focus flags are not touched here;
        // makeAccessible may still set them.
        val label = n4kView.accessibilityLabel ?: return
        view.contentDescription = label
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        ViewCompat.setScreenReaderFocusable(view, true)
    }

    private fun configureCommon(view: View, n4kView: News4000View) {
        // Every node's frame becomes News4000LayoutParams; wrapInShadow and makeItemView later
        // read these params back with that type.
        view.layoutParams = News4000LayoutParams.of(n4kView.frame, scale)

        (view as? News4000TapTargetCarrying)?.setTapTargets(n4kView.tapTargets)

        // Only nodes with a background color, gradient or border get a background;
        // a corner radius clips the view either way.
        val hasBackground = n4kView.backgroundColor != null ||
            n4kView.gradient != null ||
            n4kView.borderWidth != null
        // Built even when it is not used as the background, because its cornerRadiusPx decides
        // clipping.
        val drawable = News4000BackgroundDrawable(
            n4kView,
            scale,
            news4000IsDarkMode(context),
        )
        view.background = if (hasBackground) drawable else null
        val radius = drawable.cornerRadiusPx
        // A positive radius installs a rounded outline and turns on clipping, so content and
        // children follow the corners.
        if (radius > 0f) {
            view.outlineProvider = News4000RoundedOutline(radius)
            view.clipToOutline = true
        }

        // Apply accessibility metadata (label / value).
        applyAccessibility(view, n4kView)

        // Expose tap targets to accessibility services when enabled.
        if (makesTapTargetsAccessible && n4kView.tapTargets.isNotEmpty()) {
            // For nodes with tap targets, this replaces the content description. A missing label
            // is filled with text gathered from the subtree.
            makeAccessible(view, n4kView)
        }
    }

    // Shared source of plain containers: container nodes, video nodes whose URL fails to parse,
    // and the wrapper in makeItemView.
    private fun container(): News4000ContainerView =
        containerPool.removeFirstOrNull() ?: News4000ContainerView(context)

    // Disabled controls give NONE whatever the style. A null style gives MUTE. A name that named
    // cannot resolve, such as "foo", logs a warning and also gives MUTE.
    private fun controlStyle(video: News4000Video): DisplayItem.Video.ControlStyle =
        video.controlStyle.let { controlStyle ->
            if (!video.controlsEnabled) {
                DisplayItem.Video.ControlStyle.NONE
            } else {
                when (controlStyle) {
                null -> DisplayItem.Video.ControlStyle.MUTE
                else -> DisplayItem.Video.ControlStyle.named(controlStyle) ?: run {
                    Log.warn("N4K: unknown video control style $controlStyle")
                    DisplayItem.Video.ControlStyle.MUTE
                }
            }
            }
        }

    /**
     * A placeholder whose aspect ratio differs from the frame is cropped to fill it;
     * every other delivery keeps the requested scale type.
     */
    private fun deliveredScaleType(
        delivery: News4000ImageDelivery,
        drawable: Drawable,
        size: News4000Size,
        requestedScaleType: ImageView.ScaleType,
    ): ImageView.ScaleType {
        // Only placeholder deliveries are adjusted. CENTER_CROP already fills. The zero checks
        // keep both ratio divisions away from a zero height.
        if (delivery != News4000ImageDelivery.PLACEHOLDER ||
            requestedScaleType == ImageView.ScaleType.CENTER_CROP ||
            drawable.intrinsicHeight <= 0 ||
            size.height <= 0.0
        ) return requestedScaleType

        // Example: a 100×50 placeholder has ratio 2.0. In a 300×100 frame (ratio 3.0) it switches
        // to CENTER_CROP; in a 200×100 frame it keeps the requested type.
        val drawableAspectRatio = drawable.intrinsicWidth.toDouble() / drawable.intrinsicHeight
        val frameAspectRatio = size.width / size.height
        // Ratios that almostEquals treats as equal keep the requested type, so float noise alone
        // does not force cropping.
        return if (drawableAspectRatio.almostEquals(frameAspectRatio)) {
            requestedScaleType
        } else {
            ImageView.ScaleType.CENTER_CROP
        }
    }

    private fun loadImage(view: News4000ImageView, image: News4000Content.Image, size: News4000Size) {
        // The base scale type is set first. The asset branch may switch it to FIT_XY, and each
        // remote delivery may switch it again.
        val scaleType = scaleType(image.mode)
        view.scaleType = scaleType
        // The tint is resolved for the dark mode at bind time. A null tint clears any tint left on
        // a reused view.
        view.imageTintList = image.tint?.let {
            ColorStateList.valueOf(it.argb(news4000IsDarkMode(context)))
        }

        when (val source = image.source) {
            is News4000ImageSource.Asset -> {
                // An asset with no name gives a null drawable, which clears the view's image.
                val drawable = source.name?.let { imageLoader.assetImage(it) }
                // stretched returns null without cap insets, so plain assets take the else branch
                // and keep the requested scale type.
                val finalDrawable = drawable?.let { stretched(it, image.capInsets, source.name) }
                if (finalDrawable != null) {
                    view.setImageDrawable(finalDrawable)
                    // A stretched nine-patch fills the whole view.
                    view.scaleType = ImageView.ScaleType.FIT_XY
                } else {
                    view.setImageDrawable(drawable)
                }
            }
            is News4000ImageSource.Remote -> {
                // The reused view's earlier request is cancelled and its image cleared, so a late
                // delivery for the previous node does not replace this one and the old picture is
                // not shown while loading.
                val previous = view.request
                previous?.cancel(null)
                view.setImageDrawable(null)
                view.request = imageLoader.loadRemoteImage(
                    url = source.url,
                    frameSize = size,
                    mode = image.mode,
                    placeholder = source.placeholder,
                ) { drawable, delivery ->
                    // Tinted images skip the BlurHash preview.
                    if (image.tint == null || delivery != News4000ImageDelivery.BLUR_HASH) {
                        view.setImageDrawable(drawable)
                        // Recomputed for each delivery, because a mismatched placeholder may need
                        // cropping while a later delivery keeps the requested type.
                        view.scaleType = deliveredScaleType(delivery, drawable, size, scaleType)
                    }
                }
            }
        }
    }

    /**
     * Joins the distinct, non-empty texts of the node's subtree with ", ",
     * for use as a content description.
     */
    private fun labelText(view: News4000View): String {
        // Example: texts " Title ", "", "Title" and "More" trim to "Title", "", "Title", "More"
        // and join to "Title, More".
        val parts = mutableListOf<String>()
        collectLabelText(parts, view)
        return parts.filter { it.isNotEmpty() }.distinct().joinToString(", ")
    }

    private fun collectLabelText(parts: MutableList<String>, view: News4000View) {
        // Depth-first: a node's own text comes before its subviews' texts. Every choice and
        // alternative is walked, not only the one currently shown.
        when (val c = view.content) {
            is News4000Content.Text -> parts.add(
                c.text.spans.joinToString("") { it.text }.trim()
            )
            is News4000Content.Choices -> c.choices.forEach { collectLabelText(parts, it.view) }
            is News4000Content.Alternatives -> c.alternatives.forEach { collectLabelText(parts, it.view) }
            else -> {}
        }
        view.subviews.forEach { collectLabelText(parts, it) }
    }

    /**
     * Makes a view carrying tap targets announce itself and forward
     * accessibility clicks to the tap handler.
     */
    private fun makeAccessible(view: View, n4kView: News4000View) {
        // An explicit accessibility label wins over text derived from the subtree.
        view.contentDescription = n4kView.accessibilityLabel ?: labelText(n4kView)
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // An accessibility click hands this node's tap targets to tapHandler, the same handler
        // makeItemView gives the root container.
        view.accessibilityDelegate = News4000TapTargetAccessibilityDelegate {
            tapHandler(n4kView.tapTargets)
        }
    }

    /**
     * Builds the Android view for an N4K node and its subviews, reusing pooled
     * views where available.
     */
    private fun makeView(
        n4kView: News4000View,
        videoPlacement: VideoPlacement,
    ): View {
        // Picks and fills a view for the content kind, applies the common configuration, adds
        // subviews, then wraps the result in a shadow view if needed.
        val content = n4kView.content
        // The view group that receives the node's subviews, if any.
        var subviewHost: ViewGroup? = null

        // Recycle based on content type
        val contentView = when (content) {
            is News4000Content.Container -> {
                // Horizontally scrolling containers host their subviews in the
                // scroll view's content.
                if (n4kView.horizontalScrollEnabled) {
                    val scrollView = scrollPool.removeFirstOrNull()
                        ?: News4000HorizontalScrollView(context)
                    // Canvas dimensions come from the content size if present,
                    // else the frame's size.
                    val sz = n4kView.contentSize ?: n4kView.frame.size
                    scrollView.setContentSize(
                        scale.px(sz.width).toInt(),
                        scale.px(sz.height).toInt(),
                    )
                    // Subviews go into the scroll view's inner content, not into the scroll view
                    // itself.
                    subviewHost = scrollView.content
                    scrollView
                } else {
                    val containerView = container()
                    subviewHost = containerView
                    containerView
                }
            }

            is News4000Content.Image -> {
                val imageView = imagePool.removeFirstOrNull()
                    ?: News4000ImageView(context)
                loadImage(imageView, content, n4kView.frame.size)
                imageView
            }

            is News4000Content.Text -> {
                val textView = textPool.removeFirstOrNull()
                    ?: News4000TextView(context)
                textView.setText(
                    content.text,
                    content.verticalAlignment,
                    fonts,
                    scale,
                    n4kView.frame.width,
                )
                textView
            }

            is News4000Content.Choices -> {
                val choicesView = choicesPool.removeFirstOrNull()
                    ?: News4000ChoicesView(context)
                // Recursively create views for each choice
                val choiceItems = content.choices.map { choice ->
                    choice.test to makeView(choice.view, videoPlacement)
                }
                choicesView.configure(choiceItems, membershipStore)
                // Registered so membershipChanged can refresh it until it is recycled.
                choicesViews.add(choicesView)
                subviewHost = choicesView
                choicesView
            }

            is News4000Content.Alternatives -> {
                val altView = alternativesPool.removeFirstOrNull()
                    ?: News4000AlternativesView(context)
                // Each alternative passes its id, its own frame height and its built view, keyed
                // under the node id, with the store that holds selections.
                altView.configure(
                    n4kView.id,
                    content.alternatives.map { alt ->
                        News4000AlternativesView.Alternative(
                            alt.id,
                            alt.view.frame.height,
                            makeView(alt.view, videoPlacement),
                        )
                    },
                    alternativesStore,
                    scale,
                )
                // Registered so alternativesSelectionChanged reaches it until it is recycled.
                alternativesViews.add(altView)
                subviewHost = altView
                altView
            }

            is News4000Content.BannerAd -> {
                val slot = bannerAdSlotPool.removeFirstOrNull()
                    ?: News4000BannerAdSlotView(context)
                slot
            }

            is News4000Content.Html -> {
                val slot = htmlSlotPool.removeFirstOrNull()
                    ?: News4000HtmlSlotView(context)
                // Without an HTML store the slot stays empty. When no key can be formed, the view
                // is looked up by source, and attach is told the view is unkeyed.
                htmlViewStore?.let { store ->
                    val reference = content.html
                    val key = News4000HtmlKey.of(n4kView, reference)
                    val html = key?.let { store.view(it) }
                        ?: store.unkeyedView(reference.source)
                    slot.attach(html, reference.capturesTouches, key == null)
                }
                slot
            }

            is News4000Content.Video -> {
                // If the URL fails to parse, a plain container takes the node's place and can host
                // its subviews.
                val videoView = makeVideoView(content.video, videoPlacement)
                    ?: container()
                // Subviews are added only when the resulting view is a News4000ContainerView, as
                // the fallback container is.
                subviewHost = videoView as? News4000ContainerView
                videoView
            }
        }
        // Runs after the content view is chosen, so layout params exist before wrapInShadow reads
        // them. The alternatives selection is refreshed once configuration is done.
        configureCommon(contentView, n4kView)
        (contentView as? News4000AlternativesView)?.refreshSelection()

        // Banner ad slots get their ad mounted.
        if (contentView is News4000BannerAdSlotView) {
            (n4kView.content as? News4000Content.BannerAd)?.let { bannerAd ->
                bannerAdMounter?.mount(bannerAd.ad, contentView, n4kView.frame.width)
            }
        }

        // Recursively add subviews
        n4kView.subviews.forEachIndexed { index, subview ->
            // Items of a horizontally scrolling row get their own video index.
            val childPlacement = if (n4kView.horizontalScrollEnabled) {
                VideoPlacement(videoPlacement.context, index)
            } else {
                videoPlacement
            }
            // With a null host, the safe call skips the argument, so no child view is built and
            // nothing is taken from the pools.
            subviewHost?.addView(makeView(subview, childPlacement))
        }

        // Wrap in shadow container if the view has a shadow
        return wrapInShadow(contentView, n4kView)
    }

    private fun makeVideoView(
        video: News4000Video,
        placement: VideoPlacement,
    ): NewsVideoView? {
        // Any failure to build the URL is logged and yields null, so makeView falls back to a
        // container.
        val url = try {
            URL(video.url)
        } catch (error: Throwable) {
            Log.warn(error)
            return null
        }
        val coordinator = placement.context.coordinator
        // A pooled view is taken only from this coordinator's pool. A new view gets the image
        // loader's coil instance and the coordinator.
        val videoView = videoPools[coordinator]?.removeFirstOrNull()
            ?: NewsVideoView(context, lazyOf(imageLoader.coil), coordinator)
        // Recorded before loading, so recycle can return the view to this coordinator's pool.
        videoCoordinators[videoView] = coordinator
        videoView.loadVideo(
            index = NewsListIndex(placement.context.row, placement.item),
            url = url,
            loop = video.loop,
            controlStyle = controlStyle(video),
            requiresExclusivePlayback = video.requireExclusivePlayback,
            fallbackImages = video.fallbackImages.mapNotNull(::fallbackImage),
            mode = if (video.mode == News4000ImageMode.FIT) {
                // FIT maps to VideoMode.FIT; any other image mode plays as FILL.
                VideoNode.VideoMode.FIT
            } else {
                VideoNode.VideoMode.FILL
            },
        )
        return videoView
    }

    // A remote source with an unparsable URL is logged and dropped. An asset with no name, or one
    // assetImage cannot resolve, also gives null. The caller's mapNotNull skips all of these.
    private fun fallbackImage(source: News4000ImageSource): DisplayItem.FallbackImage? =
        when (source) {
            is News4000ImageSource.Remote -> try {
                DisplayItem.FallbackImage(
                    content = DisplayItem.FallbackImage.ImageContent.URL(URL(source.url)),
                    blurhash = source.placeholder?.blurHash,
                )
            } catch (error: Throwable) {
                Log.warn(error)
                null
            }
            is News4000ImageSource.Asset -> source.name
                ?.let(imageLoader::assetImage)
                ?.let { image ->
                    DisplayItem.FallbackImage(
                        content = DisplayItem.FallbackImage.ImageContent.Image(image),
                        blurhash = null,
                    )
                }
        }

    /** Offers a view to a bounded pool, dropping it once the pool is full. */
    private fun <T> offerIfRoom(pool: ArrayDeque<T>, view: T) {
        // A full pool drops the view, so at most MAX_POOL_SIZE views of one kind stay referenced.
        if (pool.size < MAX_POOL_SIZE) pool.addLast(view)
    }

    /** Recycles every child of [host] into this provider's pools. */
    private fun recycleChildren(host: ViewGroup) {
        // Walks from the last child to the first, because recycle removes each child from host;
        // the lower indices stay valid.
        for (i in host.childCount - 1 downTo 0) recycle(host.getChildAt(i))
    }

    private fun scaleType(mode: News4000ImageMode): ImageView.ScaleType = when (mode) {
        // FILL crops to cover the frame; FIT shows the whole image inside it.
        News4000ImageMode.FILL -> ImageView.ScaleType.CENTER_CROP
        News4000ImageMode.FIT -> ImageView.ScaleType.FIT_CENTER
    }

    /**
     * Turns an asset image into a nine-patch stretched around [insets], or
     * returns null when there are no insets, no asset name, or it cannot be stretched.
     */
    private fun stretched(drawable: Drawable, insets: News4000Insets?, name: String?): Drawable? {
        if (insets == null) return null
        if (name == null) return null
        // The asset's image scale is passed with the insets, so the stretch regions line up with
        // the scaled drawable.
        val ninePatch = News4000NinePatchKt.news4000NinePatch(
            drawable,
            imageLoader.assetImageScale(name),
            insets,
            scale,
            context.resources,
        )
        if (ninePatch == null) {
            Log.warn("N4K: cannot stretch $name around $insets, drawing it scaled")
        }
        return ninePatch
    }

    /**
     * Wraps an N4K view's content in a [News4000ShadowView] when the node has a shadow.
     */
    private fun wrapInShadow(contentView: View, n4kView: News4000View): View {
        // Nodes without a shadow return the content view unchanged.
        val shadow = n4kView.shadow ?: return contentView
        val shadowView = shadowPool.removeFirstOrNull()
            ?: News4000ShadowView(context)
        // The shadow view takes the node rectangle; the content fills it from the origin.
        val rect = contentView.layoutParams as News4000LayoutParams
        shadowView.layoutParams = rect
        contentView.layoutParams = News4000LayoutParams(0, 0, rect.width, rect.height)
        shadowView.addView(contentView)
        // The shadow follows the node's corner radius.
        val cornerRadius = News4000BackgroundDrawable(n4kView, scale, false).cornerRadiusPx
        shadowView.setShadow(shadow, cornerRadius, scale)
        return shadowView
    }

    /**
     * Refresh all AlternativesView instances to reflect the new selection.
     */
    fun alternativesSelectionChanged() {
        // Only views registered by makeView and not yet recycled are refreshed.
        alternativesViews.forEach { it.refreshSelection() }
    }

    /**
     * Empties every view pool, releasing the pooled video views.
     */
    fun freeMemory() {
        // Only the pools are emptied. Views still on screen and the tracking sets and maps are
        // left as they are.
        containerPool.clear()
        scrollPool.clear()
        imagePool.clear()
        textPool.clear()
        shadowPool.clear()
        choicesPool.clear()
        alternativesPool.clear()
        bannerAdSlotPool.clear()
        htmlSlotPool.clear()
        // Pooled video views are released before their pools are dropped; other pooled views just
        // lose their reference here.
        for (vp in videoPools.values) for (v in vp) v.release()
        videoPools.clear()
    }

    /**
     * Builds the view for an N4K item, wrapped in a container view that
     * forwards item taps to the tap handler.
     */
    public fun makeItemView(view: News4000View, videoContext: News4000VideoContext? = null): View {
        // With no video context given, the item sits at row 0, item 0 under the shared fallback
        // coordinator.
        val itemView = makeView(
            view,
            VideoPlacement(videoContext ?: News4000VideoContext(fallbackVideoCoordinator, 0), 0),
        )
        // A root that is not a container, such as a shadow-wrapped or image root, gets a wrapper
        // container. The wrapper takes the root's frame, and the root moves to the wrapper's
        // origin.
        val containerView = itemView as? News4000ContainerView ?: container().also { wrapper ->
            wrapper.layoutParams = itemView.layoutParams
            itemView.layoutParams = News4000LayoutParams(
                0,
                0,
                wrapper.layoutParams.width,
                wrapper.layoutParams.height,
            )
            wrapper.addView(itemView)
        }
        // The returned root is always a container, so item taps can be wired up here.
        containerView.setItemTapHandler(tapHandler)
        return containerView
    }

    /**
     * Refresh all ChoicesView instances to reflect new memberships.
     */
    fun membershipChanged() {
        // Only choices views registered by makeView and not yet recycled are refreshed.
        choicesViews.forEach { it.refreshSelection() }
    }

    /**
     * Detaches [view] from its parent and returns it, and its children, to the pools.
     */
    public fun recycle(view: View) {
        // Remove from parent first
        (view.parent as? ViewGroup)?.removeView(view)

        // Reset to initial state based on type
        when (view) {
            is News4000HorizontalScrollView -> {
                // Children are recycled before the view is reset and pooled, so a pooled view
                // holds no stale subviews.
                recycleChildren(view.content)
                view.prepareForReuse()
                offerIfRoom(scrollPool, view)
            }
            is News4000ShadowView -> {
                recycleChildren(view)
                view.prepareForReuse()
                offerIfRoom(shadowPool, view)
            }
            is News4000ChoicesView -> {
                // Unregistered first, so later refresh calls do not reach a pooled view.
                choicesViews.remove(view)
                // Recycle all child views back into their pools
                recycleChildren(view)
                view.prepareForReuse()
                offerIfRoom(choicesPool, view)
            }
            is News4000AlternativesView -> {
                // Unregistered so alternativesSelectionChanged skips it while it is pooled.
                alternativesViews.remove(view)
                // Same child-recycle as News4000ChoicesView — image / text / container
                // children get reset + returned to their pools so the next
                // alternatives view's `makeView` reuses them instead of
                // allocating fresh.
                recycleChildren(view)
                view.prepareForReuse()
                offerIfRoom(alternativesPool, view)
            }
            is News4000ContainerView -> {
                recycleChildren(view)
                view.prepareForReuse()
                offerIfRoom(containerPool, view)
            }
            is News4000BannerAdSlotView -> {
                view.prepareForReuse()
                offerIfRoom(bannerAdSlotPool, view)
            }
            is News4000HtmlSlotView -> {
                view.prepareForReuse()
                offerIfRoom(htmlSlotPool, view)
            }
            is NewsVideoView -> {
                // Playback is cancelled first. A view with no recorded coordinator, or whose
                // coordinator's pool is full, is released; otherwise it is reset and pooled, and
                // the pool is created on first use.
                view.cancel()
                val coordinator = videoCoordinators.remove(view)
                val pool = coordinator?.let { videoPools.getOrPut(it) { ArrayDeque() } }
                if (pool != null && pool.size < MAX_POOL_SIZE) {
                    view.recycle()
                    pool.addLast(view)
                } else {
                    view.release()
                }
            }
            is News4000ImageView -> {
                // Image and text views have no children; they are only reset and offered to their
                // pools.
                view.prepareForReuse()
                offerIfRoom(imagePool, view)
            }
            is News4000TextView -> {
                view.prepareForReuse()
                offerIfRoom(textPool, view)
            }
        }
    }
}
