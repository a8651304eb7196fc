package fi.selbenix.maggio.library.n4k

import fi.selbenix.common.Log

import java.time.DateTimeException
import java.time.ZoneId

/**
 * Parses the `news4000_time_zone` value: the time zone name the news day runs on.
 *
 * Invalid input is reported through `onInvalid` (by default [Log.error]) and the device time zone
 * is used instead.
 */
object News4000TimeZoneConfig {

    const val KEY: String = "news4000_time_zone"

    sealed class ParseResult {
        data class Valid(val zone: ZoneId) : ParseResult()

        /** Key absent from the payload: nothing to apply. */
        object Absent : ParseResult()

        /** Present but not a string or not a valid time zone name; [problem] states why. */
        data class Invalid(val problem: String) : ParseResult()
    }

    fun parse(value: Any?, onInvalid: (String) -> Unit = { message -> Log.error(message) }): ParseResult {
        // A null value counts as absent, so nothing is logged; only a present but unusable value
        // reaches onInvalid.
        if (value == null) return ParseResult.Absent
        val problem = when {
            value is String -> try {
                // ZoneId.of also accepts fixed offsets such as "+02:00"; returning here skips the
                // logging below.
                return ParseResult.Valid(ZoneId.of(value))
            } catch (e: DateTimeException) {
                "\"$value\" is not a valid time zone name"
            }
            else -> "not a string: $value"
        }

        onInvalid("$KEY is $problem, using the device time zone")
        return ParseResult.Invalid(problem)
    }
}
