/*
 * Shows a full-screen, swipeable gallery of news photos and reports gallery analytics. newInstance
 * packs the photos, start index and analytics context into arguments, and onCreate reads them
 * back. On first creation, onCreate sends the open event and the first photo-view event.
 * onCreateView wires a ViewPager whose adapter calls back into this fragment to toggle
 * decorations, dismiss, and fade the background during drags. Page selection updates the counter,
 * resets zoom and sends a view event tagged with the swipe direction. A back-stack listener
 * registered in onCreate sends the close event and restores default orientation once the fragment
 * leaves the activity's fragment manager.
 */
package fi.selbenix.maggio.library.news.photogallery

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import fi.selbenix.common.Log
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.StandaloneViewModel
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.analytics.articleAnalyticsParameters
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.OrientationControlActivity
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsets
import fi.selbenix.rxjava.Single
import kotlin.math.max

internal class PhotoGalleryFragment : Fragment() {
    /**
     * Activity-scoped, so the insets handed to the page adapter come from the hosting activity's
     * shared model.
     */
    private val insetsViewModel : StandaloneViewModel by activityViewModels()

    private var orientationControl: OrientationControlActivity? = null
    private var gallery: ArrayList<NewsPhoto>? = null
    private var startIndex = 0
    /**
     * Holds the last reported pager position; it starts at -1 until onCreate copies startIndex
     * into it, and onPageSelected compares against it to choose the swipe gesture.
     */
    private var previousIndex = -1

    private var toolbar: Toolbar? = null
    private var titleTextView: TextView? = null
    private var viewPager: ViewPager? = null

    /**
     * Tracks whether the toolbar and captions are shown; switchFullImageMode toggles it and the
     * adapter reads it through a lambda. Only alpha is animated, never the views' actual
     * visibility.
     */
    private var decorationVisibility = View.VISIBLE

    private var containerArticlePublisherId: String? = null
    private var section: String? = null
    private var navigationSource: String? = null

    /**
     * Returns null before the pager exists (the -1 fallback) or when the pager index is outside
     * the gallery list.
     */
    private fun currentPhoto() : NewsPhoto? {
        val pagerItem = viewPager?.currentItem ?: -1
        if(pagerItem < 0) {
            return null
        }
        return gallery?.getOrNull(pagerItem)
    }

    /**
     * Returns null only when no gallery was read from the arguments.
     */
    private fun initialPhoto() : NewsPhoto? {
        return gallery?.get(startIndex)
    }

    /**
     * Toggles between decorated and full-image mode; for example, from VISIBLE it switches to GONE
     * and fades the toolbar and every reachable caption to alpha 0 over 250 ms.
     */
    private fun switchFullImageMode() {
        val size = gallery?.size ?: 0
        val alpha: Float
        if (decorationVisibility == View.VISIBLE) {
            decorationVisibility = View.GONE
            alpha = 0f
        } else {
            decorationVisibility = View.VISIBLE
            alpha = 1f
        }
        toolbar?.let { toolbar ->
            toolbar.clearAnimation()
            toolbar.animate().setDuration(250).alpha(alpha)
        }
        // getChildAt returns null past the pager's attached children, so only the pages currently
        // kept alive are faded.
        for (i in 0 until size) {
            viewPager?.getChildAt(i)?.let { view ->
                view.findViewById<FrameLayout>(R.id.m_gallery_photo_caption_container)?.apply {
                    clearAnimation()
                    animate().setDuration(250).alpha(alpha)
                }
            }
        }
    }

    private fun updateUI(position: Int) {
        val gallery = gallery ?: return
        val size = gallery.size
        // Shows a 1-based counter: position 0 of a 5-photo gallery displays "1/5".
        titleTextView?.text = "${position + 1}/$size"
        // Clears zoom on the attached pages so a photo swiped away does not stay magnified when
        // the user returns to it.
        resetZoom()
    }

    private fun resetZoom() {
        val gallery = gallery ?: return
        val size = gallery.size
        for (i in 0 until size) {
            viewPager?.getChildAt(i)?.let { view ->
                view.findViewById<ZoomImageView>(R.id.m_gallery_photo)?.let { zoomImageView ->
                    if (zoomImageView.currentZoom > 1.0f) {
                        zoomImageView.resetZoom()
                    }
                }
            }
        }
    }

    /**
     * Used by the close button. The close analytics event is not sent here; the back-stack
     * listener sends it once the pop removes this fragment.
     */
    private fun close() {
        Provider.fragmentPresenter.last { presenter ->
            presenter?.popFragment()
        }
        // Undoes the orientation unlock made in onAttach.
        orientationControl?.setDefaultOrientationSupport()
    }

    private fun setupSendingGalleryCloseEvent() {
        onFragmentDismissed {
            sendGalleryCloseEvent()
            orientationControl?.setDefaultOrientationSupport()
        }
    }

    /**
     * Registers a listener on the activity's fragment manager. After each back-stack change it
     * checks whether this fragment is still listed; the first time it is not, it runs the callback
     * and unregisters, so the callback fires once. Without an activity, nothing is registered.
     */
    private fun onFragmentDismissed(callback: () -> Unit) {
        val fragmentManager = activity?.supportFragmentManager ?: return
        fragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                val fragments = fragmentManager.fragments
                if (!fragments.contains(this@PhotoGalleryFragment)) {
                    callback()
                    fragmentManager.removeOnBackStackChangedListener(this)
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unlocks full orientation support while the gallery is shown; close and the dismissal
        // callback restore the default.
        if (activity is OrientationControlActivity) {
            orientationControl = activity as OrientationControlActivity
            orientationControl?.enableFullOrientationSupport()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reset zoom shortly after the configuration change
        Handler(Looper.getMainLooper()).postDelayed({ resetZoom() }, 50)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 added the typed getter; older versions use the deprecated untyped one.
        gallery = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelableArrayList(GALLERY_KEY, NewsPhoto::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelableArrayList(GALLERY_KEY)
        }
        startIndex = arguments?.getInt(START_INDEX_KEY) ?: 0
        containerArticlePublisherId = arguments?.getString(CONTAINER_ARTICLE_PUBLISHER_ID) ?: ""
        section = arguments?.getString(SECTION_KEY) ?: ""
        navigationSource = arguments?.getString(NAVIGATION_SOURCE) ?: ""
        // Seeds the swipe tracking with the start position, so the pager's initial selection is
        // not reported as a swipe.
        previousIndex = startIndex
        // Open and first-view events go out only on fresh creation, not when the fragment is
        // restored from saved state.
        if (savedInstanceState == null) {
            sendGalleryOpenEvent("tap")
            sendGalleryPhotoViewEvent(initialPhoto(), "tap")
        }
        setupSendingGalleryCloseEvent()
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context or gallery arguments no view is created.
        val context = context ?: return null
        val gallery = gallery ?: return null
        val fragmentLayout = inflater.inflate(R.layout.m_photo_gallery, container, false)

        fragmentLayout.findViewById<Button>(R.id.m_photo_gallery_close_button)?.apply {
            text = getString(R.string.ui_close_button)
            setOnClickListener { close() }
        }

        titleTextView = fragmentLayout.findViewById<TextView>(R.id.m_photo_gallery_count_indicator)?.apply {
            text = "${startIndex + 1}/${gallery.size}"
        }

        toolbar = fragmentLayout.findViewById(R.id.m_photo_gallery_toolbar) as Toolbar?
        viewPager = (fragmentLayout.findViewById(R.id.m_photo_gallery_view_pager) as ViewPager?)?.apply {
            // Keeps one page on each side attached, which bounds the children that the caption
            // fade and zoom reset can reach.
            offscreenPageLimit = 1
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    updateUI(position)
                    // The pager's initial positioning selects the photo already viewed, whose view
                    // event has been sent.
                    if (position == previousIndex) return
                    // Moving to a higher index counts as a left swipe; a lower one counts as a
                    // right swipe.
                    val gesture = if (previousIndex < position) {
                        Gesture.LEFT_SWIPE.value
                    } else {
                        Gesture.RIGHT_SWIPE.value
                    }
                    previousIndex = position
                    sendGalleryPhotoViewEvent(gesture)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })

            // The adapter callbacks, in order: tap toggles full-image mode, a getter exposes the
            // current decoration state, a dismiss request pops the back stack, and a drag factor
            // fades the background and toolbar.
            adapter = PhotoGalleryPageAdapter(
                context,
                gallery,
                { switchFullImageMode() },
                { decorationVisibility },
                {
                    // Any failure while popping is logged instead of propagating out of the
                    // adapter callback.
                    try {
                        this@PhotoGalleryFragment.getCompatFragmentManager()?.popBackStack()
                    } catch (tr: Throwable) {
                        Log.warn(tr)
                    }
                },
                { factor ->
                    // Fade the background and toolbar out as the factor grows
                    val alpha = max(0, 255 - (255 * factor).toInt())
                    // Shifting the alpha into the top byte gives black at that opacity. For
                    // example, a factor of 0.5 yields 255 - 127 = 128, which is 0x80000000,
                    // half-transparent black. Factors of 1 or more clamp to fully transparent.
                    viewPager?.setBackgroundColor(alpha shl 24)
                    // The toolbar follows the drag only while decorations are visible, so a hidden
                    // toolbar is not faded back in.
                    if (decorationVisibility == View.VISIBLE) {
                        toolbar?.alpha = 1 - factor
                    }
                },
                insetsViewModel.insets,
                viewLifecycleOwner.lifecycleScope
            )
        }
        // Jumps to the start photo without animation; the previousIndex check keeps this selection
        // from producing a second view event.
        viewPager?.setCurrentItem(startIndex, false)
        applyEdgeToEdgeInsets { insets ->
            toolbar?.let {
                // Pushes the toolbar below the top system inset when the layout draws edge to
                // edge.
                it.updatePadding(top = insets.top)
            }
        }
        return fragmentLayout
    }

    /**
     * Each send method returns silently when there is no photo or no navigation source.
     */
    private fun sendGalleryOpenEvent(gesture: String) {
        val photo = initialPhoto() ?: return
        PhotoGalleryAnalyticsKt.onGalleryOpen(
            navigationSource ?: return,
            gesture,
            articleAttributes(),
            photo
        )
    }

    private fun sendGalleryCloseEvent() {
        // Reports the photo on screen at dismissal, not the one the gallery opened with.
        val photo = currentPhoto() ?: return
        PhotoGalleryAnalyticsKt.onGalleryClose(
            navigationSource ?: return,
            "tap",
            articleAttributes(),
            photo
        )
    }

    /**
     * Swipe variant: reports whichever photo the pager now shows.
     */
    private fun sendGalleryPhotoViewEvent(action: String) {
        sendGalleryPhotoViewEvent(
            currentPhoto(),
            action
        )
    }

    private fun sendGalleryPhotoViewEvent(photo: NewsPhoto?, gesture: String) {
        photo ?: return
        PhotoGalleryAnalyticsKt.onGalleryPhotoView(
            navigationSource ?: return,
            gesture,
            articleAttributes(),
            photo
        )
    }

    /**
     * Builds the shared article parameters from the publisher id and section, falling back to
     * empty strings.
     */
    private fun articleAttributes() : Single<Map<String, Any>> {
        return articleAnalyticsParameters(
            containerArticlePublisherId ?: "",
            section ?: ""
        )
    }

    companion object {
        /**
         * These keys tie newInstance's bundle to the reads in onCreate; changing one side alone
         * loses that value.
         */
        const val GALLERY_KEY = "GALLERY_KEY"
        const val START_INDEX_KEY = "START_INDEX_KEY"
        const val CONTAINER_ARTICLE_PUBLISHER_ID = "CONTAINER_ARTICLE_PUBLISHER_ID"
        const val SECTION_KEY = "SECTION_KEY"
        const val NAVIGATION_SOURCE = "NAVIGATION_SOURCE"

        fun newInstance(
            gallery: ArrayList<NewsPhoto>,
            startIndex: Int,
            containerArticle: NewsArticleFeedArticle,
            section: String,
            navigationSource: String
        ): PhotoGalleryFragment {
            return PhotoGalleryFragment().apply {
                val args = Bundle()
                // Stores a copy of the list, and clamps negative start indexes to 0 (for example,
                // -3 becomes 0).
                args.putParcelableArrayList(GALLERY_KEY, ArrayList(gallery))
                args.putInt(START_INDEX_KEY, max(0, startIndex))
                args.putString(CONTAINER_ARTICLE_PUBLISHER_ID, containerArticle.publisherId)
                args.putString(SECTION_KEY, section)
                args.putString(NAVIGATION_SOURCE, navigationSource)
                arguments = args
            }
        }
    }

}
