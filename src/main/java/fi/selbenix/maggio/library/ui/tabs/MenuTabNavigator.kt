/*
 * Combines a view pager, a title provider and a drawer into one compact navigator. Once both
 * setTabTitleProvider and setViewPager have been called, in either order, setUpTabList builds the
 * drawer list and sets the top bar title; each later call to either method builds them again. Page
 * changes from the pager pass through an internal listener, which updates the title and then
 * forwards the event to the one external listener. A back-press callback is registered while the
 * view is attached, and it is enabled only while the drawer is at least partly open.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import androidx.core.graphics.Insets
import androidx.core.view.updatePadding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.standalone.databinding.MLibrarySwiperCompactBinding
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

/**
 * The compact tab navigator: the top bar shows the current tab's title (or the app logo), and its
 * table-of-contents button opens a drawer that lists every tab. A tap on the title asks for a
 * scroll to the top.
 */
class MenuTabNavigator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : DrawerLayout(context, attrs), TabNavigator {
    /**
     * Bound lazily because the child views exist only after inflation. It is first used in
     * onFinishInflate.
     */
    private val binding by lazy { MLibrarySwiperCompactBinding.bind(this) }
    private var tabTitleProvider: TabTitleProvider? = null
    private var viewPager: ViewPager? = null
    private var tabListManager: TabListManager? = null
    /**
     * Holds at most one external listener; each call to setOnPageChangeListener replaces the
     * previous one.
     */
    private var externalListener: ViewPager.OnPageChangeListener? = null
    private var tapToScrollToTopListener: TapToScrollToTopListener? = null
    private var showsTitle = true

    /** Back closes the drawer first: enabled while the drawer shows. */
    private val closeDrawerOnBack = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = closeDrawers()
    }

    /**
     * Forwards every pager event to externalListener. For a page selection, it updates the title
     * first.
     */
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            externalListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            updateTitle(position)
            externalListener?.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            externalListener?.onPageScrollStateChanged(state)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding.mTabsTocListView.layoutManager = LinearLayoutManager(context)
        // Taps on either the title text or the logo image ask for a scroll to the top.
        val scrollToTop = View.OnClickListener { tapToScrollToTopListener?.onTapToScrollToTop() }
        binding.mTabTitleView.setOnClickListener(scrollToTop)
        binding.mTabTitleImageView.setOnClickListener(scrollToTop)
        binding.mTabsTocButton.setOnClickListener {
            // The drawer opens at the pager's current page, or at 0 when no pager is set. Until a
            // provider and a pager are both set, tabListManager is null and the button does
            // nothing.
            tabListManager?.openDrawer(viewPager?.currentItem ?: 0)
        }
        addDrawerListener(object : SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Any slide offset above zero, even partway through a drag, enables the back
                // callback. A fully closed drawer has offset 0, which disables the callback so
                // back goes to the next handler.
                closeDrawerOnBack.isEnabled = slideOffset > 0
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The dispatcher owner can only be found once the view is attached. If there is none, back
        // does not close the drawer.
        findViewTreeOnBackPressedDispatcherOwner()?.onBackPressedDispatcher?.addCallback(closeDrawerOnBack)
    }

    override fun onDetachedFromWindow() {
        // Removed on detach so the dispatcher keeps no callback for a view that is off screen.
        // Re-attaching registers it again.
        closeDrawerOnBack.remove()
        super.onDetachedFromWindow()
    }

    /**
     * Shows the logo in the top bar; the tab title stays beside it only when [showsTitle] is true.
     */
    fun setAppLogo(logo: Drawable, showsTitle: Boolean) {
        this.showsTitle = showsTitle
        binding.mTabTitleImageView.setImageDrawable(logo)
        binding.mTabTitleImageView.visibility = View.VISIBLE
        binding.mTabTitleView.visibility = if (showsTitle) View.VISIBLE else View.GONE
    }

    /** Keeps the top bar below the status bar and the drawer list clear of the system bars. */
    fun applyInsets(insets: Insets) {
        binding.appbar.updatePadding(top = insets.top)
        binding.mTabsTocListView.updatePadding(top = insets.top, bottom = insets.bottom)
    }

    override fun setTheme(theme: TabNavigatorTheme) {
        binding.appbar.setBackgroundColor(theme.backgroundColor)
        binding.mTabsTocListView.setBackgroundColor(theme.backgroundColor)
        val style = theme.selectedTitleStyle
        binding.mTabTitleView.typeface = style.typeface
        binding.mTabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSP)
        binding.mTabTitleView.setTextColor(style.color(context))
    }

    override fun setTabTitleProvider(tabTitleProvider: TabTitleProvider) {
        this.tabTitleProvider = tabTitleProvider
        setUpTabList()
    }

    override fun setViewPager(viewPager: ViewPager) {
        // The old pager loses the listener before the new pager gets it, so only one pager drives
        // the title.
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)
        setUpTabList()
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        externalListener = listener
    }

    override fun setTapToScrollToTopListener(tapToScrollToTopListener: TapToScrollToTopListener) {
        this.tapToScrollToTopListener = tapToScrollToTopListener
    }

    private fun setUpTabList() {
        val provider = tabTitleProvider ?: return
        val viewPager = viewPager ?: return
        // Each call creates a new manager. A tap in the list moves the pager captured here, which
        // fires onPageSelected and so updates the title.
        tabListManager = TabListManager(binding.mTabsTocListView, this, provider, LayoutInflater.from(context)) { position ->
            viewPager.currentItem = position
        }
        updateTitle(viewPager.currentItem)
    }

    private fun updateTitle(position: Int) {
        val provider = tabTitleProvider ?: return
        // A position at or past the provider's count leaves the old title in place; for example,
        // page 3 with a count of 3 is ignored.
        if (position < provider.getCount()) {
            binding.mTabTitleView.text = provider.getTitle(position)
        }
    }
}
