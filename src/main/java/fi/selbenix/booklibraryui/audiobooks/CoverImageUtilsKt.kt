/*
 * Turns cover image URLs into CoverImageFile values that carry the image's pixel size, trying a
 * fallback URL when the main one is absent or fails, and deletes stored covers that the track
 * library metadata no longer references. Every fetch goes through coverImageFileWithSize, which
 * reads the dimensions on the io scheduler and then delivers on the UI scheduler.
 */
@file:JvmName("CoverImageUtilsKt")

package fi.selbenix.booklibraryui.audiobooks

import android.graphics.BitmapFactory

import fi.selbenix.booklibraryui.sharedaudio.PlayingNotificationData
import fi.selbenix.common.IntSize
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers

import java.io.File
import java.net.URL

/**
 * Reading the image bounds touches the disk, so it runs on io. Only the result comes back on the
 * UI thread.
 */
private fun CoverImageStore.coverImageFileWithSize(coverImageURL: URL): Single<CoverImageFile> =
    fetchCoverImage(coverImageURL)
        .observeOn(Schedulers.io())
        .map { imageFile -> coverImageFileFromFile(coverImageURL, imageFile) }
        .observeOn(UiScheduler.INSTANCE.scheduler)

private fun coverImageFileFromFile(url: URL, imageFile: File): CoverImageFile {
    // An image whose size can't be read fails the fetch instead of producing a zero-sized cover.
    val size = imageSize(imageFile) ?: throw IllegalStateException("Invalid image size")
    return CoverImageFile(url, imageFile, size)
}

/**
 * If url is set, its failure leads to the fallback. If url is null, the fallback is fetched
 * directly. If both are null, the result is an error without any fetch.
 */
fun CoverImageStore.imageFile(url: URL?, coverImageUrlFallback: URL?): Single<CoverImageFile> {
    if (url != null) {
        // On failure, retry with the fallback URL.
        return coverImageFileWithSize(url).onErrorResumeNext { error: Throwable ->
            fallbackImageFile(coverImageUrlFallback, this, error)
        }
    }
    if (coverImageUrlFallback != null) {
        return coverImageFileWithSize(coverImageUrlFallback)
    }
    return Single.error(Exception("No cover image URL available"))
}

@Suppress("UNUSED_PARAMETER")
private fun fallbackImageFile(url: URL?, coverImageStore: CoverImageStore, error: Throwable): Single<CoverImageFile> {
    // The original error is dropped. A failure here surfaces the fallback's own error.
    if (url != null) {
        return coverImageStore.coverImageFileWithSize(url)
    }
    return Single.error(Exception("Could not get fallback image"))
}

fun imageFileFromNotificationData(coverImageStore: CoverImageStore, notificationData: PlayingNotificationData): Single<CoverImageFile> =
    coverImageStore.imageFile(notificationData.coverUrl, notificationData.fallbackCoverUrl)

private fun imageSize(file: File): IntSize? {
    val options = BitmapFactory.Options()
    // Only the header is decoded, so no pixel memory is allocated. A file that can't be decoded
    // leaves the width or height below 1.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(file.absolutePath, options)
    val width = options.outWidth
    val height = options.outHeight
    if (width < 1 || height < 1) {
        return null
    }
    return IntSize(width, height)
}

/**
 * If the store lists no files (null), nothing is deleted.
 */
fun removeUnusedCovers(coverImageStore: CoverImageStore, metadata: TrackLibraryMetadata) {
    val coverImageFiles = coverImageStore.allCoverImageFiles() ?: return
    val coverImageUrls = LinkedHashSet<URL>()
    metadata.albums.values.mapNotNullTo(coverImageUrls) { it.coverImageUrl }
    metadata.tracks.values.mapNotNullTo(coverImageUrls) { it.coverImageUrl }
    // Each referenced URL is mapped to its expected store file. For example, with stored a and b
    // and only a referenced, b is deleted.
    val coverImages = coverImageUrls.mapTo(LinkedHashSet()) { coverImageStore.coverImageFile(it) }
    for (file in coverImageFiles) {
        if (file !in coverImages) {
            file.delete()
        }
    }
}
