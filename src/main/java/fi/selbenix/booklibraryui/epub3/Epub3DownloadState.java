package fi.selbenix.booklibraryui.epub3;

import androidx.annotation.NonNull;

/**
 * Describes the current state of any download for the book.
 */
public interface Epub3DownloadState {
    /**
     * The book has not been downloaded. Like Downloaded, it is a singleton with a fixed hashCode
     * that stays consistent with its type-based equals.
     */
    final class NotDownloaded implements Epub3DownloadState {
        public static final NotDownloaded INSTANCE = new NotDownloaded();

        private NotDownloaded() { /* only one NotDownloaded instance may be created */ }

        @Override
        public boolean equals(Object o) {
            return (o instanceof NotDownloaded);
        }
        
        @Override
        public int hashCode() {
            return -908276512;
        }
        
        @NonNull
        @Override
        public String toString() {
            return "NotDownloaded";
        }
    }

    /**
     * The book has been downloaded.
     */
    final class Downloaded implements Epub3DownloadState {
        public static final Downloaded INSTANCE = new Downloaded();

        private Downloaded() { /* only one Downloaded instance may be created */ }

        @Override
        public boolean equals(Object o) {
            return (o instanceof Downloaded);
        }

        @Override
        public int hashCode() {
            return 1284059745;
        }

        @NonNull
        @Override
        public String toString() {
            return "Downloaded";
        }
    }

    /**
     * The book is being downloaded at the moment.
     * 
     * @param session the download session
     */
    final class Downloading implements Epub3DownloadState {
        /**
         * Downloading keeps Object's equals, so two states compare equal only when they are the
         * same instance, even for one session.
         */
        private final Epub3DownloadSession session;

        public Downloading(Epub3DownloadSession session) { this.session = session; }

        /** @return the download session */
        public final Epub3DownloadSession getSession() { return this.session; }
    }
}
