/*
 * Runs the audiobook player's table-of-contents drawer. It feeds a TocViewAdapter with view models
 * built from the current Toc and selected entry, forwards playback progress to it, and fills the
 * header with elapsed and remaining time. The drawer stays locked closed until code opens it. A
 * listener then unlocks swiping while it is open and locks it again when it closes. Taps go to the
 * onEntryClick callback, then select the entry and close the drawer. A ColorProvider subscription
 * rebinds rows on colour changes and must be released through onDestroy.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.disposables.CompositeDisposable

internal class TocViewManager(
    private val binding: ActivityAudiobookPlayerBinding,
    onEntryClick: (TocEntry) -> Unit
) {

    private val tocDrawer = binding.audiobooksTocDrawer
    private val drawerLayout = binding.audiobooksDrawerLayout
    private val tocView = binding.audiobooksTocView
    private val tocHeader = binding.audiobooksTocHeader
    private val tocHeaderProgress = binding.audiobooksTocHeaderProgress
    private val tocHeaderRemaining = binding.audiobooksTocHeaderRemaining

    private val adapter = TocViewAdapter(LayoutInflater.from(tocView.context))
    private val disposeBag = CompositeDisposable()

    /**
     * In locked-closed mode the user cannot swipe the drawer open, but openDrawer can still open
     * it programmatically.
     */
    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerClosed(drawerView: View) {
            setAllowSwipe(false)
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        override fun onDrawerStateChanged(newState: Int) {}
        override fun onDrawerOpened(drawerView: View) {
            setAllowSwipe(true)
        }
    }

    /**
     * Both values feed updateView, and a change to either rebuilds every view model.
     */
    private var selectedEntry: TocEntry? = null
    private var toc: Toc? = null

    init {
        tocView.adapter = adapter

        tocView.setOnItemClickListener { _, _, position, _ ->
            (adapter.getItem(position) as TocEntryViewModel).also { clickedItem ->
                if (clickedItem.isClickable) {
                    // The row position is used as an index into toc.entries. This works because
                    // updateView builds the view items one-to-one from those entries, in order. A
                    // missing toc or index does nothing.
                    toc?.entries?.getOrNull(position)?.apply {
                        // The caller is notified first, and only then does the local selection
                        // change and the drawer close.
                        onEntryClick(this)
                        selectEntry(this)
                        closeDrawer()
                    }
                }
            }
        }

        drawerLayout.addDrawerListener(drawerListener)
        // The drawer starts locked closed, so only openDrawer can open it.
        setAllowSwipe(false)

        tocHeader.visibility = View.VISIBLE

        // Colours are read at bind time, so a plain rebind is enough to apply new ones.
        ColorProvider.colorsUpdated.subscribeBy(
            onNext = { adapter.notifyDataSetChanged() }
        ).disposeIn(disposeBag)
    }

    private fun setAllowSwipe(allowSwipe: Boolean) {
        if (allowSwipe) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    private fun updateView() {
        // A null toc yields null items and an empty list. The selected flag comes from
        // isSameEntry, and isMusic falls back to false when there is no info.
        adapter.setViewItems(toc?.entries?.map { entry ->
            TocEntryViewModel.fromTocEntry(drawerLayout.context, entry, entry.isSameEntry(selectedEntry), toc?.info?.isMusic ?: false)
        })
    }

    fun closeDrawer() {
        if (drawerLayout.isDrawerOpen(tocDrawer)) {
            drawerLayout.closeDrawer(tocDrawer)
        }
    }

    fun isDrawerOpen(): Boolean = drawerLayout.isDrawerOpen(tocDrawer)

    fun onDestroy() {
        disposeBag.dispose()
    }

    fun openDrawer(selectedEntry: TocEntry?) {
        // A non-null entry is applied only if it matches a row currently in the adapter, and
        // otherwise the previous selection stays. Null clears the selection.
        if (selectedEntry != null) {
            for (i in 0 until adapter.count) {
                val item = adapter.getItem(i) as TocEntryViewModel
                if (selectedEntry.isSameEntry(item.tocEntry)) {
                    selectEntry(selectedEntry)
                    break
                }
            }
        } else {
            selectEntry(null)
        }
        if (!drawerLayout.isDrawerOpen(tocDrawer)) {
            drawerLayout.openDrawer(tocDrawer)
        }
    }

    fun selectEntry(entry: TocEntry?) {
        selectedEntry = entry
        updateView()
        // Scrolls to the entry's index, or to the top when nothing is selected. This relies on the
        // index matching the row position.
        tocView.setSelection(selectedEntry?.index ?: 0)
    }

    fun setToc(toc: Toc) {
        this.toc = toc
        updateView()
    }

    fun updateProgress(state: PlaybackStateCompat?, entry: TocEntry?) {
        adapter.updateProgress(state, entry)
    }

    /**
     * Both arguments are whole seconds. The remaining label puts its own hour and minute
     * separators inside a localized template, and both labels also get spoken descriptions.
     */
    fun updateProgressHeader(progressSeconds: Int, remainingSeconds: Int) {
        val context = tocDrawer.context
        tocHeaderProgress.text = DurationFormatter.formatSeconds(progressSeconds)
        tocHeaderProgress.contentDescription = DurationFormatter.accessibilityFormatSeconds(context.resources, progressSeconds)
        tocHeaderRemaining.text = context.getString(
            R.string.audiobooksTotalTimeRemaining,
            DurationFormatter.formatSeconds(
                seconds = remainingSeconds,
                hoursSeparator = context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
                minutesSeparator = context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator)
            )
        )
        tocHeaderRemaining.contentDescription = DurationFormatter.accessibilityTotalTimeRemaining(context.resources, remainingSeconds)
    }
}
