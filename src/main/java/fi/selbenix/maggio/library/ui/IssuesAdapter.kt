/*
 * Feeds catalog entries to a RecyclerView grid, with an optional single latest-issue container in
 * the first slot and an optional footer view after the entries. View types are plain numbers: 0
 * for the latest-issue container, 1 for an inflated grid cell and 2 for the footer.
 * getItemViewType picks them, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * fills only types 0 and 1. setIssues and setFooter replace their value and trigger a full rebind.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.kaleva.android.R
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.maggio.library.ui.view.LatestIssueViewContainer

/**
 * Adapter that provides [CatalogEntry]s mapping them to views used to present an issues in a grid view.
 */
class IssuesAdapter @JvmOverloads constructor(
    private val context: Context,
    private val latestIssueViewContainer: LatestIssueViewContainer?,
    private val hideInfoArea: Boolean = false,
    private val onClickListener: (view: View, issue: CatalogEntry) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var issues: List<CatalogEntry>? = null
    private var footerView: View? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The footer adds one slot after all entries; a null issue list counts as zero.
     */
    override fun getItemCount(): Int {
        return (if (footerView != null) 1 else 0) +
                (issues?.size ?: 0)
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The footer test runs first, so with no entries and a footer, position 0 is the
            // footer even when a latest-issue container exists.
            footerView != null && position == itemCount - 1 -> 2
            isLatestIssueView(position) -> 0
            else -> 1
        }
    }

    fun isLatestIssueView(position: Int): Boolean {
        return latestIssueViewContainer != null && position == 0
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) == 2) {
            return
        }

        // Footer holders are plain ViewHolder instances, so only IssueViewHolder reaches the
        // binding below.
        if (viewHolder !is IssueViewHolder) {
            return
        }

        // Positions before the footer index fall within the list; with a null list nothing is
        // bound.
        issues?.get(position)?.let { issue ->

            if (isLatestIssueView(position)) {
                val latestIssueViewContainer =
                    viewHolder.itemView as LatestIssueViewContainer
                latestIssueViewContainer.getLatestIssueView().setIssue(issue)
                viewHolder.issueId = issue.uuid
            } else {

                val imageView = viewHolder.getImageView()
                // An entry without a cover size passes 0 by 0 to the size calculation.
                val maximumImageSize = ImageLoading.maximumSizeForCoverThumbnail(
                    imageView.context, issue.coverImageSize ?: IntSize(0, 0)
                )

                issue.coverImageUrl?.let { coverUrl ->
                    val thumbUrl = ScaledImageUrlProvider.scaledImageUrl(
                        coverUrl,
                        size = maximumImageSize,
                        scale = 1,
                        mode = ScaledImageUrlProvider.ScaledImageMode.STRETCH
                    )

                    ImageLoading.loadImageWithPlaceholders(imageView.resources, thumbUrl, maximumImageSize, imageView)
                }

                viewHolder.setTitle(issue.name)
                viewHolder.issueId = issue.uuid
                viewHolder.itemView.setOnClickListener {
                    onClickListener(viewHolder.itemView, issue)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 2) {
            return ViewHolder(footerView ?: throw IllegalStateException("footer view is null"))
        }

        val view: View =
            if (viewType == 0) {
                // One container instance is reused, so it is detached from any earlier parent
                // first; a view can have only one parent.
                val container = latestIssueViewContainer as View
                val containerParent = container.parent as ViewGroup?
                containerParent?.removeView(container)
                container
            } else {
                inflater.inflate(R.layout.m_recycler_grid_item_issue, parent, false)
            }
        // Both cell types use IssueViewHolder, so the container's layout needs the ids that holder
        // requires.
        return IssueViewHolder(view, hideInfoArea)
    }

    fun setFooter(footerView: View?) {
        this.footerView = footerView
        notifyDataSetChanged()
    }

    fun setIssues(issues: List<CatalogEntry>?) {
        this.issues = issues
        notifyDataSetChanged()
    }
}
