/*
 * Shows a reading-streak badge in the top bar, drawn by a plain-layout controller inside an
 * Android view. The composable first waits for the badge sources, and then keeps one view and one
 * controller bound to it. Each change of the streak status either loads the status and sources
 * into the controller or frees its memory. The controller's reported state then decides whether
 * the badge takes up space and exposes an accessibility label.
 */
package fi.selbenix.maggio.library.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import fi.selbenix.maggio.library.n4k.News4000LoadValues
import fi.selbenix.maggio.library.n4k.News4000PlainLayoutController
import fi.selbenix.maggio.library.n4k.News4000PlainView
import fi.selbenix.maggio.library.n4k.News4000Size
import fi.selbenix.maggio.library.n4k.News4000StreakBadgeInput
import fi.selbenix.maggio.library.n4k.News4000StreakBadgeSources
import fi.selbenix.maggio.library.standalone.R

/**
 * Reading-streak badge for the top bar.
 *
 * Observes the streak service's status; on change (re)loads the badge via a
 * plain-layout controller, or frees the controller's memory when there is no
 * status. Renders nothing while the sources aren't loaded, and takes no space
 * until the controller reports the badge as shown. When shown, [gapWidth] adds
 * a leading spacer of that many dp.
 */
@Composable
fun TopBarStreakBadge(gapWidth: Int?) {
    val context = LocalContext.current
    // The state starts as null, so the first compositions return early and draw nothing; when
    // await finishes, the new value triggers a recomposition.
    val sources = produceState<News4000StreakBadgeSources?>(initialValue = null) {
        value = News4000StreakBadgeSources.await(context)
    }.value ?: return

    val density = LocalDensity.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // This is remembered without keys, so one view outlives controller rebuilds and each new
    // controller draws into it.
    val view = remember {
        News4000PlainView(context).apply {
            // Keep the view and its descendants hidden from accessibility; the
            // semantics on the container supply the label instead.
            importantForAccessibility = android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }
    }
    // The controller is rebuilt when density or sources change, but it keeps the lifecycle owner
    // from its first build, and today is read on each call rather than captured.
    val controller = remember(density, sources) {
        News4000PlainLayoutController(
            view = view,
            lifecycleOwner = lifecycleOwner,
            imageSources = sources.imageSources,
            richieVersion = 202611078,
            today = { sources.today.value },
            textScale = 1.0,
        ).apply { setArea(BADGE_AREA) }
    }
    // The old controller is closed both when the key changes and when the badge leaves
    // composition.
    DisposableEffect(controller) {
        onDispose { controller.close() }
    }

    val status = sources.streakService.streakStatus
    val streakStatus by status.collectAsState()
    // A change in either key cancels the running block and starts a new one, so a newer status
    // replaces a pending load.
    LaunchedEffect(controller, streakStatus) {
        val current = streakStatus
        if (current == null) {
            controller.freeMemory()
        } else {
            controller.load(
                News4000LoadValues(
                    News4000StreakBadgeInput.INSTANCE.json(current),
                    sources.bundleJs,
                    sources.assetAccess,
                ),
            )
        }
    }
    val state by controller.state.collectAsState()

    // Both conditions must hold. For example, a status with length 5 while the state is not SHOWN
    // gives null, so there is no gap, no label, and a 0 dp box.
    val length = streakStatus?.streakLength?.takeIf { state == News4000PlainLayoutController.State.SHOWN }
    if (length != null) {
        gapWidth?.let { Spacer(Modifier.width(it.dp)) }
    }
    val streakLabel = stringResource(R.string.ui_top_bar_reading_streak)
    val sizedModifier = if (length != null) {
        Modifier.size(BADGE_SIZE).semantics {
            contentDescription = streakLabel
            stateDescription = length.toString()
        }
    } else {
        // At zero size the Box and view still stay in composition, so the controller keeps the
        // same attached view while hidden.
        Modifier.size(0.dp)
    }
    Box(modifier = sizedModifier, contentAlignment = Alignment.Center) {
        AndroidView(
            factory = { view },
        )
    }
}

/**
 * The 35 by 35 area is centred in this 48 dp box.
 */
private val BADGE_SIZE = 48.dp
private val BADGE_AREA =
    News4000PlainLayoutController.Area(size = News4000Size(35.0, 35.0))
