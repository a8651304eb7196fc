/*
 * Wraps a Readium Locator and converts it to and from JSON text. Parse and serialization errors
 * become null instead of being thrown.
 */
package fi.selbenix.booklibraryui.epub3

import fi.selbenix.common.Log
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

class Epub3Locator private constructor(
    val value: Locator
) {
    companion object {
        fun from(locator: Locator) = Epub3Locator(locator)

        /**
         * Returns null when the text is not valid JSON, with the error logged. It also returns
         * null when Readium's parser yields no locator.
         */
        fun from(json: String): Epub3Locator? {
            return try {
                val jsonObject = JSONObject(json)
                val locator = Locator.fromJSON(jsonObject)

                locator?.let { Epub3Locator(it) }
            } catch (throwable: Throwable) {
                Log.warn(throwable)
                null
            }
        }
    }

    /**
     * Unlike parsing, a failure here is not logged.
     */
    val json: String?
        get() {
            return try {
                value.toJSON().toString()
            } catch (throwable: Throwable) {
                null
            }
        }

    /**
     * Fraction of the whole publication as Readium stores it, or null when the locator lacks it.
     */
    val totalProgression: Double?
        get() {
            return try {
                value.locations.totalProgression
            } catch (throwable: Throwable) {
                null
            }
        }
}

/**
 * How far into the publication the locator is, from 0 to 100; 0 when the locator does not say.
 */
internal fun Locator.getTotalProgressionPercent(): Double = (locations.totalProgression ?: 0.0) * 100.0
