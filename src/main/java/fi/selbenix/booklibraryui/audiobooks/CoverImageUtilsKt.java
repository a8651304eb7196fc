package fi.selbenix.booklibraryui.audiobooks;

import android.graphics.BitmapFactory;

import fi.selbenix.booklibraryui.sharedaudio.PlayingNotificationData;
import fi.selbenix.common.IntSize;
import fi.selbenix.common.rx.UiScheduler;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.schedulers.Schedulers;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CoverImageUtilsKt {
    /**
     * The fetched file is sized on the io scheduler and the result is delivered on the UI
     * scheduler. A file whose size cannot be read fails the Single.
     */
    private static final Single<CoverImageFile> coverImageFileWithSize(CoverImageStore coverImageStore, URL coverImageURL) {
        Single<File> observeOn = coverImageStore.fetchCoverImage(coverImageURL).observeOn(Schedulers.io());
        Single<CoverImageFile> observeOn2 = observeOn.map(imageFile -> coverImageFileFromFile(coverImageURL, imageFile)).observeOn(UiScheduler.INSTANCE.getScheduler());
        return observeOn2;
    }

    private static final CoverImageFile coverImageFileFromFile(URL url, File imageFile) {
        IntSize size = imageSize(imageFile);
        if (size != null) {
            return new CoverImageFile(url, imageFile, size);
        }
        throw new IllegalStateException("Invalid image size");
    }

    /**
     * Uses url first and coverImageUrlFallback second. Fails at once when both are null.
     */
    public static final Single<CoverImageFile> imageFile(CoverImageStore coverImageStore, URL url, URL coverImageUrlFallback) {
        if (url != null) {
            // On failure, retry with the fallback URL.
            return coverImageFileWithSize(coverImageStore, url).onErrorResumeNext(error -> fallbackImageFile(coverImageUrlFallback, coverImageStore, error));
        }
        if (coverImageUrlFallback != null) {
            return coverImageFileWithSize(coverImageStore, coverImageUrlFallback);
        }
        return Single.error(new Exception("No cover image URL available"));
    }

    /**
     * When the first fetch failed and there is no fallback, a new error is returned and the
     * original error is not passed on.
     */
    private static final Single<CoverImageFile> fallbackImageFile(URL url, CoverImageStore coverImageStore, Throwable error) {
        if (url != null) {
            return coverImageFileWithSize(coverImageStore, url);
        }
        return Single.error(new Exception("Could not get fallback image"));
    }

    public static final Single<CoverImageFile> imageFileFromNotificationData(CoverImageStore coverImageStore, PlayingNotificationData notificationData) {
        Single<CoverImageFile> imageFile = imageFile(coverImageStore, notificationData.getCoverUrl(), notificationData.getFallbackCoverUrl());
        return imageFile;
    }

    /**
     * inJustDecodeBounds reads only the dimensions without allocating pixels. An undecodable file
     * leaves width or height below 1, so null is returned.
     */
    private static final IntSize imageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width < 1 || height < 1) {
            return null;
        }
        return new IntSize(width, height);
    }

    /**
     * Deletes every stored cover file that no album or track cover URL in metadata maps to. Does
     * nothing when the store lists no files (null).
     */
    public static final void removeUnusedCovers(CoverImageStore coverImageStore, TrackLibraryMetadata metadata) {
        File[] coverImageFiles = coverImageStore.allCoverImageFiles();
        if (coverImageFiles != null) {
            Set coverImageUrls = new LinkedHashSet();
            Iterator<Album> albumIterator = metadata.getAlbums().values().iterator();
            while (albumIterator.hasNext()) {
                URL coverImageUrl = albumIterator.next().getCoverImageUrl();
                if (coverImageUrl != null) {
                    coverImageUrls.add(coverImageUrl);
                }
            }
            Iterator<Track> trackIterator = metadata.getTracks().values().iterator();
            while (trackIterator.hasNext()) {
                URL trackCoverImageUrl = trackIterator.next().getCoverImageUrl();
                if (trackCoverImageUrl != null) {
                    coverImageUrls.add(trackCoverImageUrl);
                }
            }
            Set coverImages = new LinkedHashSet();
            Iterator urlIterator = coverImageUrls.iterator();
            while (urlIterator.hasNext()) {
                coverImages.add(coverImageStore.coverImageFile((URL) urlIterator.next()));
            }
            // Matching uses File equality, that is the path, so coverImageFile must build the same
            // path as the stored file. If metadata has no cover URLs, every listed file is
            // deleted.
            for (File file : coverImageFiles) {
                if (!coverImages.contains(file)) {
                    file.delete();
                }
            }
        }
    }
}
