/*
 * Stores locator JSON as a string and parses it into an Epub3Locator on first access.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.epub3.Epub3Locator

data class Epub3Position(val data: String) {
    companion object {
        /**
         * Yields null when the locator has no JSON.
         */
        fun fromLocator(locator: Epub3Locator) = locator.json?.let { Epub3Position(it) }
    }

    /**
     * This cache is declared in the class body, so data-class equals, hashCode and copy ignore it.
     */
    private var _locator: Epub3Locator? = null

    val locator: Epub3Locator?
        get() {
            val cachedResult = _locator
            return if (cachedResult != null) {
                cachedResult
            } else {
                // A null parse result is not cached, so that data is parsed again on every access.
                val result = Epub3Locator.from(data)
                _locator = result
                result
            }
        }
}
