/*
 * Wraps an ad container's view in a FrameLayout and adds it as the only child once the container
 * finishes loading or preloading. A layout listener on that child reports its height to
 * heightChangeListener. Attach, detach and scroll events recheck whether the child is on screen,
 * and the container hears didAppear or didDisappear only when that changes. dispose and
 * invalidateBanner both tell a visible container it disappeared, dispose it and remove the child;
 * only dispose also reports height 0.
 */
package fi.selbenix.maggio.library.ads

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.n3k.removeFromParent

class BannerAdView(
    context: Context,
    private val adViewContainer: AdViewContainer,
    fillWidth: Boolean = false,
    availableWidth: Double? = null,
) : FrameLayout(context), ViewTreeObserver.OnScrollChangedListener {
    private var onLayoutChangeListener: OnLayoutChangeListener? = null

    var heightChangeListener: ((Int) -> Unit)? = null

    /**
     * Last visibility sent to the container; it starts false, so the first visible check sends
     * didAppear.
     */
    private var previousVisibilityStatus = false

    init {
        layoutParams = LayoutParams(
            if (fillWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    private fun addAdViewAsSubviewIfPossible() {
        // While a child is present, further load or preload callbacks add nothing; after
        // removeAllViews a view can be added again.
        if (childCount != 0) {
            return
        }

        adViewContainer.view?.let { view ->
            view.layoutParams

            // Removes the listener left from an earlier add, so this view does not report heights
            // twice.
            onLayoutChangeListener?.let {
                view.removeOnLayoutChangeListener(it)
            }

            onLayoutChangeListener = object : OnLayoutChangeListener {
                private var firstPass = true

                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // make sure we still send first event even if height won't actually change
                    val currentHeight = bottom - top
                    // Height comes from the bounds, e.g. top 0 and bottom 250 give 250.
                    val previousHeight = oldBottom - oldTop
                    if (currentHeight != previousHeight || firstPass) {
                        firstPass = false
                        heightChangeListener?.invoke(currentHeight)
                    }
                }
            }

            view.addOnLayoutChangeListener(onLayoutChangeListener)

            // addView throws if the child already has a parent, so it is detached from that parent
            // first.
            if (view.parent != null) {
                Log.warn { "view already has a parent, removing it" }
                view.removeFromParent()
            }

            addView(view)
        }
    }

    private fun forwardVisibilityState() {
        // Without a child there is nothing to report, and the stored state stays unchanged.
        if (childCount == 0) {
            return
        }

        val newAdVisibility = isAdVisible()
        if (newAdVisibility == previousVisibilityStatus) {
            return
        }

        if (newAdVisibility) {
            adViewContainer.didAppear()
        } else {
            adViewContainer.didDisappear()
        }

        previousVisibilityStatus = newAdVisibility
    }

    /**
     * getGlobalVisibleRect is false when no part of the view is on screen; a missing view counts
     * as not visible.
     */
    private fun isAdVisible(): Boolean =
        adViewContainer.view?.getGlobalVisibleRect(Rect()) ?: false

    fun dispose() {
        if (previousVisibilityStatus) {
            adViewContainer.didDisappear()
            previousVisibilityStatus = false
        }
        adViewContainer.dispose()
        removeAllViews()
        // Reporting height 0 lets the listener collapse the banner's space.
        heightChangeListener?.invoke(0)
    }

    fun invalidateBanner() {
        if (previousVisibilityStatus) {
            adViewContainer.didDisappear()
            previousVisibilityStatus = false
        }
        adViewContainer.dispose()
        removeAllViews()
    }

    /**
     * Checks only for a parent, not whether the banner is actually on screen.
     */
    fun isInAVisiblePosition() = parent != null

    fun load() {
        adViewContainer.load {
            addAdViewAsSubviewIfPossible()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Any scroll in the view tree can move the ad into or out of view, so each one rechecks
        // visibility.
        viewTreeObserver.addOnScrollChangedListener(this)
        forwardVisibilityState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnScrollChangedListener(this)
        // Runs after super and after the listener is removed, so the recheck sees the detached
        // state.
        forwardVisibilityState()
    }

    override fun onScrollChanged() {
        forwardVisibilityState()
    }

    fun preload() {
        adViewContainer.preload {
            addAdViewAsSubviewIfPossible()
        }
    }
}
