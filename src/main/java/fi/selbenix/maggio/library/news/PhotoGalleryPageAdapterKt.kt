/*
 * Chooses the image URL for a gallery photo. When canScale is set, ScaledImageUrlProvider builds a
 * FIT-mode URL from the display resolution and density values that Helpers reports for the
 * context; otherwise the photo's own URL is used unchanged.
 */
@file:JvmName("PhotoGalleryPageAdapterKt")

package fi.selbenix.maggio.library.news

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.model.NewsPhoto

fun imageUrlForPhotoGallery(context: Context, photo: NewsPhoto) =
        if (photo.canScale)
            ScaledImageUrlProvider.scaledImageUrl(
                    photo.url,
                    Helpers.getSquaredMaxDisplayResolutionDP(context),
                    Helpers.getDisplayDpiScaleCeiled(context),
                    ScaledImageUrlProvider.ScaledImageMode.FIT
            )
        else
            photo.url
