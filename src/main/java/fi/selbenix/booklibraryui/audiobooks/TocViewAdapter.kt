/*
 * Binds an audiobook's table-of-contents entries into list rows. Each row gets colours and an icon
 * by its type, and the selected entry that is currently reporting playback also gets a progress
 * bar. Owners push data in through setViewItems and updateProgress. Both store state and call
 * notifyDataSetChanged, so the list rebinds each visible row through getView. Rows reuse a
 * TocEntryViewHolder kept in the view's tag. One shared ValueAnimator moves the progress bar
 * between playback updates, and it is cancelled and rebuilt whenever the selected row is bound
 * with live progress.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.animation.ValueAnimator
import android.graphics.Color
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.BaseAdapter
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.TocEntryViewModel.Type
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.AudiobooksTocEntryBinding

internal class TocViewAdapter(
        private val layoutInflater: LayoutInflater
) : BaseAdapter() {

    private val colorProvider = ColorProvider
    /**
     * The colour properties are getters that read ColorProvider on every bind instead of caching,
     * so a rebind after a colour change picks up the new values.
     */
    private val colorSelected: Int
        get() = colorProvider.playerTocEntrySelectedColor

    private val colorUnselected: Int
        get() = colorProvider.playerTocEntryUnselectedColor

    private val colorNotPlayable: Int
        get() = colorProvider.playerTocEntryNotPlayableColor

    /**
     * There is one animator for the whole adapter, because only the selected row shows progress.
     * Starting a new one always cancels the previous one first.
     */
    private var progressAnimator: ValueAnimator? = null

    /**
     * Null means there is no list yet, and getCount then reports zero rows.
     */
    private var viewItems: List<TocEntryViewModel>? = null
    fun setViewItems(viewItems: List<TocEntryViewModel>?) {
        this.viewItems = viewItems
        notifyDataSetChanged()
    }

    private var latestProgressState: PlaybackStateCompat? = null
    private var latestProgressEntry: TocEntry? = null

    /**
     * State and entry are kept as a pair. If either is missing, both are cleared, so the next bind
     * hides the progress bar.
     */
    fun updateProgress(newState: PlaybackStateCompat?, newEntry: TocEntry?) {
        if (newState == null || newEntry == null) {
            latestProgressState = null
            latestProgressEntry = null
        } else {
            latestProgressState = newState
            latestProgressEntry = newEntry
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return this.viewItems?.size ?: 0
    }

    /**
     * Assumes viewItems is set. The list only asks for positions below getCount, which is zero
     * while viewItems is null.
     */
    override fun getItem(position: Int): Any {
        return viewItems!![position]
    }

    /**
     * Ids are plain positions, so they change whenever the list contents change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        val itemView: View?
        val viewHolder: TocEntryViewHolder

        // New rows inflate the binding and store a holder in the tag. Recycled rows fetch that
        // holder back, so the cast relies on every row having been created in this branch.
        if (convertView == null) {
            val audiobooksTocEntryBinding = AudiobooksTocEntryBinding.inflate(layoutInflater, parent, false)
            viewHolder = TocEntryViewHolder(
                    audiobooksTocEntryBinding.root,
                    audiobooksTocEntryBinding.audiobooksTocEntryTitleLabel,
                    audiobooksTocEntryBinding.audiobooksTocEntryDurationLabel,
                    audiobooksTocEntryBinding.audiobooksTocEntryIcon,
                    audiobooksTocEntryBinding.audiobooksTocEntryProgressBar,
                    audiobooksTocEntryBinding.audiobooksTocEntryDivider,
                    audiobooksTocEntryBinding.audiobooksTocEntryProgressBarContainer
            )
            itemView = audiobooksTocEntryBinding.root
            itemView.tag = viewHolder

        } else {
            itemView = convertView
            viewHolder = convertView.tag as TocEntryViewHolder
        }


        val viewItem: TocEntryViewModel? = viewItems?.get(position)
        if (viewItem != null) {

            // Every branch sets both text colours and the background, because a recycled row may
            // still carry the styling of another type.
            when (viewItem.type) {
                TocEntryViewModel.Type.SELECTED -> {
                    viewHolder.title.setTextColor(this.colorSelected)
                    viewHolder.duration.setTextColor(this.colorSelected)
                    viewHolder.view.setBackgroundColor(colorProvider.playerTocEntrySelectedBackgroundColor)
                }

                TocEntryViewModel.Type.NOT_PLAYABLE -> {
                    viewHolder.title.setTextColor(this.colorNotPlayable)
                    viewHolder.duration.setTextColor(this.colorNotPlayable)
                    viewHolder.view.setBackgroundColor(Color.TRANSPARENT) //transparent
                }

                TocEntryViewModel.Type.UNSELECTED -> {
                    viewHolder.title.setTextColor(this.colorUnselected)
                    viewHolder.duration.setTextColor(this.colorUnselected)
                    viewHolder.view.setBackgroundColor(Color.TRANSPARENT) // transparent
                }

                TocEntryViewModel.Type.TOTAL_DURATION -> {
                    viewHolder.title.setTextColor(colorUnselected)
                    viewHolder.duration.setTextColor(colorUnselected)
                    viewHolder.view.setBackgroundColor(Color.TRANSPARENT) // transparent
                }
            }

            setIcon(viewHolder, viewItem.type)
            updateProgressBarIfNeeded(viewItem, viewHolder)

            viewHolder.title.text = viewItem.title
            viewHolder.duration.text = viewItem.duration
            viewHolder.duration.contentDescription = viewItem.accessibilityDuration
            // Visibility is set on each bind so a recycled row always shows its duration.
            viewHolder.duration.visibility = View.VISIBLE
        }

        return itemView
    }

    private fun setIcon(holder: TocEntryViewHolder, type: TocEntryViewModel.Type) {
        val resource = when (type) {
            Type.SELECTED -> R.drawable.audiobooks_player_toc_entry_ic_selected
            Type.NOT_PLAYABLE -> R.drawable.audiobooks_player_toc_entry_ic_not_playable
            Type.UNSELECTED -> R.drawable.audiobooks_player_toc_entry_ic_unselected
            // The total-duration row has no icon. GONE hides it without leaving empty space.
            Type.TOTAL_DURATION -> null
        }

        if (resource != null) {
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(resource)
        } else {
            holder.icon.visibility = View.GONE
        }
    }

    private fun updateProgressBarIfNeeded(viewItem: TocEntryViewModel, viewHolder: TocEntryViewHolder) {
        val isSelectedEntry = viewItem.type === Type.SELECTED
        // Plain equality against the stored entry decides whether the latest progress belongs to
        // this row.
        val hasProgress = viewItem.tocEntry == latestProgressEntry && latestProgressState != null

        if (isSelectedEntry && hasProgress) {
            viewHolder.progressBarContainer.visibility = View.VISIBLE
            viewHolder.divider.visibility = View.GONE

            // The maximum is scaled by 1000 to match the millisecond playback position. For
            // example, a duration of 120 gives a max of 120000.
            viewHolder.progressBar.max = (latestProgressEntry?.duration ?: 0) * 1000
            viewHolder.progressBar.progress = latestProgressState?.position?.toInt() ?: 0
            animateProgress(viewHolder, latestProgressState?.position?.toInt() ?: 0)
        } else {
            // Rows without live progress show the divider instead. This also resets recycled rows
            // that previously showed the bar.
            viewHolder.progressBarContainer.visibility = View.GONE
            viewHolder.divider.visibility = View.VISIBLE
        }
    }

    // Runs the progress bar to the end of the entry at the current playback speed while playing
    private fun animateProgress(viewHolder: TocEntryViewHolder, currentPosition: Int) {
        // Cancelling first stops an older animator from writing into a holder that may now be
        // recycled for another row.
        progressAnimator?.cancel()
        progressAnimator = null

        val speed = latestProgressState?.playbackSpeed ?: 1.0f
        // Example: max 120000, position 30000 and speed 1.5 give remaining 90000 and an animation
        // of 60000 ms. That is one minute of real time for 90 seconds of audio.
        val remaining = viewHolder.progressBar.max - currentPosition
        val playTime = remaining / speed

        // When the state is not playing, or the entry is at or past its end, no animator is
        // started and the bar keeps the static progress set by the caller.
        if (playTime > 0 && latestProgressState?.state == PlaybackStateCompat.STATE_PLAYING) {
            // A linear run from the current position to max mirrors steady playback. The next
            // updateProgress rebinds the row and restarts the run from the newly reported
            // position.
            val animator = ValueAnimator.ofInt(currentPosition, viewHolder.progressBar.max).setDuration(playTime.toLong())
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener {
                viewHolder.progressBar.progress = (it.animatedValue ?: 0) as Int
            }
            animator.start()
            progressAnimator = animator
        }
    }

    /**
     * Rows whose view model is not clickable are disabled, so the ListView ignores taps on them.
     */
    override fun isEnabled(position: Int): Boolean {
        val viewItem: TocEntryViewModel? = viewItems?.get(position)
        return viewItem != null && viewItem.isClickable
    }
}
