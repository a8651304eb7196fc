/*
 * Hosts an ad view in the edition page layout and reports when it enters and leaves the horizontal
 * viewport. The factory builds the view from a dynamic or static ad configuration and keeps it in
 * state. Position callbacks update a visibility state, and a launched effect turns each change of
 * that state into a didAppear or didDisappear call. Touch events reach the ad through the pointer
 * filter, which also decides whether the parent may intercept them.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.RequestDisallowInterceptTouchEvent
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.AdView
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.editions.EditionsAd
import fi.selbenix.editions.reader.editions.EditionsSpreadModel

@Composable
fun AdSpread(
    ad: EditionsSpreadModel.Ad,
    adManager: AdManager = EditionsReader.getInstance().adManager,
    isAdAncestorVisible: Boolean = true,
    viewportSize: IntSize,
    touchConnection: TouchConnection? = null,
    layoutTransition: LayoutTransition,
) {
    // Skipping the AndroidView here takes it out of composition, so an ad view built earlier is
    // released through onRelease.
    if (layoutTransition.state != LayoutTransition.State.Pages) {
        return
    }

    // Null until the factory runs; the touch filter and the effect read it from here.
    var adView: AdView? by remember { mutableStateOf(null) }
    // NotShown means the ad has not yet been fully inside the viewport.
    var isVisible: Visibility by remember { mutableStateOf(Visibility.NotShown) }
    val touchInterceptListener = InterceptListener(LocalContext.current, touchConnection)
    val requestDisallowInterceptTouchEvent = RequestDisallowInterceptTouchEvent()

    AndroidView(
        modifier = Modifier
            .fillMaxSize()
            .pointerInteropFilter(requestDisallowInterceptTouchEvent) {
                // The decision is made again for every event and sent to the parent through the
                // request object given to pointerInteropFilter.
                val disallow = touchInterceptListener.shouldDisallowTouchIntercept(it)
                requestDisallowInterceptTouchEvent(disallow)

                adView?.dispatchTouchEvent(it)

                // Returning true consumes every event, even while adView is still null.
                true
            }
            .onGloballyPositioned {
                val layoutCoordinates = it.localToRoot(Offset.Zero)
                // Holds the left edge's x in root coordinates. With a viewport width of 1080 and
                // an ad width of 1080, x=0 is visible. At x=-1080 the right edge is at 0, which is
                // not below 0, so it has not yet disappeared. At x=-1081 it has.
                val width = layoutCoordinates.x

                // Visible only when fully inside the viewport horizontally;
                // becomes invisible once entirely outside of it.
                val visible = (
                    width >= 0 &&
                        width + it.size.width <= viewportSize.width
                    )
                // A partly visible ad matches neither check, so the state stays as it is.
                val disappeared = (
                    width + it.size.width < 0 ||
                        width > viewportSize.width
                    )
                if (visible) {
                    isVisible = Visibility.Visible
                } else if (disappeared && isVisible == Visibility.Visible) {
                    // This only happens after Visible, so an ad that leaves without ever being
                    // fully shown gets no didDisappear.
                    isVisible = Visibility.Invisible
                }
            },
        factory = { context ->
            when (val configuration = ad.ad) {
                is EditionsAd.Dynamic -> {
                    AdView(context).apply { configure(configuration.slotAdFlight, null) }
                }
                is EditionsAd.Static -> {
                    AdView(context).apply {
                        when {
                            // If getAd returns null, the view stays unconfigured and slotAdFlight
                            // is not tried.
                            configuration.adId != null -> {
                                adManager
                                    .getAd(configuration.adId, configuration.containerPath)
                                    ?.let { this.configure(it, null) }
                            }
                            configuration.slotAdFlight != null -> {
                                this.configure(configuration.slotAdFlight, null)
                            }
                        }
                    }
                }
            }.also { adView = it }
        },
        onRelease = { it.dispose() },
    )

    if (isAdAncestorVisible) {
        // Keyed on the state, so each change runs again. When the ancestor is hidden, the effect
        // leaves composition. When the ancestor shows again, the effect runs again with the
        // current state, so a Visible ad gets didAppear again.
        LaunchedEffect(isVisible) {
            when (isVisible) {
                Visibility.Visible -> adView?.didAppear()
                Visibility.Invisible -> adView?.didDisappear()
                Visibility.NotShown -> {}
            }
        }
    }
}
