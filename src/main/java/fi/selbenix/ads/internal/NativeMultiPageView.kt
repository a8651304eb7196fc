/*
 * Shows an ad as a vertical stack of swipeable pages, one NativeView per page, with a rotated tab
 * strip along the right edge as the page indicator. Page configs come from the first layer's
 * "pages" array in the JSON config. setupPages builds the views and wires them into the pager,
 * adapter and tab mediator. A page transformer slides neighbouring pages into the blank space
 * below or above each page's image. Page changes go to the shared listener, and dispose releases
 * the pages and unhooks the callback and mediator.
 */
package fi.selbenix.ads.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import fi.selbenix.ads.Ad
import fi.selbenix.ads.DoubleRect
import fi.selbenix.ads.INativeView
import fi.selbenix.ads.NativePageConfig
import fi.selbenix.ads.NativePageConfigs
import fi.selbenix.ads.R
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.isAlmostZero
import org.json.JSONObject
import java.util.concurrent.Executor
import kotlin.math.min

/**
 * Built only in code; all pages share the same ad, listener, executor and touch interception flag.
 */
@SuppressLint("ViewConstructor")
internal class NativeMultiPageView(
    context: Context,
    private val ad: Ad,
    private val adConfig: JSONObject,
    private val executor: Executor,
    private val listener: NativeView.Listener,
    private val isTouchInterceptionEnabled: Boolean,
) : FrameLayout(context), INativeView {
    /**
     * Filled once by setupPages; the adapter, the transformer and dispose all use this list, and
     * its order is the page order.
     */
    private val nativeViews: MutableList<NativeView> = mutableListOf()
    private val pager = ViewPager2(context)
    private val tabLayout = TabLayout(context)
    /**
     * Makes the first didAppear call rebind the pages, and makes later calls do nothing.
     */
    private var didAppearCalled = false
    /**
     * Starts at 0, so the first selection of page 0 is not reported as a page change.
     */
    private var latestPage = 0

    private val onPageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Reports only real moves: selecting the current page again, for example after a
            // rebind, does not reach the listener.
            if (position != latestPage) {
                listener.onPageChange(position)
                latestPage = position
            }
        }
    }

    /**
     * Must be set before setupPages runs, because setupPages attaches it.
     */
    private val mediator: TabLayoutMediator

    init {
        pager.run {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            clipToPadding = false
            clipChildren = false
            // Keeps the pages next to the current one attached, so the transformer can draw them
            // moving into view. Unclipped children let the translated pages draw outside their
            // slots.
            offscreenPageLimit = 1
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            registerOnPageChangeCallback(onPageChangeCallback)
            this@NativeMultiPageView.addView(pager)
        }
        tabLayout.run{
            // The shorter screen side is used so the strip fits vertically after rotation in
            // either orientation.
            val sizeMin = min(Helpers.getDisplayResolution(context).width, Helpers.getDisplayResolution(context).height)
            layoutParams = FrameLayout.LayoutParams(sizeMin, WRAP_CONTENT).apply {
                gravity = android.view.Gravity.RIGHT or android.view.Gravity.CENTER_VERTICAL
            }
            tabGravity = TabLayout.GRAVITY_CENTER
            setBackgroundColor(Color.TRANSPARENT)
            setSelectedTabIndicatorColor(Color.TRANSPARENT)
            setSelectedTabIndicator(null)
            // A 90 degree turn about the strip's centre makes the horizontal tab row run
            // vertically.
            rotation = 90f
            // The strip's centre starts half its width from the right edge, so this shift puts the
            // centre 16dp from that edge. For example, with a 1080px strip and 16dp = 48px, it
            // moves right by 492px.
            translationX = sizeMin/2f - Helpers.convertDpToPixels(context,16f)
            this@NativeMultiPageView.addView(tabLayout)
        }

        // Gives each tab the mediator creates the selector background.
        mediator = TabLayoutMediator(tabLayout, pager) { tab, _ -> adjustTabViewProperties(tab.view) }
        setupPages(adConfig)
    }

    /**
     * Setting a background can replace the view's padding with the drawable's padding, so the old
     * padding is saved first and applied again afterwards.
     */
    private fun adjustTabViewProperties(tab: View) {
        val paddingStart = tab.paddingStart
        val paddingTop = tab.paddingTop
        val paddingEnd = tab.paddingEnd
        val paddingBottom = tab.paddingBottom

        tab.background = ContextCompat.getDrawable(tab.context, R.drawable.tab_pager_selector)
        tab.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }

    /**
     * Pulls each page toward the current one by the empty space around the images, so the pages
     * seem to meet image to image.
     */
    private fun pageTransformer(): ViewPager2.PageTransformer {
        return object : ViewPager2.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                val imageView = page as? NativeView ?: return
                val rect = imageView.imageRect ?: return
                val nativeLink = nativeViews.indexOf(imageView)
                // Any drag or settle, not only idle, hides the page's scroll indicator.
                if (pager.scrollState > ViewPager2.SCROLL_STATE_IDLE) {
                    imageView.hideScrollIndicator()
                }
                // For a page below the current one (position > 0), the gap is its image top plus
                // half the space under the previous page's image. Example: top 100, previous page
                // 1000px tall with its image ending at 800, so offset = 100 + 200/2 = 200. At
                // position 0.5 the page moves up by 100px.
                val offset = when {
                    position > 0 -> {
                        val otherPage = nativeViews.getOrNull(nativeLink - 1)
                        val otherPageRect = otherPage?.imageRect ?: Rect()
                        val otherPageHeadroom = otherPage?.let { it.bottom - it.top - otherPageRect.bottom } ?: 0
                        rect.top + otherPageHeadroom / 2
                    }
                    else -> {
                        val otherPage = nativeViews.getOrNull(nativeLink + 1)
                        val otherPageRect = otherPage?.imageRect ?: Rect()
                        // For the current or an upper page, the gap is the space under this page's
                        // image plus half the next page's image top. A missing neighbour counts as
                        // 0.
                        val headroom = imageView.let { it.bottom - it.top - rect.bottom }
                        headroom + otherPageRect.top / 2
                    }
                }
                // A negative offset leaves the last translation in place rather than pushing the
                // page away.
                if (offset >= 0) (page as NativeView).translationY = -offset * position
                // Only the centred page is raised above its neighbours, so it draws over any
                // overlap.
                if (position.toDouble().isAlmostZero()) {
                    (page as NativeView).elevation = 2.0f
                } else {
                    (page as NativeView).elevation = 1.0f
                }
            }
        }
    }

    /**
     * Returns the empty config when the layers or pages arrays are missing.
     */
    private fun parseConfig(adConfig: JSONObject): NativePageConfigs {
        return adConfig.optJSONArray("layers")
            ?.optJSONObject(0)
            ?.optJSONArray("pages")
            ?.let { jsonPages ->
                val configs = mutableListOf<NativePageConfig>()
                (0 until jsonPages.length())
                    .forEach { index ->
                        val jsonPage = jsonPages[index] as? JSONObject
                        // A page is kept only if its image has a non-blank name and a positive
                        // width and height, and it has a "links" array. If none of the links are
                        // valid, the page is still kept with an empty link list.
                        jsonPage
                            ?.optJSONObject("image")
                            ?.let { jsonImage ->
                                val name = jsonImage.optString("name")?.ifNotNullOrBlank()
                                val width = jsonImage.optInt("width").takeIf { it > 0 }
                                val height = jsonImage.optInt("height").takeIf { it > 0 }
                                if (name != null && width != null && height != null) {
                                    NativePageConfig.Image(name, IntSize(width, height))
                                } else {
                                    null
                                }
                            }
                            ?.let { image ->
                                jsonPage.optJSONArray("links")
                                    ?.let { jsonLinks ->
                                        (0 until jsonLinks.length()).mapNotNull { index ->
                                            val jsonLink = jsonLinks[index] as? JSONObject
                                            jsonLink?.let {
                                                // A link with no URL is dropped.
                                                val url = it.optString("url")?.ifNotNullOrBlank() ?: return@let null
                                                // Every coordinate must be a fraction in 0..1. If
                                                // any is missing or out of range, the link falls
                                                // back to the image form.
                                                val x = it.optDouble("x").takeIf { value -> value in 0.0..1.0 }
                                                val y = it.optDouble("y").takeIf { value -> value in 0.0..1.0 }
                                                val width = it.optDouble("width").takeIf { value -> value in 0.0..1.0 }
                                                val height = it.optDouble("height").takeIf { value -> value in 0.0..1.0 }
                                                if (x != null && y != null && width != null && height != null) {
                                                    NativePageConfig.LinkRect(
                                                        url,
                                                        DoubleRect(
                                                            x,
                                                            y,
                                                            width,
                                                            height,
                                                        ),
                                                    )
                                                } else {
                                                    // A link that has neither valid coordinates nor an
                                                    // image name is dropped.
                                                    it.optString("image")?.ifNotNullOrBlank()?.let { image ->
                                                        NativePageConfig.LinkImage(
                                                            url,
                                                            image,
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    ?.let {
                                        // The optional animatedScrollButton name stays null if it
                                        // is blank or absent.
                                        configs.add(
                                            NativePageConfig(
                                                image,
                                                it,
                                                jsonPage.optString("animatedScrollButton")?.ifNotNullOrBlank(),
                                            ),
                                        )
                                    }
                            }
                    }
                NativePageConfigs(configs)
            }
            ?: NativePageConfigs.empty()
    }

    /**
     * Order matters here: the views must exist before the adapter sees the list, and the adapter
     * must be set before the mediator attaches, since the mediator builds one tab per adapter
     * item.
     */
    private fun setupPages(adConfig: JSONObject) {
        val nativePageConfigs = parseConfig(adConfig)
        Log.verbose { "Setting up ${nativePageConfigs.configs.size} pages." }
        nativePageConfigs.configs.forEach { configuration ->
            Log.verbose { "Adding page: ${configuration.image.name}" }
            nativeViews.add(
                NativeView(
                    context,
                    ad,
                    configuration,
                    listener,
                    executor,
                    isTouchInterceptionEnabled,
                ).apply {
                    layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                },
            )
        }
        pager.setPageTransformer(pageTransformer())
        pager.adapter = VerticalAdapter(nativeViews).apply {
            setHasStableIds(true)
        }
        pager.adapter?.notifyDataSetChanged()
        mediator.attach()

        // The strip's first child holds the tab views, and each one gets the selector background
        // again after attaching. A null child raises IndexOutOfBoundsException.
        for (i in 0 until (tabLayout.getChildAt(0) as ViewGroup).childCount) {
            adjustTabViewProperties((tabLayout.getChildAt(0) as ViewGroup).getChildAt(i) ?: throw IndexOutOfBoundsException())
        }

    }

    /**
     * The pages are rebound at most once, on the first call.
     */
    override fun didAppear() {
        if (!didAppearCalled) {
            pager.adapter?.notifyDataSetChanged()
            didAppearCalled = true
        }

    }

    /**
     * After this the view should not be used, since its pages are disposed and page changes are no
     * longer reported.
     */
    override fun dispose() {
        nativeViews.forEach { it.dispose() }
        pager.unregisterOnPageChangeCallback(onPageChangeCallback)
        mediator.detach()
    }

    /**
     * The pager always fills this view. On a size change the transformer is set again and the
     * pages are rebound, so the offsets use the new page sizes.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Log.verbose { "changed: $changed, $left,$top-$right,$bottom" }
        pager.layout(0, 0, right - left, bottom - top)
        if (changed) {
            pager.setPageTransformer(pageTransformer())
            pager.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The pager gets the same size limits as this view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Log.verbose { "widthMeasureSpec: $widthMeasureSpec, heightMeasureSpec: $heightMeasureSpec" }
        pager.measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Each size change rebinds the pages so they fit the new dimensions.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Log.verbose { "w: $w, h: $h, oldw: $oldw, oldh: $oldh" }
        pager.adapter?.notifyDataSetChanged()
    }
}
