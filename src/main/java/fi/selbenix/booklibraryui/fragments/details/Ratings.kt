/*
 * Updates the cover header's secondary rate button and its review summary. updateRateButton shows
 * or hides the button and attaches the given click listener. When shown, the button is in a
 * selected state labelled with the user's rating or in an unselected state with an icon.
 * updateReviewCount hides the review container when there is no summary. Otherwise it shows a
 * plural count and rebuilds five star images from the clamped mean rating.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.ratings.Rating
import fi.selbenix.booklibraryui.ratings.RatingsSummary
import fi.selbenix.common.utils.getDrawableCompat

internal fun updateRateButton(
    booklibraryuiDetailCoverHeaderBinding: BooklibraryuiDetailCoverHeaderBinding,
    enabled: Boolean,
    rating: Rating?,
    onClick: View.OnClickListener,
) {

    val secondaryRateButton = booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailSecondaryRateButton
    // When disabled, the button is only hidden; its labels, selection state and listener keep
    // whatever an earlier call set.
    if (enabled) {
        secondaryRateButton.isVisible = true

        val resources = booklibraryuiDetailCoverHeaderBinding.root.resources
        // The let branch runs only when a user rating exists and returns the selected label. A
        // null rating or null userRating falls through to run, which returns the unselected label.
        // Each branch also sets isSelected and swaps the visibility of the icon and the content
        // label.
        val text: String = (rating)?.userRating?.let { userRating ->
            secondaryRateButton.isSelected = true
            booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailSecondaryRateButtonIcon.isVisible = false
            booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailSecondaryRateButtonContentLabel.isVisible = true
            booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailSecondaryRateButtonContentLabel.text = resources.getString(R.string.booklibraryui_detail_secondary_rate_button_rating, userRating)

            resources.getString(R.string.booklibraryui_detail_secondary_rate_selected)
        }
            ?: run {
                secondaryRateButton.isSelected = false
                booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailSecondaryRateButtonIcon.isVisible = true
                booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailSecondaryRateButtonContentLabel.isVisible = false

                resources.getString(R.string.booklibraryui_detail_secondary_rate_unselected)
            }
        booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailSecondaryRateButtonLabel.text = text

        // setOnClickListener replaces any listener attached by a previous call.
        booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailSecondaryRateButton.setOnClickListener(onClick)
    } else {
        secondaryRateButton.isVisible = false
    }
}

internal fun updateReviewCount(
    booklibraryuiDetailCoverHeaderBinding: BooklibraryuiDetailCoverHeaderBinding,
    ratingsSummary: RatingsSummary?,
) {
    if (ratingsSummary == null) {
        booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailReviewCountContainer.isVisible = false
    } else {
        val context = booklibraryuiDetailCoverHeaderBinding.root.context
        val resources = booklibraryuiDetailCoverHeaderBinding.root.resources
        booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailReviewCountContainer.isVisible = true
        val reviewCount = ratingsSummary.count
        // The count is passed both as the quantity that picks the plural form and as the format
        // argument.
        booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailReviewCount.text = resources.getQuantityString(R.plurals.booklibraryui_detail_review_count, reviewCount, reviewCount)
        // Removing the old stars first keeps repeated calls from stacking more than five images.
        booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailReviewCountStars.removeAllViews()

        // Clamping to 0..5 keeps the per-star remainders below within the range the thresholds
        // expect.
        val averagedRate = ratingsSummary.mean.coerceAtLeast(0.0).coerceAtMost(5.0)
        val starIcons = (0..4).map { starIndex ->
            val rateAtIndex = averagedRate - starIndex
            // Each star compares the mean minus its index against the thresholds: below 0.1 is
            // empty, below 0.9 is half, and anything else is full. For a mean of 3.5, indexes 0 to
            // 2 give 3.5, 2.5 and 1.5 (full), index 3 gives 0.5 (half) and index 4 gives -0.5
            // (empty). For a mean of 3.95, index 3 gives 0.95, so four stars are full.
            when {
                rateAtIndex < 0.1 -> {
                    getDrawableCompat(resources, R.drawable.booklibraryui_detail_review_star_empty)
                }
                rateAtIndex < 0.9 -> {
                    getDrawableCompat(resources, R.drawable.booklibraryui_detail_review_star_half)
                }
                else -> {
                    getDrawableCompat(resources, R.drawable.booklibraryui_detail_review_star_full)
                }
            }
        }

        starIcons.forEach { starIcon ->
            ImageView(context).also {
                it.setImageDrawable(starIcon)

                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // The same margin on both sides puts twice that dimension between neighbouring
                    // stars; getDimension returns pixels, and toInt truncates them.
                    leftMargin = resources.getDimension(R.dimen.booklibraryui_review_star_side_margin).toInt()
                    rightMargin = resources.getDimension(R.dimen.booklibraryui_review_star_side_margin).toInt()
                }
                it.layoutParams = layoutParams
                booklibraryuiDetailCoverHeaderBinding.booklibraryuiDetailReviewCountStars.addView(it)
            }
        }
    }
}
