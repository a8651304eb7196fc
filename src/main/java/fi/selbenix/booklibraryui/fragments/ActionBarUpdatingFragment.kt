/*
 * An abstract fragment base that has the shared action bar provider fill this fragment's action
 * bar frame, runs a miniplayer from the audio player's state and pops the back stack on a Back
 * click aimed at itself. onViewCreated builds the bar, rebuilds it each time the controller emits
 * actionBarUpdated, and subscribes to button clicks. Rx subscriptions collect in one disposeBag,
 * which is cleared when the view is destroyed and disposed in onDestroy. Every lifecycle callback
 * calls checkVisibilityChanged, which tells subclasses when isVisible changes.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.MiniplayerController
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.common.Optional
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * [Fragment] which also takes care of updating the shared action bar.
 */
abstract class ActionBarUpdatingFragment : BookLibraryListeningFragment() {
    /**
     * Action bar resource ID.
     */
    abstract val actionBarId: Int?

    /**
     * Action bar title.
     */
    abstract val actionBarTitle: String?

    /**
     * Hide the primary BookLibrary action bar. When set to `true`,
     * [actionBarId] and [actionBarTitle] are completely ignored.
     */
    open val isActionBarHidden: Boolean = false

    /** Whether the host may hide its top bar while this fragment's content scrolls; a fragment that must keep it in view overrides this. */
    open val allowsHidingTopBarOnScroll: Boolean get() = true

    /**
     * get() is used for a synchronous lookup that may return null, while single is used where the
     * code can wait for the controller.
     */
    private val bookLibraryController: ProviderSingleWrapper<BookLibraryController> = Provider.bookLibraryController

    /**
     * Provider for the shared action bar.
     */
    val actionBarProvider: Single<Optional<ActionBarProvider>> = bookLibraryController
        .single
        .flatMap { controller ->
            controller.actionBarProvider.single
        }

    private var miniplayerController: MiniplayerController? = null
    private val disposeBag = CompositeDisposable()
    /**
     * Taken from isVisible when the fragment is constructed, before any view exists, so the first
     * callback that sees a different isVisible fires onFragmentVisibilityChanged.
     */
    private var isFragmentVisible: Boolean = isVisible

    /**
     * Is false when no fragment manager is found, and true only when the manager's back stack is
     * empty.
     */
    val isRootView: Boolean
        get() {
            val fragmentManager = this.getCompatFragmentManager()
            return fragmentManager != null && fragmentManager.backStackEntryCount == 0
        }

    fun updateActionBar(extras: ActionBarProvider.Extras? = null) {
        // Does nothing when there is no view, for example before onViewCreated or after the view
        // is torn down.
        view?.let { updateActionBar(it, extras) }
    }

    private fun updateActionBar(viewForId: View, extras: ActionBarProvider.Extras? = null) {
        // The hidden path only sets the frame to GONE and never asks the provider, so the
        // miniplayer is left as it is.
        if (isActionBarHidden) {
            // Hide the custom action bar entirely
            viewForId.findViewById<ViewGroup>(R.id.booklibrary_custom_action_bar)?.visibility = View.GONE
            return
        }

        val controller = bookLibraryController.get()
        // The frame is hidden only when the controller reports the root view in the host hierarchy
        // and this fragment is the root; a null controller from get() leaves the frame visible.
        val isRootViewShown = controller?.uiHelpers?.isRootViewInHostHierarchy == true && isRootView
        viewForId.findViewById<ViewGroup>(R.id.booklibrary_custom_action_bar)?.let { actionBarFrame ->
            actionBarFrame.isVisible = !isRootViewShown

            actionBarProvider
                .flatMap { (actionBarProvider) ->
                    actionBarProvider?.let {
                        val actionBarView = actionBarFrame.findViewById<ViewGroup>(R.id.booklibraryui_custom_action_bar)
                        // The inner action bar view must exist inside the frame, since the !!
                        // throws otherwise. With no provider, the chain yields Optional(null) and
                        // onSuccess changes nothing.
                        it.actionBar(this, actionBarId, actionBarTitle, actionBarFrame, actionBarView!!, extras)
                    }?.map { Optional(it) } ?: Single.just<Optional<ActionBarProvider.ExtraContents>>(Optional(null))
                }
                .subscribeBy(onSuccess = { (extraContents) ->
                    val miniplayer = extraContents?.miniplayerView
                    if (extraContents != null && miniplayer != null) {
                        // Runs only when the provider returned extra contents that include a
                        // miniplayer view.
                        updateMiniplayer(miniplayer, extraContents.miniplayerConfig)
                    }
                })
                .disposeIn(disposeBag)
        }
    }

    fun refreshActionBar() {
        updateActionBar()
    }

    private fun updateMiniplayer(binding: BooklibraryuiMiniplayerBinding, config: MiniplayerController.Config?) {
        // The old controller is stopped before it is replaced. The state subscription below reads
        // the field as each state arrives, so states go to whichever controller is current.
        miniplayerController?.stopUpdating()
        miniplayerController = MiniplayerController(binding).apply {
            config?.let { applyConfiguration(it) }
        }

        bookLibraryController.single.toObservable()
            .flatMap { it.audioPlayerGateway.state }
            .subscribeBy(onNext = { state ->
                miniplayerController?.onPlaybackStateChanged(state)
            })
            .disposeIn(disposeBag)
    }

    override fun onDestroy() {
        // Ends every subscription still held, including the onDestroyView notification that was
        // added after the last clear.
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        miniplayerController?.stopUpdating()
        miniplayerController = null

        // clear drops the view-scoped subscriptions but leaves the bag usable, so the provider's
        // onDestroyView subscription added next can still run.
        disposeBag.clear()
        view?.findViewById<ViewGroup>(R.id.booklibrary_custom_action_bar)?.let { actionBarFrame ->
            actionBarProvider
                .subscribeBy(onSuccess = { (provider) ->
                    provider?.onDestroyView(actionBarFrame)
                })
                .disposeIn(disposeBag)
        }
        super.onDestroyView()
        // Runs after super.onDestroyView so that the teardown can be reported as the fragment no
        // longer being visible.
        checkVisibilityChanged()
    }

    /**
     * Invoked when the fragment has been made visible or not visible.
     */
    open fun onFragmentVisibilityChanged(visible: Boolean) {
        // Default implementation does nothing
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkVisibilityChanged()
    }

    override fun onPause() {
        super.onPause()
        checkVisibilityChanged()
    }

    override fun onResume() {
        super.onResume()
        checkVisibilityChanged()
    }

    override fun onStart() {
        super.onStart()
        checkVisibilityChanged()
    }

    override fun onStop() {
        super.onStop()
        checkVisibilityChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the view passed in directly.
        updateActionBar(view)

        // Tied to the view lifecycle scope, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            bookLibraryController.single
                .valueOrThrow()
                .actionBarUpdated
                .onEach {
                    updateActionBar()
                }
                .launchIn(this)
        }

        // Clicks come from the shared provider, so every subscribed fragment receives them. An
        // Optional with no provider gives an empty stream.
        actionBarProvider
            .toObservable()
            .flatMap { it.value?.onButtonClicked ?: Observable.empty() }
            .filter { it is ActionBarProvider.ButtonClick.Back }
            .subscribeBy(
                onNext = { click ->
                    if (click is ActionBarProvider.ButtonClick.Back) {
                        // Only the fragment named in the click pops its back stack; other
                        // instances ignore it.
                        if (click.fragment == this) {
                            click.fragment.getCompatFragmentManager()?.popBackStack()
                        }
                    }
                }
            )
            .disposeIn(disposeBag)
        checkVisibilityChanged()
    }

    private fun checkVisibilityChanged() {
        // Fires only on an actual change, so repeated callbacks with the same visibility make no
        // call.
        if (isFragmentVisible != isVisible) {
            isFragmentVisible = isVisible
            onFragmentVisibilityChanged(isVisible)
        }
    }
}
