package fi.selbenix.maggio.library.streak

import fi.selbenix.common.Log
import org.json.JSONObject
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.time.DateTimeException
import java.time.ZoneId
import kotlin.math.floor

/**
 * The parsed values of a config's `streak_service` section.
 */
data class StreakServiceConfig(
    /** The `time_zone` of the section. */
    val zone: ZoneId,
    /** The ids of the three lists the streak lives on. */
    val lists: Lists,
    /** `streak_view_threshold`; `null` when absent or not a whole number ≥ 1. */
    val viewThreshold: Int?,
    /** `streak_share_threshold`; `null` when absent or not a whole number ≥ 1. */
    val shareThreshold: Int?,
    /** `yesterday_feed_url`, an http(s) URL with a host; required when [viewThreshold] is set. */
    val yesterdayFeedUrl: URL?,
) {
    data class Lists(
        val readArticles: String,
        val sharedArticles: String,
        val completedDays: String,
    )

    sealed class ParseResult {
        /** Not present — the streak service is off. */
        object Absent : ParseResult()
        data class Invalid(val problems: List<String>) : ParseResult()
        data class Valid(val config: StreakServiceConfig) : ParseResult()
    }

    companion object {
        const val KEY = "streak_service"

        /**
         * Strict: every problem of an invalid `streak_service` section is reported through
         * [onInvalid] and the result is [ParseResult.Invalid]; threshold problems only warn.
         */
        fun parse(
            json: Any?,
            onInvalid: (String) -> Unit = { Log.error(it) },
            onWarning: (String) -> Unit = { Log.warn(it) },
        ): ParseResult {
            // A missing section turns the service off without calling onInvalid; only a present
            // but malformed section is reported.
            if (json == null) return ParseResult.Absent
            // A non-object section is rejected before any field is read, so its report has this
            // single problem.
            if (json !is JSONObject) return invalid(listOf("$KEY is not an object"), onInvalid)
            val problems = mutableListOf<String>()
            // Every field is parsed before deciding, so one onInvalid call lists all problems at
            // once instead of stopping at the first.
            val zone = parseZone(json.opt("time_zone"), problems)
            val lists = parseLists(json.opt("lists"), problems)
            val viewThreshold = parseThreshold(json.opt("streak_view_threshold"), "streak_view_threshold", onWarning)
            val shareThreshold = parseThreshold(json.opt("streak_share_threshold"), "streak_share_threshold", onWarning)
            val yesterdayFeedUrl = parseFeedUrl(json.opt("yesterday_feed_url"))
            // Only the view threshold needs the feed URL; a share threshold alone, or a bad URL
            // with no view threshold, leaves the section valid.
            if (viewThreshold != null && yesterdayFeedUrl == null) {
                problems.add("yesterday_feed_url is missing or not a valid URL, but streak_view_threshold is set")
            }
            // zone and lists are null only after a problem was recorded; the checks also let them
            // be passed as non-null.
            return if (problems.isEmpty() && zone != null && lists != null) {
                ParseResult.Valid(
                    StreakServiceConfig(zone, lists, viewThreshold, shareThreshold, yesterdayFeedUrl),
                )
            } else {
                invalid(problems, onInvalid)
            }
        }

        private fun invalid(problems: List<String>, onInvalid: (String) -> Unit): ParseResult {
            onInvalid("$KEY is not valid, the streak service is off: ${problems.joinToString("; ")}")
            return ParseResult.Invalid(problems)
        }

        private fun parseZone(value: Any?, problems: MutableList<String>): ZoneId? {
            if (value !is String) {
                problems.add(if (value == null) "time_zone is missing" else "time_zone is not a string: $value")
                return null
            }
            return try {
                ZoneId.of(value)
            } catch (e: DateTimeException) {
                problems.add("time_zone \"$value\" is not a valid time zone name")
                null
            }
        }

        private fun parseLists(value: Any?, problems: MutableList<String>): Lists? {
            if (value !is JSONObject) {
                problems.add(if (value == null) "lists is missing" else "lists is not an object")
                return null
            }
            val readArticles = parseListId(value, problems, "read_articles")
            val sharedArticles = parseListId(value, problems, "shared_articles")
            val completedDays = parseListId(value, problems, "completed_days")
            return if (readArticles != null && sharedArticles != null && completedDays != null) {
                Lists(readArticles, sharedArticles, completedDays)
            } else {
                null
            }
        }

        /**
         * Optional threshold (`null` in, `null` out). Parsed strictly: non-numbers, fractions,
         * values < 1 and values above [Int.MAX_VALUE] don't count (warn and return `null`).
         */
        private fun parseThreshold(value: Any?, name: String, onWarning: (String) -> Unit): Int? {
            if (value == null) return null
            val number = (value as? Number)?.toDouble()
            // NaN fails the floor comparison and infinity fails the upper bound. The bound check
            // must come before toInt, which would otherwise clamp. For example, 2.5 and 0 warn,
            // 3.0 gives 3, and 3e10 warns instead of becoming Int.MAX_VALUE.
            if (number == null || number != floor(number) || number < 1 || number > Int.MAX_VALUE) {
                onWarning("$KEY.$name is not a whole number ≥ 1, so it doesn't count: $value")
                return null
            }
            return number.toInt()
        }

        private fun parseListId(lists: JSONObject, problems: MutableList<String>, name: String): String? {
            val value = lists.opt(name)
            return when {
                // An empty id is reported separately from a missing one. Either way, the list id
                // is unusable.
                value is String && value.isNotEmpty() -> value
                value is String -> {
                    problems.add("lists.$name is an empty string")
                    null
                }
                value == null -> {
                    problems.add("lists.$name is missing")
                    null
                }
                else -> {
                    problems.add("lists.$name is not a string: $value")
                    null
                }
            }
        }

        /** Optional (`null` in, `null` out); anything but an http(s) URL with a host gives `null`. */
        private fun parseFeedUrl(value: Any?): URL? {
            // A non-string or unparsable URL gives null without its own message; it only becomes a
            // problem through the view threshold check in parse.
            val string = value as? String ?: return null
            val uri = try {
                URI(string)
            } catch (e: URISyntaxException) {
                return null
            }
            val scheme = uri.scheme?.lowercase()
            if ((scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()) return uri.toURL()
            return null
        }
    }
}
