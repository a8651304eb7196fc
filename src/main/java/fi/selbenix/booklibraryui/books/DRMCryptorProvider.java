package fi.selbenix.booklibraryui.books;

import java.net.URL;

/**
 * Gives the processor provider for the files extracted from the archive at a URL; the key is tied
 * to that URL (DRM).
 */
interface DRMCryptorProvider {
    DataProcessorProvider provider(URL url);
}
