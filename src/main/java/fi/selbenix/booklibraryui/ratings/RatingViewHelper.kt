/*
 * Fills a book's rating row. The container is hidden when the wrapper holds no provider or the
 * provider returns nothing for this metadata. Otherwise the row shows the user's own rating in the
 * rated color with the rated star. Failing that, it shows the formatted mean of the summary in the
 * not-rated color with the not-rated star. Type picks between the list-item and composition star
 * drawables through a private extension.
 */
package fi.selbenix.booklibraryui.ratings

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.library.rating
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.utils.getDrawableCompat

object RatingViewHelper {
    /**
     * Chooses which of the two star drawable sets the row uses.
     */
    enum class Type {
        COMPOSITION,
        LIST_ITEM,
    }

    fun setImagesAndResourcesIfNeeded(
        ratingsProviderWrapper: ProviderSingleOptionalWrapper<RatingsProvider>,
        metadata: Metadata,
        type: Type,
        ratingContainer: View,
        ratingTextView: TextView,
        ratingStarImageView: ImageView
    ) {
        // Null both when the wrapper is empty and when rating(metadata) returns null; either case
        // hides the container below.
        val ratingsProvider = ratingsProviderWrapper.get()?.rating(metadata)
        if (ratingsProvider != null) {
            val colorProvider = Provider.colorProvider
            val resources = ratingContainer.resources

            // The container becomes visible even when neither a user rating nor a summary exists,
            // and then the text and star keep their previous contents.
            ratingContainer.visibility = View.VISIBLE
            val userRating = ratingsProvider.userRating
            // The user's own rating takes precedence, so the summary is read only when the user
            // has not rated.
            if (userRating != null) {
                ratingTextView.text = userRating.toString()
                ratingTextView.setTextColor(colorProvider.bookListItemRatingRatedColor)
                ratingStarImageView.setImageDrawable(type.drawable(resources, true))
            } else {
                val summary = ratingsProvider.summary
                if (summary != null) {
                    ratingTextView.text = summary.formattedMean
                    ratingTextView.setTextColor(colorProvider.bookListItemRatingNotRatedColor)
                    ratingStarImageView.setImageDrawable(type.drawable(resources, false))
                }
            }
        } else {
            ratingContainer.visibility = View.GONE
        }
    }

    /**
     * Maps the type and the rated flag to one of four drawables; for example, LIST_ITEM with
     * isRated false gives the list item's not-rated star.
     */
    private fun Type.drawable(resources: Resources, isRated: Boolean): Drawable? {
        return when (this) {
            Type.LIST_ITEM -> {
                val drawableRes = if (isRated)
                    R.drawable.booklibraryui_book_list_item_rating_star_rated
                else
                    R.drawable.booklibraryui_book_list_item_rating_star_not_rated

                getDrawableCompat(resources, drawableRes)
            }
            Type.COMPOSITION -> {
                val drawableRes = if (isRated)
                    R.drawable.booklibraryui_composition_item_rating_star_rated
                else
                    R.drawable.booklibraryui_composition_item_rating_star_not_rated

                getDrawableCompat(resources, drawableRes)
            }
        }
    }
}
