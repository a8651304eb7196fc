/*
 * Computes one download percentage across the audiobook, EPUB, edition and EPUB3 parts of a title
 * and animates the detail header's secondary progress bar toward it. Each call looks up the
 * library entries for the metadata, sums expected and downloaded bytes for every part that has a
 * loading state, and stores each part's expected size in fields. When a part's loading state later
 * disappears, its stored size is counted as fully downloaded, so finished parts keep the bar from
 * dropping back. The fields persist between calls, so one tracker instance carries this memory for
 * whichever screen calls it.
 */
package fi.selbenix.booklibraryui.fragments.details;

import android.animation.ObjectAnimator;
import android.widget.ProgressBar;

import fi.selbenix.booklibraryui.BooksEdition;
import fi.selbenix.booklibraryui.audiobooks.Audiobook;
import fi.selbenix.booklibraryui.books.Book;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding;
import fi.selbenix.booklibraryui.download.Epub3LoadingState;
import fi.selbenix.booklibraryui.library.BookLibraryEntry;
import fi.selbenix.booklibraryui.library.CombinedMetadataBookLibraryEntryHelpersKt;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.common.Guid;

import java.util.Map;

public final class DownloadProgressTracker {
    /**
     * Expected sizes from the last seen loading states; null until a part is seen downloading, and
     * reset once no part has a state.
     */
    private Long totalAudiobookByteLength;
    private BooksEdition.LoadingState totalEditionProgress;
    private Long totalEpub3ByteLength;
    private Long totalEpubByteLength;

    /**
     * Meant to be called again whenever the entry map changes, since each call both reads and
     * updates the stored sizes.
     */
    public final void updateDownloadProgress(BooklibraryuiDetailCoverHeaderBinding binding, Metadata metadata, Map<Guid, BookLibraryEntry> map) {
        long totalExpectedBytes;
        long totalDownloadedBytes;
        long divisor;
        BookLibraryEntry audioLibraryEntry = CombinedMetadataBookLibraryEntryHelpersKt.audioLibraryEntry(metadata, map);
        Epub3LoadingState epub3LoadingState = null;
        Audiobook.LoadingState audiobookLoadingState = audioLibraryEntry != null ? audioLibraryEntry.getAudiobookLoadingState() : null;
        BookLibraryEntry epubLibraryEntry = CombinedMetadataBookLibraryEntryHelpersKt.epubLibraryEntry(metadata, map);
        Book.LoadingState epubLoadingState = epubLibraryEntry != null ? epubLibraryEntry.getEpubLoadingState() : null;
        BookLibraryEntry editionLibraryEntry = CombinedMetadataBookLibraryEntryHelpersKt.editionLibraryEntry(metadata, map);
        BooksEdition.LoadingState editionLoadingState = editionLibraryEntry != null ? editionLibraryEntry.getEditionLoadingState() : null;
        BookLibraryEntry epub3LibraryEntry = CombinedMetadataBookLibraryEntryHelpersKt.epub3LibraryEntry(metadata, map);
        if (epub3LibraryEntry != null) {
            epub3LoadingState = epub3LibraryEntry.getEpub3LoadingState();
        }
        // With no download in progress, forget the remembered sizes.
        if (audiobookLoadingState == null && epubLoadingState == null && editionLoadingState == null && epub3LoadingState == null) {
            this.totalAudiobookByteLength = null;
            this.totalEpubByteLength = null;
            this.totalEditionProgress = null;
            this.totalEpub3ByteLength = null;
        }
        if (audiobookLoadingState != null) {
            // The audiobook starts the totals, so both sums are assigned here rather than added
            // to.
            totalExpectedBytes = audiobookLoadingState.getTotalExpectedByteLength() + 0;
            totalDownloadedBytes = audiobookLoadingState.getTotalBytesDownloaded() + 0;
            this.totalAudiobookByteLength = Long.valueOf(audiobookLoadingState.getTotalExpectedByteLength());
        } else {
            // An audiobook without a loading state adds its remembered size as both expected and
            // downloaded bytes.
            Long lastAudiobookByteLength = this.totalAudiobookByteLength;
            if (lastAudiobookByteLength != null) {
                totalDownloadedBytes = 0 + lastAudiobookByteLength.longValue();
                totalExpectedBytes = 0 + lastAudiobookByteLength.longValue();
            } else {
                totalExpectedBytes = 0 + 0;
                totalDownloadedBytes = 0 + 0;
            }
        }
        if (epubLoadingState != null) {
            totalExpectedBytes += epubLoadingState.getExpectedByteLength();
            totalDownloadedBytes += epubLoadingState.getBytesDownloaded();
            this.totalEpubByteLength = Long.valueOf(epubLoadingState.getExpectedByteLength());
        } else {
            Long lastEpubByteLength = this.totalEpubByteLength;
            totalExpectedBytes += lastEpubByteLength != null ? lastEpubByteLength.longValue() : 0;
            totalDownloadedBytes += lastEpubByteLength != null ? lastEpubByteLength.longValue() : 0;
        }
        if (editionLoadingState != null) {
            // An edition with a zero or negative expected total adds nothing now, yet is still
            // stored below.
            if (editionLoadingState.getExpectedTotalBytes() > 0) {
                totalExpectedBytes += editionLoadingState.getExpectedTotalBytes();
                totalDownloadedBytes += editionLoadingState.getDownloadedBytes();
            }
            this.totalEditionProgress = editionLoadingState;
        } else {
            BooksEdition.LoadingState lastEditionProgress = this.totalEditionProgress;
            // A stored edition contributes its expected total as both expected and downloaded
            // bytes, like the other parts.
            totalExpectedBytes += lastEditionProgress != null ? lastEditionProgress.getExpectedTotalBytes() : 0L;
            totalDownloadedBytes += lastEditionProgress != null ? lastEditionProgress.getExpectedTotalBytes() : 0L;
        }
        if (epub3LoadingState != null) {
            totalExpectedBytes += epub3LoadingState.getTotalExpectedByteLength();
            totalDownloadedBytes += epub3LoadingState.getTotalBytesDownloaded();
            this.totalEpub3ByteLength = Long.valueOf(epub3LoadingState.getTotalExpectedByteLength());
        } else {
            Long lastEpub3ByteLength = this.totalEpub3ByteLength;
            totalExpectedBytes += lastEpub3ByteLength != null ? lastEpub3ByteLength.longValue() : 0;
            totalDownloadedBytes += lastEpub3ByteLength != null ? lastEpub3ByteLength.longValue() : 0;
        }
        // With nothing expected, dividing by 1 avoids a division by zero; zero downloaded bytes
        // then give 0 percent.
        if (totalExpectedBytes == 0) {
            divisor = 1;
        } else {
            divisor = totalExpectedBytes;
        }
        // Truncated to a whole percent: an audiobook at 250 of 1000 bytes plus a stored EPUB of
        // 500 gives 750 of 1500, so 50; 1 of 3 gives 33.
        int progress = (int) ((totalDownloadedBytes / ((double) divisor)) * 100.0);
        ProgressBar booklibraryuiDetailSecondaryProgress = binding.booklibraryuiDetailSecondaryProgress;
        // Animating only on change avoids restarting on every call; auto-cancel stops any running
        // progress animator on the same bar before this one starts.
        if (booklibraryuiDetailSecondaryProgress.getProgress() != progress) {
            ObjectAnimator animator = ObjectAnimator.ofInt(booklibraryuiDetailSecondaryProgress, "progress", progress);
            animator.setAutoCancel(true);
            animator.setDuration(200L);
            animator.start();
        }
    }
}
