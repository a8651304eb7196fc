package fi.selbenix.common.appconfig

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** A new formatter on each call, since SimpleDateFormat is not thread safe. */
object DateFormatFactory {
    /** e.g. 2020-01-02T03:04:05Z, in UTC. */
    fun booksJsonDateFormat(): SimpleDateFormat = utc("yyyy-MM-dd'T'HH:mm:ss'Z'")

    /** e.g. 2020-01-02T03:04:05.678+02:00 or ...678Z. */
    fun readingListDateFormat(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)

    /** e.g. 2020-01-02T03:04:05+02:00 or ...05Z. */
    fun readingListFallbackDateFormat(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

    /** e.g. 2020-01-02T03:04:05.678Z, in UTC. */
    fun millisecondsWithZDateFormat(): SimpleDateFormat = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    private fun utc(pattern: String) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
