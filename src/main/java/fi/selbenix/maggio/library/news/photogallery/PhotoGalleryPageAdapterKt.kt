/*
 * Chooses the URL the gallery loads for a photo, scaled when the photo allows it.
 */
@file:JvmName("PhotoGalleryPageAdapterKt")

package fi.selbenix.maggio.library.news.photogallery

import android.content.Context

import fi.selbenix.common.Helpers
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.model.NewsPhoto

/**
 * For scalable photos, asks for a FIT-mode version using the size from
 * getSquaredMaxDisplayResolutionDP and the ceiled display DPI scale. Other photos use their URL
 * unchanged.
 */
public fun imageUrlForPhotoGallery(context: Context, photo: NewsPhoto): String {
    return if (photo.canScale) {
        ScaledImageUrlProvider.scaledImageUrl(
            url = photo.url,
            size = Helpers.getSquaredMaxDisplayResolutionDP(context),
            scale = Helpers.getDisplayDpiScaleCeiled(context),
            mode = ScaledImageUrlProvider.ScaledImageMode.FIT,
        )
    } else {
        photo.url
    }
}
