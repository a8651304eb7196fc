/*
 * Shows a full-screen, swipeable pager of news photos with a count indicator, a close button and a
 * toolbar, and sends analytics events when the gallery opens, when each photo is viewed and when
 * the gallery closes. newInstance packs the photos, start index, article attributes and navigation
 * source into arguments, which onCreate unpacks before onCreateView wires the pager, its adapter
 * and its page listener. previousIndex holds the last reported page, so swipe direction can be
 * derived and the initial selection is not reported twice. decorationVisibility is shared between
 * the tap toggle and the adapter's captionBarAlpha, so pages built later match the current state.
 * The close event fires from a back stack listener once the fragment has left the manager, and
 * both that path and close() restore default orientation.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.Gson

import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.news.analytics.analyticsParametersFromArticleFeedArticle
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.OrientationControlActivity
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder

import kotlin.math.max

/**
 * The count indicator text is built from numbers with string templates, so this lint check is
 * suppressed.
 */
@SuppressLint("SetTextI18n")
internal class PhotoGalleryFragment : Fragment() {

    /**
     * Null until onCreate reads GALLERY_KEY; while it is null, onCreateView returns no view.
     */
    private var gallery: ArrayList<NewsPhoto>? = null
    /**
     * Zero-based page shown first; newInstance clamps negative values to 0.
     */
    private var startIndex = 0
    private lateinit var containerArticleId: String
    /**
     * onCreate falls back to an empty string, so the senders' null checks only stop them before
     * onCreate runs.
     */
    private var navigationSource: String? = null
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext

    /**
     * Last page reported with a view event; it stays -1 until onCreate seeds it with startIndex.
     */
    private var previousIndex = -1

    /**
     * Set only when the host activity implements OrientationControlActivity.
     */
    private var orientationControl: OrientationControlActivity? = null

    // UI
    private var titleTextView: TextView? = null
    private var toolbar: Toolbar? = null
    private var viewPager: ViewPager? = null

    /**
     * Holds only VISIBLE or GONE. switchFullImageMode flips it, and the adapter reads it through
     * captionBarAlpha.
     */
    private var decorationVisibility = View.VISIBLE

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Full orientation support is enabled while the gallery is attached; close() or dismissal
        // restores the default.
        if (activity is OrientationControlActivity) {
            orientationControl = activity as OrientationControlActivity
            orientationControl?.enableFullOrientationSupport()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // postDelayed runs the reset 50 ms after this callback returns, not inside it.
        Handler(Looper.getMainLooper()).postDelayed({ resetZoom() }, 50)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getter; older versions fall back to the deprecated
        // untyped one.
        gallery = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelableArrayList(GALLERY_KEY, NewsPhoto::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelableArrayList(GALLERY_KEY)
        }

        // getInt yields 0 when the key is absent.
        startIndex = arguments?.getInt(START_INDEX_KEY) ?: 0
        containerArticleId = arguments?.getString(CONTAINER_ARTICLE_UUID) ?: ""
        navigationSource = arguments?.getString(NAVIGATION_SOURCE) ?: ""
        // Seeding with startIndex makes the pager's first onPageSelected for the start page return
        // early.
        previousIndex = startIndex

        // Open and first view events go out only on first creation, not when the fragment is
        // recreated from saved state.
        if (savedInstanceState == null) {
            sendGalleryOpenEvent("tap")
            sendGalleryPhotoViewEvent(initialPhoto(), "tap")
        }
        // Registers the listener on every onCreate, including recreation.
        setupSendingGalleryCloseEvent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = context ?: return null
        val gallery = gallery ?: return null

        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.m_photo_gallery, container, false)

        val closeButton = view.findViewById<Button>(R.id.m_photo_gallery_close_button)
        closeButton.text = localeContext.getString(R.string.ui_close_button)
        closeButton.setOnClickListener { close() }

        titleTextView = view.findViewById(R.id.m_photo_gallery_count_indicator)
        titleTextView?.text = "${startIndex + 1}/${gallery.size}"

        toolbar = view.findViewById(R.id.m_photo_gallery_toolbar)

        viewPager = view.findViewById(R.id.m_photo_gallery_view_pager)
        // Keeps one page built on each side of the current one, so neighbours exist as pager
        // children.
        viewPager?.offscreenPageLimit = 1
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                updateUI(position)
                // The pager's initial positioning selects the photo already viewed, whose view
                // event has been sent.
                if (position == previousIndex) return

                // Moving to a higher index counts as a left swipe. A lower index counts as a right
                // swipe.
                val gesture = if (previousIndex < position) Gesture.LEFT_SWIPE else Gesture.RIGHT_SWIPE
                // Updated before sending, so the next swipe compares against this page.
                previousIndex = position
                // Reports the pager's current item, which is the page just selected.
                sendGalleryPhotoViewEvent(gesture.value)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // captionBarAlpha is evaluated by the adapter, so a page created while in full image mode
        // gets alpha 0 instead of 1.
        viewPager?.adapter = PhotoGalleryPageAdapter(
            context = context,
            gallery = gallery,
            viewTapListener = { switchFullImageMode() },
            captionBarAlpha = { if (decorationVisibility == View.VISIBLE) 1.0f else 0.0f },
        )
        // false jumps straight to the start page without a scroll animation.
        viewPager?.setCurrentItem(startIndex, false)

        return view
    }

    private fun close() {
        // Pops through the fragment presenter; the close event itself is sent by the back stack
        // listener once this fragment leaves the manager.
        Provider.fragmentPresenter.last { it.popFragment() }
        orientationControl?.setDefaultOrientationSupport()
    }

    private fun resetZoom() {
        val gallery = gallery ?: return

        // getChildAt returns null past the attached children, so only pages that currently exist
        // are visited.
        for (i in 0 until gallery.size) {
            val page = viewPager?.getChildAt(i) ?: continue

            val photoView = page.findViewById<PhotoView>(R.id.m_gallery_photo)
            // Only zoomed pages are touched; an identity supplementary matrix drops the user's
            // zoom and pan.
            if (photoView.scale > 1.0f) {
                photoView.setSuppMatrix(Matrix())
            }
        }
    }

    private fun switchFullImageMode() {
        val galleryCount = gallery?.size ?: 0

        // Toggles the state. For example, VISIBLE becomes GONE with alpha 0. Any other value
        // leaves the state as it is and uses alpha 1.
        val newToolbarAlpha = when(decorationVisibility) {
            View.VISIBLE -> {
                decorationVisibility = View.GONE
                0f
            }
            View.GONE -> {
                decorationVisibility = View.VISIBLE
                1f
            }
            else -> 1f
        }

        // Only alpha is animated, over 250 ms, so the toolbar keeps its layout and still receives
        // touches.
        toolbar?.apply {
            clearAnimation()
            animate().apply {
                duration = 250
                alpha(newToolbarAlpha)
            }
        }

        // Only attached pages are animated; pages built later take their alpha from
        // captionBarAlpha.
        for (i in 0 until galleryCount) {
            val captionContainer = viewPager?.getChildAt(i)?.findViewById<FrameLayout>(R.id.m_gallery_photo_caption_container)
            captionContainer?.apply {
                clearAnimation()
                animate().apply {
                    duration = 250
                    alpha(newToolbarAlpha)
                }
            }
        }
    }

    private fun setupSendingGalleryCloseEvent() {
        onFragmentDismissed {
            sendGalleryCloseEvent()
            orientationControl?.setDefaultOrientationSupport()
        }
    }

    private fun initialPhoto(): NewsPhoto? {
        // Assumes startIndex lies within the gallery.
        return gallery?.get(startIndex)
    }

    private fun currentPhoto(): NewsPhoto? {
        // Null when the pager is absent or its index is outside the gallery, so close and view
        // events are then skipped.
        val currentItem = viewPager?.currentItem ?: -1

        return if (currentItem in 0 until (gallery?.size ?: 0)) {
            gallery?.get(currentItem)
        } else {
            null
        }
    }

    private fun articleAttributes(): Map<String, Any>? {
        // Reads the JSON string that newInstance stored and parses it with Jackson into a map;
        // null when the arguments or the key are missing.
        val containerArticleAttributes = arguments?.let {
            val serializable = if (Build.VERSION.SDK_INT >= 33) {
                it.getSerializable(CONTAINER_ARTICLE_ATTRIBUTES, String::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable(CONTAINER_ARTICLE_ATTRIBUTES) as? String
            } ?: return@let null

            ObjectMapper().readValue(serializable, HashMap::class.java)
        } ?: return null

        // The cast does not check key types; string keys come from the map serialized in
        // newInstance.
        @Suppress("UNCHECKED_CAST")
        return (containerArticleAttributes as? Map<String, Any>)
    }

    private fun sendGalleryOpenEvent(trigger: String) {
        // Each sender returns silently when attributes, photo or navigation source are missing.
        val articleAttributes = articleAttributes() ?: return
        val photo = initialPhoto() ?: return
        val navigationSource = navigationSource ?: return
        onGalleryOpen(
            navigationSource,
            trigger,
            articleAttributes,
            photo
        )
    }

    private fun sendGalleryCloseEvent() {
        val articleAttributes = articleAttributes() ?: return
        // Uses the photo on screen at dismissal, not the start photo.
        val photo = currentPhoto() ?: return
        val navigationSource = navigationSource ?: return
        onGalleryClose(
            navigationSource,
            "tap",
            articleAttributes,
            photo
        )
    }

    private fun sendGalleryPhotoViewEvent(trigger: String) {
        sendGalleryPhotoViewEvent(currentPhoto(), trigger)
    }

    private fun sendGalleryPhotoViewEvent(photo: NewsPhoto?, trigger: String) {
        if (photo == null) {
            return
        }
        val articleAttributes = articleAttributes() ?: return
        val navigationSource = navigationSource ?: return
        onGalleryPhotoView(
            navigationSource,
            trigger,
            articleAttributes,
            photo
        )
    }

    private fun updateUI(position: Int) {
        val gallery = gallery ?: return
        // Example: position 2 in a 5-photo gallery shows "3/5".
        titleTextView?.text = "${position + 1}/${gallery.size}"
        // Zoom on the other pages is cleared on each page change.
        resetZoom()
    }

    /**
     * Without an activity, nothing is registered and the callback never runs. Otherwise it runs
     * once, on the first back stack change after this fragment leaves the manager's list, and the
     * listener then removes itself.
     */
    private fun onFragmentDismissed(callback: () -> Unit) {
        val supportFragmentManager = this.activity?.supportFragmentManager ?: return

        val onBackStackChangedListener = object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                if (!supportFragmentManager.fragments.contains(this@PhotoGalleryFragment)) {
                    callback()
                    supportFragmentManager.removeOnBackStackChangedListener(this)
                }
            }
        }

        supportFragmentManager.addOnBackStackChangedListener(onBackStackChangedListener)
    }

    companion object {
        /**
         * Argument keys shared by newInstance and the readers in this class.
         */
        const val GALLERY_KEY = "GALLERY_KEY"
        const val START_INDEX_KEY = "START_INDEX_KEY"
        const val CONTAINER_ARTICLE_UUID = "CONTAINER_ARTICLE_UUID"
        const val CONTAINER_ARTICLE_ATTRIBUTES = "CONTAINER_ARTICLE_ATTRIBUTES"
        const val NAVIGATION_SOURCE = "NAVIGATION_SOURCE"

        fun newInstance(
            gallery: ArrayList<NewsPhoto>,
            startIndex: Int,
            containerArticle: NewsArticleFeedArticle,
            section: String,
            navigationSource: String,
        ): PhotoGalleryFragment {
            return PhotoGalleryFragment().apply {
                arguments = Bundle().apply {
                    // Stores a fresh copy of the list passed in.
                    putParcelableArrayList(GALLERY_KEY, ArrayList(gallery))
                    // Example: -3 is stored as 0.
                    putInt(START_INDEX_KEY, max(0, startIndex))
                    putString(CONTAINER_ARTICLE_UUID, containerArticle.uuid().toString())

                    val containerArticleAttributes = containerArticle.analyticsParametersFromArticleFeedArticle()
                        .toMutableMap()
                    // Overwrites any "Section" value already produced by the article's analytics
                    // parameters.
                    containerArticleAttributes["Section"] = section

                    // Stored as a JSON string made with Gson; articleAttributes parses it back
                    // with Jackson.
                    putSerializable(CONTAINER_ARTICLE_ATTRIBUTES, Gson().toJson(containerArticleAttributes))

                    putString(NAVIGATION_SOURCE, navigationSource)
                }
            }
        }
    }

}
