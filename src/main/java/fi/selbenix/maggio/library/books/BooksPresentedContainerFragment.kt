/*
 * Hosts one content fragment under an app bar, and sets up the top bar, the miniplayer,
 * hide-on-scroll behaviour and edge-to-edge insets around it. create() stores the content fragment
 * in a field and records in arguments whether the content allows hiding the bar. onViewCreated
 * builds the bar, wires the insets into the app bar padding and the insets tracker, and then adds
 * the content once. The top bar state target is set after the view is created and cleared before
 * the view is destroyed. Each change to it asks the hosted ActionBarUpdatingFragment to refresh
 * its action bar.
 */
package fi.selbenix.maggio.library.books

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentBooksPresentedBinding
import fi.selbenix.maggio.library.ui.SwiperPageTopBarTarget
import fi.selbenix.maggio.library.ui.TopBarState
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsets
import fi.selbenix.maggio.library.ui.manageMiniplayer
import fi.selbenix.maggio.library.ui.setupTopBarInView
import fi.selbenix.maggio.library.util.UIUtils
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.flow.StateFlow

@Suppress("DEPRECATION")
class BooksPresentedContainerFragment : Fragment(), SwiperPageTopBarTarget, BooksContentInsetsHost {

    /**
     * Set only by create(). On an instance that the system recreates this is null, so
     * onViewCreated adds no content.
     */
    private var contentFragment: Fragment? = null
    private var topBarTarget: MutableState<*>? = null

    override fun getTopBarStateTarget(): MutableState<*>? = topBarTarget

    override fun setTopBarStateTarget(mutableState: MutableState<*>?) {
        topBarTarget = mutableState
        // childFragmentManager throws before the fragment is attached, so the refresh is skipped
        // until then.
        if (isAdded) {
            (childFragmentManager.findFragmentById(R.id.books_presented_content) as? ActionBarUpdatingFragment)
                ?.refreshActionBar()
        }
    }

    // Closing the top bar pops the topmost fragment of the last presenter, if there is one.
    val topBarClose: () -> Unit = {
        Provider.fragmentPresenter.last { it?.popFragment() }
    }
    private val userProfile = Provider.static.userProfile
    private val topBarState = mutableStateOf(TopBarState.default)
    private val disposeBag = CompositeDisposable()
    internal val insetsTracker = BooksContentInsetsTracker()

    @Suppress("UNCHECKED_CAST")
    override fun getContentInsets(): StateFlow<Insets> = insetsTracker.contentInsets as StateFlow<Insets>

    /**
     * Falls back to true when arguments are absent or lack the key.
     */
    private val allowsHidingTopBarOnScroll
        get() = arguments?.getBoolean(ALLOWS_HIDING_TOP_BAR_KEY, true) ?: true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MFragmentBooksPresentedBinding.inflate(inflater, container, false).root

    /**
     * The bag is disposed for good only here. onDestroyView just clears it, so a recreated view
     * can add new subscriptions.
     */
    override fun onDestroy() {
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Detaching the target also refreshes the content's action bar while the fragment is still
        // added.
        setTopBarStateTarget(null)
        insetsTracker.onDestroyView()
        // Disposes the miniplayer subscription made in onViewCreated.
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appBarLayout = view.findViewById<AppBarLayout>(R.id.appbar)!!
        val toolbar = setupTopBarInView(view, topBarState)
        (view as ViewGroup).manageMiniplayer().disposeIn(disposeBag)
        // appConfig becomes null when hiding is not allowed, so hideHeaderOnScroll falls back to
        // false and the bar stays put whatever the config says.
        val appConfig = userProfile.appConfig.takeIf { allowsHidingTopBarOnScroll }
        UIUtils.enableHideBarOnScroll(toolbar, appConfig?.hideHeaderOnScroll ?: false, true)
        insetsTracker.trackAppBar(appBarLayout)
        // The top inset becomes the app bar's top padding. The bottom inset goes to the tracker as
        // extra bottom space for the content.
        applyEdgeToEdgeInsets { insets ->
            appBarLayout.setPadding(
                appBarLayout.paddingLeft,
                insets.top,
                appBarLayout.paddingRight,
                appBarLayout.paddingBottom,
            )
            insetsTracker.setExtraBottom(insets.bottom)
        }
        // Runs on every view creation, so a content fragment that is already restored in the
        // container is refreshed against the new target.
        setTopBarStateTarget(topBarState)
        // Adds content only into an empty container, so a child that the fragment manager restored
        // is not added a second time.
        if (childFragmentManager.findFragmentById(R.id.books_presented_content) == null) {
            val contentFragment = contentFragment ?: return
            childFragmentManager.beginTransaction().run {
                add(R.id.books_presented_content, contentFragment)
                commit()
            }
        }
    }

    companion object {
        private const val ALLOWS_HIDING_TOP_BAR_KEY = "allows_hiding_top_bar"
        /**
         * Only the boolean goes into arguments and survives recreation. The content fragment
         * itself lives just in the field.
         */
        fun create(contentFragment: Fragment): BooksPresentedContainerFragment =
            BooksPresentedContainerFragment().apply {
                this.contentFragment = contentFragment
                arguments = Bundle().apply {
                    putBoolean(
                        ALLOWS_HIDING_TOP_BAR_KEY,
                        (contentFragment as? ActionBarUpdatingFragment)?.allowsHidingTopBarOnScroll ?: true
                    )
                }
            }
    }
}
