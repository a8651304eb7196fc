/*
 * Turns load values and an area into a News4000 tree, lays it out through the styling controller
 * and shows it in a plain view. Every trigger only marks a pass as due. The pass runs once both
 * inputs are set, the owner is at least started and the controller is not closed. Finished layouts
 * come back through a collector to show(), which empties banner ad, HTML and video nodes before
 * the view gets the tree. Store changes go straight to the view, except a change in the set of
 * shared state keys, which asks for a new pass.
 */
package fi.selbenix.maggio.library.n4k

import androidx.lifecycle.DefaultLifecycleObserver
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.n3k.AssetAccess
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.job

// Lays out a News4000 tree through the styling controller and shows it in a plain view.
class News4000PlainLayoutController(
    private val view: News4000PlainView,
    private val lifecycleOwner: LifecycleOwner,
    private val imageSources: News4000ImageSources,
    private val richieVersion: Int,
    private val membershipStore: News4000MembershipStore = News4000InMemoryMembershipStore(),
    private val sharedStateStore: News4000SharedStateStore = News4000InMemorySharedStateStore(),
    private val today: () -> String = News4000Today::device,
    integrations: News4000SdkIntegrations = News4000SdkIntegrations(),
    onTapTarget: (News4000TapTarget) -> Unit = { Log.info("N4K: ignoring the tap target $it") },
    private val onTreeShown: () -> Unit = {},
    private val fixedNowMillis: Long? = null,
    private val textScale: Double? = null,
) {

    // PENDING holds until the first tree is shown, and again after freeMemory. FAILED is set only
    // when a failure arrives while no tree is shown, so a later failure keeps SHOWN and the old
    // tree stays on screen.
    enum class State {
        PENDING,
        SHOWN,
        FAILED,
    }

    data class Area(
        val size: News4000Size,
        val safeAreaInsets: News4000Insets = News4000Insets.zero,
        val reservedAreas: List<News4000Rect> = listOf(),
    )

    // The SupervisorJob is a child of the lifecycle scope's job, so this scope ends with the
    // owner. A failing child does not cancel its siblings, and close() cancels this scope without
    // touching the owner's.
    private val scope: CoroutineScope = lifecycleOwner.lifecycleScope.coroutineContext.let { context ->
        CoroutineScope(context + SupervisorJob(context.job))
    }
    private val stylingController = News4000FeedStylingController(scope)
    private val alternativesStore = News4000InMemoryAlternativesStore()
    private val tapHandler = News4000TapHandler(
        membershipStore,
        sharedStateStore,
        alternativesStore,
        integrations,
        onTapTarget,
    )

    // The laid-out fields record what the last pass used, so later changes can be compared against
    // them.
    private var loadValues: News4000LoadValues? = null
    private var area: Area? = null
    private var laidOutScale: News4000Scale? = null
    private var laidOutSharedStateKeys: Set<String>? = null
    // Every request sets this, and only a pass that actually starts clears it, so a request made
    // while stopped or before load and setArea is kept.
    private var passIsDue: Boolean = false
    private var isClosed: Boolean = false

    private val mutableState: MutableStateFlow<State> = MutableStateFlow(State.PENDING)
    val state: StateFlow<State> = mutableState

    val isLoading: StateFlow<Boolean> = stylingController.isLoading

    private var fonts: Pair<AssetAccess, News4000Fonts>? = null

    private val lifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {

        override fun onStart(owner: LifecycleOwner) {
            // A pass that came due while the owner was stopped runs once it is started again.
            runDuePass()
        }
    }

    init {
        view.configurationChanged = {
            // A scale can change without a layout change; relayout only when it differs from
            // the laid-out one.
            if (scale() != laidOutScale) requestPass()
        }

        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // filterNotNull skips null outputs, so the view is never asked to show an empty result.
        launchWithOuterScope(scope) {
            stylingController.output.filterNotNull().collect { show(it) }
        }
        launchWithOuterScope(scope) {
            stylingController.failures.collect {
                if (mutableState.value != State.SHOWN) {
                    Log.error("N4K: a plain view's layout pass failed, and there is no tree to show")
                    mutableState.value = State.FAILED
                }
            }
        }
        // Membership and alternative selection changes only notify the view and never start a
        // layout pass.
        launchWithOuterScope(scope) {
            membershipStore.membershipChanged.collect { view.membershipChanged() }
        }
        launchWithOuterScope(scope) {
            alternativesStore.selectionChanged.collect { view.alternativesSelectionChanged() }
        }
        launchWithOuterScope(scope) {
            sharedStateStore.sharedStateChanged.collect {
                // Only a change in the set of keys needs a new pass.
                if (sharedStateStore.keys.toSet() != laidOutSharedStateKeys) requestPass()
            }
        }
    }

    // Replaces the previous values; the pass runs only once an area has also been set.
    fun load(loadValues: News4000LoadValues) {
        this.loadValues = loadValues
        requestPass()
    }

    // The first area always requests a pass. For example, with no reserved areas, going from
    // 1080x1920 to 1080x1800 changes only the height, so no pass runs.
    fun setArea(area: Area) {
        val previousArea = this.area
        this.area = area
        if (previousArea != null && !needsPass(previousArea, area)) return
        requestPass()
    }

    fun relayout() {
        requestPass()
    }

    // Caches the fonts of the last asset access.
    private fun fonts(assetAccess: AssetAccess): News4000Fonts {
        // The cache is compared by identity, so an equal but distinct AssetAccess still builds new
        // fonts.
        this.fonts?.let { cached ->
            if (cached.first === assetAccess) return cached.second
        }
        return News4000Fonts(assetAccess).also { this.fonts = Pair(assetAccess, it) }
    }

    // The top inset never triggers a pass, and height and bottom inset count only when reserved
    // areas exist.
    private fun needsPass(previousArea: Area, area: Area): Boolean {
        return when {
            area.size.width != previousArea.size.width -> true
            area.safeAreaInsets.left != previousArea.safeAreaInsets.left -> true
            area.safeAreaInsets.right != previousArea.safeAreaInsets.right -> true
            area.reservedAreas != previousArea.reservedAreas -> true
            // With reserved areas, a change of height or bottom inset also needs a pass.
            area.reservedAreas.isNotEmpty() &&
                (
                    area.size.height != previousArea.size.height ||
                        area.safeAreaInsets.bottom != previousArea.safeAreaInsets.bottom
                    ) -> true
            else -> false
        }
    }

    private fun requestPass() {
        passIsDue = true
        runDuePass()
    }

    // Each early return leaves passIsDue set, so a later onStart, load, setArea or other request
    // can still run the pass.
    private fun runDuePass() {
        if (isClosed || !passIsDue) return
        if (lifecycleOwner.lifecycle.currentState < Lifecycle.State.STARTED) return
        val loadValues = this.loadValues ?: return
        val area = this.area ?: return
        // The flag is cleared and the scale and keys are recorded before loading, so later
        // comparisons match exactly what this pass was given.
        passIsDue = false
        val scale = scale()
        laidOutScale = scale
        // The keys are read once, so the parameters and the recorded set come from the same
        // snapshot.
        val sharedStateKeys = sharedStateStore.keys
        laidOutSharedStateKeys = sharedStateKeys.toSet()

        val fonts = fonts(loadValues.assetAccess)
        // A fixed time overrides the today function, so the date stays the same on every pass.
        val today = fixedNowMillis?.let { News4000Today.frozen(it) } ?: this.today()
        val parameters = News4000JavaScriptRunner.Parameters(
            viewSize = area.size,
            safeAreaInsets = area.safeAreaInsets,
            screenScale = scale.density,
            textScale = scale.textScale,
            richieVersion = richieVersion,
            sharedStateKeys = sharedStateKeys,
            today = today,
            reservedAreas = area.reservedAreas,
        )
        stylingController.load(
            News4000FeedStylingController.LoadInput(
                bundleJs = loadValues.bundleJs,
                inputJson = loadValues.inputJson,
                assetAccess = loadValues.assetAccess,
                fonts = fonts,
                scale = scale,
                parameters = parameters,
                fixedNowMillis = fixedNowMillis,
            ),
        )
    }

    // Falls back to the system font scale when no text scale is fixed.
    private fun scale(): News4000Scale {
        val androidResources = view.resources
        return News4000Scale(
            density = androidResources.displayMetrics.density.toDouble(),
            textScale = textScale ?: androidResources.configuration.fontScale.toDouble(),
        )
    }

    // Each output builds a new item view provider and image loader. The loader runs in this
    // controller's scope, so close() cancels its work.
    private fun show(output: News4000LayoutOutput) {
        // This throws if the view has no context.
        val context = requireNotNull(view.context)
        val viewProvider = News4000ItemViewProvider(
            context = context,
            fonts = output.fonts,
            scale = output.scale,
            imageLoader = News4000ImageLoader(
                context = context,
                assetAccess = output.assetAccess,
                sources = imageSources,
                scope = scope,
                scale = output.scale,
            ),
            membershipStore = membershipStore,
            alternativesStore = alternativesStore,
            tapHandler = tapHandler::handleTaps,
        )
        // Only this call sets SHOWN, and onTreeShown runs after the view has the tree.
        view.show(withoutListContent(output.root), viewProvider)
        mutableState.value = State.SHOWN
        onTreeShown()
    }

    // Banner ad, HTML and video nodes are left empty in a plain view; choices, alternatives and
    // subviews are handled recursively.
    private fun withoutListContent(view: News4000View): News4000View {
        // An emptied node keeps its frame and style but becomes a plain container. Any content
        // type not listed here passes through unchanged.
        val content = when (view.content) {
            is News4000Content.BannerAd,
            is News4000Content.Html,
            is News4000Content.Video,
            -> {
                Log.warn("N4K: a plain view leaves a ${view.content::class.simpleName} node empty")
                News4000Content.Container
            }
            is News4000Content.Choices -> {
                News4000Content.Choices(view.content.choices.map { choice ->
                    choice.copy(view = withoutListContent(choice.view))
                })
            }
            is News4000Content.Alternatives -> {
                News4000Content.Alternatives(view.content.alternatives.map { alternative ->
                    alternative.copy(view = withoutListContent(alternative.view))
                })
            }
            else -> view.content
        }
        // The tree is rebuilt rather than changed in place, and subviews are handled at every
        // depth.
        return view.copy(
            content = content,
            subviews = view.subviews.map { withoutListContent(it) },
        )
    }

    // isClosed is set first so that no later trigger can start a pass. Cancelling the scope stops
    // every collector and any running load. No call reopens the controller.
    fun close() {
        isClosed = true
        freeMemory()
        scope.cancel()
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

    // The load values and area are kept, but no pass is requested here, so the view stays empty
    // until another request comes in.
    fun freeMemory() {
        stylingController.freeMemory()
        view.clear()
        mutableState.value = State.PENDING
    }
}
