package fi.selbenix.booklibraryui.epub3;

import org.readium.r2.shared.publication.Publication;

public final class Epub3LibraryKt {
    private static final String KEY_METADATA = "epub3_drm_keys";

    private static final String KEY_BOOK_SETTINGS = "epub3_book_settings";

    /**
     * Readium is optional at runtime: resolving Publication throws NoClassDefFoundError when the
     * library is absent, which yields false.
     */
    static final boolean isEpub3LibraryAvailable() {
        try {
            Publication.class.getClasses();
            return true;
        } catch(NoClassDefFoundError noClassDefFoundError) {
            // Touching any Readium class shows whether the library is present at runtime
            return false;
        }
    }
}
