/*
 * Runs a full-screen reader for one library book, found through the "guid" intent extra. onCreate
 * resolves the book, builds a drawer that holds a page frame and a TOC list, and starts loading
 * the book model in the background. If loading succeeds, the stored position is read, then the
 * ReadingInteractor, page swiper and page number label are created and themed, in that order.
 * Layout passes, configuration changes and font-size picks each rebuild a BookLayoutSpec for the
 * interactor, and the interactor's ViewDelegate callbacks drive the spinner, page label, TOC and
 * saved position. Layout-changed events and synced-position updates both lead to
 * askUserForPositionChoice, gated by mMayShowPositionAlert; all subscriptions live in mDisposeBag
 * until onDestroy clears them.
 */
package fi.selbenix.booklibraryui.books

import android.app.Activity
import android.app.AlertDialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import fi.selbenix.booklibraryui.BooksViewModel
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.bookscommon.BookPosition
import fi.selbenix.booklibraryui.bookscommon.UiUtils
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.ui.InsetType
import fi.selbenix.common.ui.getSystemBarInsets
import fi.selbenix.common.ui.updatePadding
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject
import fi.selbenix.swiper.SwiperView

import java.io.File
import java.util.UUID

class ReadingActivity : AppCompatActivity() {
    @JvmField var activityId: UUID = UUID.randomUUID()
    /**
     * Assigned in initLibraryAndBook before any other setup; forwardingEventListener and
     * onBookLoadingSuccess assert that it is initialized.
     */
    private lateinit var mLibrary: Library
    /**
     * Null when the guid has no book, and cleared again by onBookLoadingFailed;
     * askUserForPositionChoice returns early while it is null.
     */
    private var mBook: Book? = null
    private var mBookEventReceiver: BookEventReceiver? = null
    private var mStyleManager: StyleManager? = null
    private var mReadingInteractor: ReadingInteractor? = null
    private var mDisposeBag: CompositeDisposable? = null
    /**
     * Receives true from the forwarded onLayoutChanged callback; createInteractor subscribes to
     * its first element to trigger the position prompt.
     */
    private var mLayoutChangedObservable: PublishSubject<Boolean>? = null
    private var mPageContentLayout: FrameLayout? = null
    private var mContentLayout: FrameLayout? = null
    /**
     * Stays null until the book loads successfully; showBottomBar and currentBookLayoutSpec assert
     * that it is non-null.
     */
    private var mPageSwiper: fi.selbenix.swiper.SwiperView? = null
    private var mPageNumberLabel: TextView? = null
    private var mSpinner: ProgressBar? = null
    private var mActionBarViewHolder: ActionBarViewHolder? = null
    private var mTocViewManager: TocViewManager? = null
    private var mSettingsDialogViewHolder: SettingsDialogViewHolder? = null
    private var mSyncedPositionController: SyncedPositionController? = null
    /**
     * Set true in onCreate and on each onResume when a synced controller exists. Set false when
     * the interactor reports a position change, or when a prompt was actually shown to the user.
     */
    private var mMayShowPositionAlert: Boolean = false
    /**
     * Filled from the library path for the guid; only createInteractor reads it, to assert that it
     * is set.
     */
    private var mAdContainerDirectory: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for the whole reading session.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initLibraryAndBook()
        // initLibraryAndBook calls finish() when the guid maps to no book. Returning here skips
        // view setup and startLoadingBook, which asserts mBook is non-null.
        if (isFinishing) {
            return
        }

        val preferences = getPreferences(MODE_PRIVATE)
        mStyleManager = StyleManager(preferences, this)
        mLayoutChangedObservable = PublishSubject.create()
        mDisposeBag = CompositeDisposable()
        // Allows the first position prompt after launch.
        mMayShowPositionAlert = true

        createView()
        updateUIWithTheme()
        // Runs after createView because the success path adds the swiper and label into
        // mPageContentLayout and themes mStyleManager-based views.
        startLoadingBook()

        // Subscribes only when the library supplied a synced position provider; each foreground
        // position update may prompt the user.
        mSyncedPositionController?.let {
            mDisposeBag?.add(it.afterForegroundPositionUpdate().subscribe { askUserForPositionChoice() })
        }
    }

    private fun initLibraryAndBook() {
        val guidString = intent.getStringExtra("guid")
        Log.info("Opening book $guidString")

        mLibrary = LibraryProvider.getInstance()
        // A missing extra gives a null guid and the activity throws, while an unknown guid only
        // finishes the activity.
        val guid = guidString?.let { Guid.newGuid(it) }
        if (guid == null) {
            throw IllegalStateException("Guid is null.")
        }

        mAdContainerDirectory = mLibrary.pathForGuid(guid)

        mBook = mLibrary.getBook(guid)
        if (mBook == null) {
            Log.error("No book available for guid: $guidString")
            finish()
            return
        }
        mBookEventReceiver = BookEventReceiver(this, guid).apply {
            listener = mBookEventListener
        }

        // The synced controller is optional; when the provider is null, askUserForPositionChoice
        // always returns early.
        mLibrary.syncedReadingPositionProvider()?.let {
            mSyncedPositionController = SyncedPositionController(it)
        }
    }

    /**
     * A close-book event from BookEventReceiver finishes this activity.
     */
    private val mBookEventListener = object : BookEventReceiver.Listener {
        override fun onCloseBook() {
            finish()
        }
    }

    /**
     * Does nothing until the interactor exists. When the swiper area has no positive size, no spec
     * is sent.
     */
    private fun checkLayoutSpecChange() {
        mReadingInteractor?.let {
            val spec = currentBookLayoutSpec() ?: return
            it.setLayoutSpec(spec)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the page size and font spec for the new configuration.
        checkLayoutSpecChange()
    }

    /**
     * Wraps the library's ReaderUiEventListener and forwards every callback unchanged. Two
     * callbacks add local behaviour: page navigation calls toggleActionBarVisibility(false, true),
     * and layout changes emit on mLayoutChangedObservable.
     */
    private fun forwardingEventListener(): ReaderUiEventListener {
        Assertions.assertTrue(::mLibrary.isInitialized)
        Assertions.assertTrue(mLayoutChangedObservable != null)
        val libraryEventListener = mLibrary.readerUiEventListener
        // The subject is captured once, so the anonymous listener keeps using the instance that
        // exists at creation time.
        val layoutChangedObservable = mLayoutChangedObservable
        return object : ReaderUiEventListener {
            override fun onPresented(activity: Activity, book: Book, contentSource: String, orientation: ReaderUiEventListener.Orientation) {
                libraryEventListener.onPresented(activity, book, contentSource, orientation)
            }

            override fun onDismissed(activity: Activity, book: Book) {
                libraryEventListener.onDismissed(activity, book)
            }

            override fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, totalPages: Int) {
                libraryEventListener.onNavigatedToPage(activity, book, pageNumber, totalPages)
                mActionBarViewHolder?.toggleActionBarVisibility(false, true)
            }

            override fun onTocOpened(activity: Activity, book: Book) {
                libraryEventListener.onTocOpened(activity, book)
            }

            override fun onTocClosed(activity: Activity, book: Book) {
                libraryEventListener.onTocClosed(activity, book)
            }

            override fun onFontSizeChanged(activity: Activity, book: Book, fontSize: Int) {
                libraryEventListener.onFontSizeChanged(activity, book, fontSize)
            }

            override fun onThemeChanged(activity: Activity, book: Book, themeName: String) {
                libraryEventListener.onThemeChanged(activity, book, themeName)
            }

            override fun onLayoutChanged(activity: Activity, book: Book, orientation: ReaderUiEventListener.Orientation, widthInDpiPoints: Int, heightInDpiPoints: Int) {
                libraryEventListener.onLayoutChanged(activity, book, orientation, widthInDpiPoints, heightInDpiPoints)
                layoutChangedObservable!!.onNext(true)
            }
        }
    }

    private fun createView()  {
        // Connect together drawer, content layout and swiper view
        val drawerLayout = DrawerLayout(this)
        mContentLayout = FrameLayout(this)

        // A single tap anywhere on the page toggles the action bar.
        val tapDetector = GestureDetector(this, object : SimpleOnGestureListener() {
            override fun onSingleTapUp(ev: MotionEvent): Boolean {
                mActionBarViewHolder?.toggleActionBarVisibility()
                return super.onSingleTapUp(ev)
            }
        })

        // onInterceptTouchEvent watches every touch passing to the child views without consuming
        // it. Returning super's result lets the swiper still receive swipes.
        mPageContentLayout = object : FrameLayout(this) {
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                tapDetector.onTouchEvent(ev)
                return super.onInterceptTouchEvent(ev)
            }
        }

        mPageContentLayout?.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // The resulting hierarchy is: DrawerLayout → content FrameLayout → page FrameLayout. The
        // TOC ListView is the drawer's second child, and the action bar is later added to the
        // content frame.
        mContentLayout?.addView(mPageContentLayout)
        drawerLayout.addView(mContentLayout)

        val tocView = ListView(this)
        UiUtils.configureTocView(tocView)
        drawerLayout.addView(tocView)
        mTocViewManager = TocViewManager(tocView, drawerLayout, object : TocViewManager.Listener {
            override fun onTocItemClicked(position: BookPosition) {
                val readingInteractor = mReadingInteractor ?: return
                if (position is BookPosition.Epub) {
                    readingInteractor.setCurrentPositionMarker(position.positionMarker)
                }
            }
        })
        // TocViewManager receives the drawer open and close events.
        drawerLayout.addDrawerListener(mTocViewManager!!)
        setContentView(drawerLayout, matchParentLayoutParams())

        // The ViewModel stores the latest system bar insets. The updatePadding calls below apply
        // them to the page frame, the TOC list and the action bar.
        val viewModel: BooksViewModel = ViewModelProvider(this).get(BooksViewModel::class.java)
        getSystemBarInsets(drawerLayout) { _, insets ->
            viewModel.setInsets(insets)
        }

        // Setup the action bar with system bar insets
        configureActionBar(viewModel)
        // The page frame is padded at the top and bottom; the action bar, in configureActionBar,
        // is padded only at the top.
        mPageContentLayout!!.updatePadding(viewModel.insets, lifecycleScope, listOf(InsetType.Top, InsetType.Bottom))
        tocView.updatePadding(viewModel.insets, lifecycleScope, listOf(InsetType.Top, InsetType.Bottom))

        // The spinner stays visible until onEndLoading or a loading failure removes it.
        if (mBook != null) {
            createLoadingSpinner()
            startListeningToLayout()
        }
    }

    private fun startListeningToLayout() {
        Assertions.assertTrue(mPageContentLayout != null)
        // Every global layout pass re-checks label visibility and the layout spec; the listener is
        // never removed.
        mPageContentLayout!!.viewTreeObserver.addOnGlobalLayoutListener {
            Log.debug("Global on layout change")
            onViewLayoutChanged()
        }
    }

    private fun startLoadingBook() {
        Assertions.assertTrue(mBook != null)
        val displayScale = displayDpiScale
        // The callback receives a null result on failure; otherwise it carries the layouter, TOC,
        // book info and position converter.
        mBook!!.modelReader().startLoadingModel(displayScale) { loadingResult ->
            if (loadingResult != null) {
                onBookLoadingSuccess(loadingResult)
            } else {
                onBookLoadingFailed()
            }
        }
    }

    private fun updateTitleFromBook(bookInfo: BookInfo) {
        title = bookInfo.title
    }

    /**
     * Builds the interactor with the forwarding listener and a ViewDelegate that ties its events
     * to this activity's views and position storage.
     */
    private fun createInteractor(layouter: Layouter, toc: Toc, positionPersister: ReadingPositionPersister, initialPositionMarker: PositionMarker?) {
        Assertions.assertTrue(mBook != null)
        Assertions.assertTrue(mStyleManager != null)
        Assertions.assertTrue(mAdContainerDirectory != null)
        Assertions.assertTrue(mLayoutChangedObservable != null)
        Assertions.assertTrue(mDisposeBag != null)
        mReadingInteractor = ReadingInteractor(this, layouter, toc, mBook!!, forwardingEventListener(), initialPositionMarker, object : ReadingInteractor.ViewDelegate {

            override fun onPositionChanged(positionMarker: PositionMarker) {
                // Every position change is persisted and suppresses the position prompt until the
                // next onResume.
                positionPersister.storePosition(mBook!!.guid, positionMarker)
                mMayShowPositionAlert = false
            }

            override fun onPageNumberChanged() {
                updatePageNumber()
            }

            override fun onStartLoading() {
                // createLoadingSpinner is a no-op if a spinner already exists, so repeated
                // onStartLoading calls keep one spinner.
                createLoadingSpinner()
                updateSpinnerTheming()
            }

            override fun onEndLoading() {
                removeLoadingSpinner()
            }

            override fun onTocChanged() {
                Assertions.assertTrue(mReadingInteractor != null)
                mTocViewManager?.setTocList(mReadingInteractor!!.tocList)
            }
        })
        // firstElement means that only the first layout change after the interactor is built
        // triggers the prompt; later layout changes do not.
        mDisposeBag!!.add(mLayoutChangedObservable!!
            .firstElement()
            .subscribe { askUserForPositionChoice() }
        )
        // Sets the theme immediately, so the first pages render with the stored theme.
        mReadingInteractor?.setTheme(mStyleManager!!.theme)
    }

    private fun onBookLoadingFailed() {
        // Clearing the book makes askUserForPositionChoice return early from now on; confirming
        // the dialog closes the activity.
        mBook = null
        removeLoadingSpinner()
        // The dialog is cancelable, and cancelling it does not call finish, so the activity stays
        // open with no book.
        AlertDialog.Builder(this).apply {
            setTitle(R.string.book_loading_failed_dialog_title)
            setCancelable(true)
            setPositiveButton(R.string.book_loading_failed_dialog_ok_button) { _, _ -> finish() }
        }.show()
    }

    private fun onBookLoadingSuccess(loadingResult: ModelReader.LoadingResult) {
        Assertions.assertTrue(::mLibrary.isInitialized)
        Assertions.assertTrue(mBook != null)
        val positionPersister = mLibrary.readingPositionPersister
        // The stored position is read for this book's guid through the loading result's converter;
        // the marker passed to the callback may be null.
        positionPersister.readStoredPosition(mBook!!.guid, loadingResult.positionConverter) {
            updateTitleFromBook(loadingResult.bookInfo)
            // The order matters: the swiper needs the interactor's dataSource and delegate, and
            // the label reads the interactor's page text. updateUIWithTheme runs last so it
            // colours the newly created views.
            createInteractor(loadingResult.layouter, loadingResult.toc, positionPersister, it)
            createPageSwiper()
            createPageNumberLabel()
            updateUIWithTheme()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground re-enables the prompt and lets the controller fetch a
        // fresh synced position.
        mSyncedPositionController?.let {
            mMayShowPositionAlert = true
            it.onResume()
        }
    }

    /**
     * Called from two sources, the first layout change and the controller's foreground updates. It
     * needs a book, an interactor and a controller, and it prompts only while
     * mMayShowPositionAlert is true.
     */
    private fun askUserForPositionChoice() {
        Assertions.assertTrue(mDisposeBag != null)
        val book = mBook ?: return
        val interactor = mReadingInteractor ?: return
        val controller = mSyncedPositionController ?: return

        if (mMayShowPositionAlert) {
            // Applies the resolved marker. If the user was actually asked, further prompts stop
            // until the next resume; otherwise later triggers may still prompt. Errors are only
            // logged.
            mDisposeBag!!.add(controller.position(interactor, book.guid, this).subscribe({ result ->
                interactor.setCurrentPositionMarker(result.positionMarker)
                mMayShowPositionAlert = !result.didAskUser
            }, { e: Throwable ->
                Log.warn("Failed to get position: $e")
            }))
        }
    }

    private fun updateSpinnerTheming() {
        Assertions.assertTrue(mStyleManager != null)
        val theme = mStyleManager!!.theme
        Assertions.assertTrue(mSpinner != null)
        // MULTIPLY with the theme's inactiveColor tints the indeterminate spinner to match the
        // page.
        val progressColor = PorterDuffColorFilter(theme.inactiveColor, PorterDuff.Mode.MULTIPLY)
        mSpinner!!.indeterminateDrawable.colorFilter = progressColor
    }

    /**
     * Can run before the book loads: null-safe calls skip the interactor, spinner, label and
     * swiper until they exist. The page frame, however, must already be created.
     */
    private fun updateUIWithTheme() {
        Assertions.assertTrue(mStyleManager != null)
        val theme = mStyleManager!!.theme

        Assertions.assertTrue(mPageContentLayout != null)

        mReadingInteractor?.setTheme(theme)
        mPageContentLayout!!.setBackgroundColor(theme.pageColor)

        mSpinner?.let {
            updateSpinnerTheming()
        }
        mPageNumberLabel?.setTextColor(theme.inactiveColor)
        mPageSwiper?.setBackgroundColor(theme.pageColor)

        // The status bar is set to black whatever the selected theme.
        window.statusBarColor = Color.BLACK

        mActionBarViewHolder?.updateViews(theme, title.toString())
        mTocViewManager?.updateViews(theme)
    }

    private val displayDpiScale: Float
        /**
         * Recomputed on every access, so it follows the current display.
         */
        private get() = Helpers.getDisplayDpiScale(this)

    private fun removeLoadingSpinner() {
        // Detaches the spinner from its parent and clears the reference, so a later onStartLoading
        // can create a new one.
        val spinner = mSpinner ?: return
        val spinnerContainer = spinner.parent as ViewGroup?
        spinnerContainer!!.removeView(spinner)
        mSpinner = null
    }

    // MARK: Configure action bar

    private fun configureActionBar(viewModel: BooksViewModel) {
        // A Toolbar wraps the inflated action bar layout, which is given a fixed height taken from
        // books_action_bar_height.
        val actionBar = Toolbar(this).apply {
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        val actionBarView = LayoutInflater.from(this)
                .inflate(R.layout.reading_activity_action_bar_layout, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            resources.getDimension(R.dimen.books_action_bar_height).toInt())
                }

        actionBar.addView(actionBarView)

        // Setup view holder and set system inset padding
        mActionBarViewHolder = UiUtils.configureActionBar(
                actionBar,
                actionBarView,
                { onClickedTocButton(it) },
                { onClickedThemeButton(it) }
        )

        // Added to the content frame after the page frame, so it is drawn on top of the pages.
        mContentLayout?.addView(actionBar)
        actionBar.updatePadding(viewModel.insets, lifecycleScope, listOf(InsetType.Top))
    }

    // MARK: Loading spinner

    private fun createLoadingSpinner() {
        // Does nothing when a spinner already exists. Otherwise it adds a large indeterminate
        // spinner centred in the page frame.
        Assertions.assertTrue(mPageContentLayout != null)
        if (mSpinner != null) {
            return
        }
        mSpinner = ProgressBar(this, null, android.R.attr.progressBarStyleLarge).apply {
            isIndeterminate = true
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
        mPageContentLayout?.addView(mSpinner)
    }

    // MARK: Page swiper

    private fun createPageSwiper() {
        // The swiper is handed to the interactor and inserted at index 0, so the spinner and label
        // draw above it.
        Assertions.assertTrue(mReadingInteractor != null)
        Assertions.assertTrue(mPageContentLayout != null)

        // Create the swiper view
        val swiperView = SwiperView(this, mReadingInteractor!!.dataSource, mReadingInteractor!!.delegate)
        mPageSwiper = swiperView
        mReadingInteractor?.setPageSwiper(swiperView)
        mPageContentLayout?.addView(
                swiperView,
                0, // Below the other page content views
                matchParentLayoutParams())
    }

    /**
     * Shows the page number bar only when the swiper is at least 450 dp tall. For example, a
     * height of 1000 px at scale 2.0 is 500 dp, so the bar shows; at scale 3.0 it is about 333 dp,
     * so it is hidden. A zero-sized swiper also returns false.
     */
    private fun showBottomBar() : Boolean {
        Assertions.assertTrue(mPageSwiper != null)

        val bottomBarVisibilityHeightLimitInDpiPoints = 450f
        val swiperFrame = Rect()
        mPageSwiper!!.getDrawingRect(swiperFrame)

        val insufficientBookDimensions = swiperFrame.width() <= 0 || swiperFrame.height() <= 0
        if (insufficientBookDimensions) {
            return false
        }

        val heightTooSmall = convertPxToDpiPoints(swiperFrame.height()) < bottomBarVisibilityHeightLimitInDpiPoints

        return !heightTooSmall
    }

    private fun matchParentLayoutParams() = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT)

    /**
     * The usable page is the swiper's drawing size, minus the label height when the bottom bar
     * shows. For example, 1080×2000 px with a 60 px label gives 1080×1940. A non-positive width or
     * height returns null.
     */
    private fun currentBookLayoutSpec(): BookLayoutSpec? {
        Assertions.assertTrue(mPageSwiper != null)
        Assertions.assertTrue(mPageNumberLabel != null)
        Assertions.assertTrue(mStyleManager != null)

        val swiperFrame = Rect()
        mPageSwiper!!.getDrawingRect(swiperFrame)
        val size = IntSize(swiperFrame.width(), swiperFrame.height())

        if (showBottomBar()) {
            val bottomBarFrame = Rect()
            mPageNumberLabel!!.getDrawingRect(bottomBarFrame)
            // IntSize.height is mutable, so the label height is subtracted in place.
            size.height -= bottomBarFrame.height()
        }

        if (size.width <= 0 || size.height <= 0) {
            return null
        }

        val fontSize = mStyleManager!!.fontSize

        return BookLayoutSpec(size, fontSize)
    }

    // MARK: Page number label

    private fun createPageNumberLabel() {
        // updatePageNumber runs inside apply after mPageNumberLabel is assigned, so its non-null
        // assertion holds. The label uses 18sp text with 15 px bottom padding and sits at the
        // bottom centre.
        Assertions.assertTrue(mPageContentLayout != null)
        mPageNumberLabel = TextView(this)
        mPageNumberLabel!!.apply {
            updatePageNumber()
            textSize = 18f
            setPadding(0, 0, 0, 15)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        }
        mPageContentLayout?.addView(mPageNumberLabel)
    }

    private fun updatePageNumber() {
        Assertions.assertTrue(mReadingInteractor != null)
        Assertions.assertTrue(mPageNumberLabel != null)
        mPageNumberLabel!!.text = mReadingInteractor!!.pageNumberText
    }

    private fun updatePageNumberVisibility() {
        // INVISIBLE rather than GONE keeps the label measured, while the swiper underneath is
        // unaffected because the label only overlays it.
        if (mPageNumberLabel != null) {
            if (showBottomBar()) {
                mPageNumberLabel!!.visibility = View.VISIBLE
            } else {
                mPageNumberLabel!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs on every global layout pass. The label visibility and the spec both use the current
     * swiper size.
     */
    private fun onViewLayoutChanged() {
        updatePageNumberVisibility()
        checkLayoutSpecChange()
    }

    // MARK: Settings (font size and theme)

    private fun updateSettingsDialog() {
        // Syncs the dialog with the stored font size, converted to a size index, and the current
        // theme.
        Assertions.assertTrue(mSettingsDialogViewHolder != null)
        Assertions.assertTrue(mStyleManager != null)

        val fontSizeIndex = BookLayoutSpec.indexFromFontSize(mStyleManager!!.fontSize)

        val curTheme = mStyleManager!!.theme
        mSettingsDialogViewHolder!!.updateViews(
            fontSizeIndex,
            curTheme,
            false
        )
    }

    // MARK: Action bar buttons

    private fun onClickedTocButton(view: View) {
        // Toggles the TOC drawer when it can open. Opening passes the current position, or the
        // beginning marker if no interactor exists yet; a null marker opens the drawer with no
        // initial position.
        val drawerManager = mTocViewManager ?: return
        if (drawerManager.canDrawerOpen()) {
            if (!drawerManager.isDrawerOpen) {
                val readingInteractor = mReadingInteractor
                val positionMarker = if (readingInteractor != null) {
                    readingInteractor.currentPositionMarker
                } else {
                    PositionMarker.beginningPositionMarker()
                }
                val initialBookPosition = if (null != positionMarker) BookPosition.Epub(positionMarker) else null
                drawerManager.openDrawer(initialBookPosition)
            } else {
                drawerManager.closeDrawer()
            }
        }
    }

    private fun onClickedThemeButton(view: View) {
        // Builds a new settings dialog on each tap, sized against the action bar height; the
        // layout picks whether it is centred.
        Assertions.assertTrue(mActionBarViewHolder != null)
        val result = SettingsDialogCreator.createSettingsDialog(
                this,
                Theme.getThemes(),
                mActionBarViewHolder!!.actionBarHeight,
                11,
                resources.getBoolean(R.bool.centerThemeDialog),
                false,
                object : SettingsDialogCreator.Listener {
                    // Stores the font size mapped from the chosen index, then recomputes the spec
                    // so the interactor relays out pages at the new size.
                    override fun onSelectedFontSize(index: Int) {
                        Assertions.assertTrue(mSettingsDialogViewHolder != null)
                        Assertions.assertTrue(mStyleManager != null)

                        mSettingsDialogViewHolder?.updateViews(index, mStyleManager!!.theme, true)
                        mStyleManager?.fontSize = BookLayoutSpec.fontSizeFromSizeIndex(index)

                        checkLayoutSpecChange()
                    }

                    override fun onSelectedTheme(theme: Theme) {
                        Assertions.assertTrue(mSettingsDialogViewHolder != null)
                        Assertions.assertTrue(mStyleManager != null)

                        // Update new theme selection
                        mStyleManager?.theme = theme

                        // Update the settings dialog
                        updateSettingsDialog()

                        // Update UI
                        updateUIWithTheme()
                    }
                }
        )
        // The view holder must be stored before updateSettingsDialog runs, because that method
        // asserts it is non-null.
        mSettingsDialogViewHolder = result.viewHolder
        updateSettingsDialog()
        result.dialog.show()
    }

    override fun onDestroy() {
        // The interactor reports its dismissal before it is destroyed, and subscriptions are
        // cleared before the superclass teardown.
        mBookEventReceiver?.onDestroy()
        mReadingInteractor?.apply {
            onDismissed()
            destroy()
        }
        mDisposeBag?.clear()
        super.onDestroy()
    }

    /**
     * Converts pixels to dp by dividing by the display scale; for example, 900 px at scale 2.0
     * gives 450 dp.
     */
    private fun convertPxToDpiPoints(value: Int): Float = value / displayDpiScale
}
