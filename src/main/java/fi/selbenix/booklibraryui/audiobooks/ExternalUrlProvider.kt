package fi.selbenix.booklibraryui.audiobooks

import java.net.URL

/**
 * Gives the DRM license server URL, or null while the library config has none.
 */
interface ExternalUrlProvider {
    val licenseUrl: URL?
}
