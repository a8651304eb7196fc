/*
 * Drives one issue cell in a grid. It looks up the title, cover image, progress overlay, spinner,
 * percentage text, selection overlay and info area once, then switches their visibility between an
 * idle state, an indeterminate spinner and a download overlay. Assigning a different issueId
 * returns the cell to the idle state, so a recycled cell drops progress left over from its
 * previous issue.
 */
package fi.selbenix.maggio.library.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fi.kaleva.android.R
import java.util.Locale
import java.util.UUID

/**
 * ViewHolder for the issue item in a grid view.
 */
class IssueViewHolder @JvmOverloads constructor(
    issueView: View,
    hideInfoArea: Boolean = false
) : RecyclerView.ViewHolder(issueView) {
    var issueId: UUID? = null
        set(value) {
            // Only a change to a different non-null id resets the views; assigning null or the
            // same id keeps the current progress display.
            if (value != null && value != field) {
                reset()
            }

            field = value
        }
    /**
     * These !! lookups throw at construction if the layout lacks any of the ids; the selection
     * overlay and info area below may be absent.
     */
    private val titleView: TextView = issueView.findViewById<TextView>(R.id.m_name)!!
    private val imageView: ImageView = issueView.findViewById<ImageView>(R.id.m_image)!!
    private val loadingProgressView: FrameLayout = issueView.findViewById<FrameLayout>(R.id.m_issue_loading_progress)!!
    private val progressBar: ProgressBar = issueView.findViewById<ProgressBar>(R.id.m_progress)!!
    private val progressTitle: TextView = issueView.findViewById<TextView>(R.id.m_progress_text)!!
    private val selectedOverlay: View? = issueView.findViewById(R.id.m_selected_issue_overlay)
    private val infoArea: View? = issueView.findViewById(R.id.m_info_area)

    init {
        if (hideInfoArea) infoArea?.visibility = View.GONE
    }

    /**
     * In the idle state the title shows, the overlay and percentage are hidden, and the spinner is
     * INVISIBLE so it keeps its space; selection is cleared.
     */
    private fun reset() {
        loadingProgressView.visibility = View.GONE
        titleView.visibility = View.VISIBLE
        progressTitle.visibility = View.GONE
        progressBar.visibility = View.INVISIBLE
        setSelected(false)
    }

    fun done() {
        reset()
    }

    fun getImageView(): ImageView {
        return imageView
    }

    fun setSelected(value: Boolean) {
        this.selectedOverlay ?: return

        this.selectedOverlay.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    private fun showIndeterminateProgressBar() {
        loadingProgressView.visibility = View.GONE
        titleView.visibility = View.INVISIBLE

        progressBar.visibility = View.VISIBLE
        progressBar.isIndeterminate = true
        progressTitle.visibility = View.GONE
    }

    private fun updateDownloadProgress(progress: Int, title: String?) {
        loadingProgressView.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE

        progressBar.visibility = View.INVISIBLE
        progressTitle.visibility = View.VISIBLE

        updateProgressView(progress, title)
    }

    private fun updateProgressView(progress: Int, title: String?) {
        // Negative progress leaves the overlay size and text as they were.
        if (progress < 0) return

        val layoutParams = loadingProgressView.layoutParams
        // The overlay covers the part of the cover not yet downloaded: at 25 percent of a 400 px
        // wide image, 400 - 100 leaves 300 px.
        val newWidth: Int = imageView.width - (progress / 100f * imageView.width).toInt()

        // An unchanged width also skips the text update, so the percentage text only changes when
        // the width does.
        if (newWidth == layoutParams.width) return

        layoutParams.width = newWidth
        layoutParams.height = imageView.height
        loadingProgressView.layoutParams = layoutParams
        progressTitle.text = String.format(Locale.US, "%d%% %s", progress, title)
    }

    fun start() {
        showIndeterminateProgressBar()
    }

    fun updateDownloadingProgress(progress: Int, title: String?) {
        updateDownloadProgress(progress, title)
    }

    fun waiting() {
        showIndeterminateProgressBar()
    }
}
