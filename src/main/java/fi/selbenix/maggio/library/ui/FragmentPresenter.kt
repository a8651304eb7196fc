package fi.selbenix.maggio.library.ui

import fi.selbenix.common.privacypolicy.CmpPresentationHelper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Presents fragments above the library's tabs in the container [containerId]: each presented
 * fragment goes on the back stack, so the system back and [popFragment] return to the one below,
 * and [popToRoot] back to the tabs. The container stays visible: the launch and purchase flow
 * presenters put their web views in it too.
 */
class FragmentPresenter(
    private val containerId: Int,
    private val fragmentContainer: View?,
    private val fragmentManager: FragmentManager,
) : CmpPresentationHelper {
    /**
     * Runs once when the fragment of the last [presentModalFragment] is closed.
     */
    var closeCallback: (() -> Unit)? = null

    private var modalFragment: Fragment? = null
    private var invalidated = false

    private val backStackListener = FragmentManager.OnBackStackChangedListener { updateContainerVisibility() }

    private val lifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (f === modalFragment) {
                modalFragment = null
                val callback = closeCallback
                closeCallback = null
                callback?.invoke()
            }
        }
    }

    init {
        fragmentManager.addOnBackStackChangedListener(backStackListener)
        fragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false)
        updateContainerVisibility()
    }

    val isPresentingFragment: Boolean
        get() = modalFragment != null || fragmentManager.backStackEntryCount > 0

    /**
     * Shows [fragment] in place of the one presented before it. [title] tags the fragment and names
     * its back stack entry; without one, [fragmentBackButtonLabel] names the entry.
     */
    fun presentFragment(
        fragment: Fragment,
        title: String? = null,
        fragmentBackButtonLabel: String? = null,
        animated: Boolean = false,
    ) {
        if (invalidated) return
        val transaction = fragmentManager.beginTransaction()
        if (animated) {
            transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out,
            )
        }
        transaction.replace(containerId, fragment, title)
            .addToBackStack(title ?: fragmentBackButtonLabel)
            .commitAllowingStateLoss()
        fragmentContainer?.visibility = View.VISIBLE
    }

    /**
     * Shows [fragment] over what is presented, which stays beneath it.
     */
    fun presentFragmentAsOverlay(fragment: Fragment, tag: String?) {
        if (invalidated) return
        fragmentManager.beginTransaction()
            .add(containerId, fragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
        fragmentContainer?.visibility = View.VISIBLE
    }

    /**
     * Shows [fragment] as an overlay and runs [closeCallback] when it is closed.
     */
    fun presentModalFragment(fragment: Fragment, tag: String?) {
        if (invalidated) return
        modalFragment = fragment
        presentFragmentAsOverlay(fragment, tag)
    }

    fun popFragment() {
        if (!invalidated && fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        }
    }

    fun popToRoot() {
        if (!invalidated && fragmentManager.backStackEntryCount > 0) {
            val first = fragmentManager.getBackStackEntryAt(0)
            fragmentManager.popBackStack(first.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Closes [fragment]: popped when it is the top entry, else removed where it is.
     */
    fun closeFragment(fragment: Fragment) {
        if (invalidated || !fragment.isAdded) return
        val count = fragmentManager.backStackEntryCount
        if (count > 0 && fragmentManager.findFragmentById(containerId) === fragment) {
            fragmentManager.popBackStack()
        } else {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }

    /**
     * Stops presenting: the activity is going away. Later calls do nothing.
     */
    fun invalidate() {
        invalidated = true
        closeCallback = null
        modalFragment = null
        fragmentManager.removeOnBackStackChangedListener(backStackListener)
        fragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun updateContainerVisibility() {
        if (isPresentingFragment) fragmentContainer?.visibility = View.VISIBLE
    }
}
