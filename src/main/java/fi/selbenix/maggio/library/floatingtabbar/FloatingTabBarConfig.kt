package fi.selbenix.maggio.library.floatingtabbar

import fi.selbenix.common.Log
import java.time.DateTimeException
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

/**
 * The configuration of the floating tab bar, parsed from the `floating_tab_bar` JSON object.
 *
 * @property tabs The non-empty list of the valid [Tab]s, in the order in which they were configured.
 * @property initialTab The ID of the initial tab from [tabs].
 * @property unreadBadges Whether unread badges shall be shown for the tabs.
 * @property timeZone The time zone for the tab dates, or `null` if no tab has a date.
 * @property dateFormats The date formats, keyed by their names.
 */
public data class FloatingTabBarConfig(
    val tabs: List<Tab>,
    val initialTab: String,
    val unreadBadges: Boolean,
    val timeZone: ZoneId?,
    val dateFormats: Map<String, String>,
) {
    /**
     * A tab of the floating tab bar.
     *
     * @property dateOffsetDays If non-null, the tab's date is this number of days after today.
     */
    public data class Tab(
        val id: String,
        val dateOffsetDays: Int?,
    )

    /** All the tab IDs, in the same order as [tabs]. */
    public val tabIds: List<String> get() = tabs.map(Tab::id)

    public companion object {
        /** The JSON key for the configuration of the floating tab bar. */
        public const val KEY: String = "floating_tab_bar"

        /**
         * @param o The JSON value of [KEY]. If null, the floating tab bar is not configured and
         * nothing is logged.
         * @param tabsConfig The IDs of the tabs in tabs_configuration.
         * @param maggio `true` if tab groups are configured; the floating tab bar is then ignored.
         * @param dateFormatIsValid `true` if a date format is a valid pattern.
         * @param logger A logger for the warnings and errors. Logs them as errors by default.
         */
        public fun parse(
            o: Any?,
            tabsConfig: Set<String>,
            maggio: Boolean,
            dateFormatIsValid: (String) -> Boolean,
            logger: (String) -> Unit = { Log.error(it) },
        ): FloatingTabBarConfig? {
            // A missing key yields null here and ends without a log. A JSON null arrives as
            // JSONObject.NULL, so it is logged as not being an object.
            if (o == null) return null
            if (o !is JSONObject) {
                logger("$KEY is not an object, ignoring it")
                return null
            }

            // This check runs after the type check, so a non-object value always logs the type
            // message, even when tab groups are configured.
            if (maggio) {
                logger("$KEY doesn't work together with tab_groups, ignoring it")
                return null
            }

            // Tabs are parsed first because whether a time zone is required depends on whether any
            // surviving tab has a date.
            val tabs = parseTabs(o.opt("tabs"), tabsConfig, logger) ?: return null
            val dateFormats = parseDateFormats(o.opt("date_formats"), dateFormatIsValid, logger)
            val timeZone =
                if (tabs.any { it.dateOffsetDays != null }) {
                    // A missing or invalid time zone drops the whole configuration, not just the
                    // tabs that have dates.
                    parseTimeZone(o.opt("time_zone"), logger) ?: return null
                } else {
                    null
                }

            return FloatingTabBarConfig(
                tabs = tabs,
                initialTab = parseInitialTab(o.opt("initial_tab"), tabs, logger),
                unreadBadges = (o.opt("unread_badges") as? Boolean) ?: false,
                timeZone = timeZone,
                dateFormats = dateFormats,
            )
        }

        private fun parseTabs(
            o: Any?,
            tabsConfig: Set<String>,
            logger: (String) -> Unit,
        ): List<Tab>? {
            val array = o as? JSONArray
            if (array == null || array.length() == 0) {
                logger("$KEY has no tabs, ignoring it")
                return null
            }

            val tabs = mutableListOf<Tab>()
            for (i in 0 until array.length()) {
                // The index passed in is the position in the raw array, so log messages point at
                // the configured entry even after earlier entries were dropped.
                val tab = parseTab(array.opt(i), i, logger) ?: continue
                if (tab.id !in tabsConfig) {
                    logger("$KEY: the tab ${tab.id} is not in tabs_configuration, ignoring it")
                    continue
                }
                // The first occurrence of an ID is kept in its position. Later duplicates are
                // dropped.
                if (tabs.any { it.id == tab.id }) {
                    logger("$KEY: the tab ${tab.id} is there twice, ignoring the second one")
                    continue
                }
                tabs += tab
            }

            // This guarantees a non-empty result, which parseInitialTab relies on when it takes
            // the first tab.
            if (tabs.isEmpty()) {
                logger("$KEY has no valid tabs, ignoring it")
                return null
            }

            return tabs
        }

        private fun parseTab(
            o: Any?,
            index: Int,
            logger: (String) -> Unit,
        ): Tab? {
            if (o !is JSONObject) {
                logger("$KEY: tab $index is not an object, ignoring it")
                return null
            }

            val id = o.opt("id") as? String
            if (id == null) {
                logger("$KEY: tab $index has no id, ignoring it")
                return null
            }

            val dateOffsetDaysRaw = o.opt("date_offset_days")
            val dateOffsetDays =
                if (dateOffsetDaysRaw == null || dateOffsetDaysRaw == JSONObject.NULL) {
                    null
                } else if (dateOffsetDaysRaw is Int) {
                    dateOffsetDaysRaw
                } else if (
                    dateOffsetDaysRaw is Long &&
                    dateOffsetDaysRaw in Int.MIN_VALUE..Int.MAX_VALUE
                ) {
                    dateOffsetDaysRaw.toInt()
                } else {
                    logger("$KEY: the date_offset_days of the tab $id is not an integer, ignoring the tab")
                    return null
                }

            return Tab(id = id, dateOffsetDays = dateOffsetDays)
        }

        private fun parseDateFormats(
            o: Any?,
            dateFormatIsValid: (String) -> Boolean,
            logger: (String) -> Unit,
        ): Map<String, String> {
            if (o == null) return emptyMap()
            if (o !is JSONObject) {
                logger("$KEY: date_formats is not an object, ignoring it")
                return emptyMap()
            }

            val dateFormats = mutableMapOf<String, String>()
            // Each invalid entry is skipped on its own, so the result may be empty even when
            // date_formats is present.
            for (key in o.keys()) {
                val dateFormat = o.opt(key) as? String
                if (dateFormat == null) {
                    logger("$KEY: the date format $key is not a string, ignoring it")
                } else if (!dateFormatIsValid(dateFormat)) {
                    logger("$KEY: the date format $key is not a valid pattern, ignoring it")
                } else {
                    dateFormats[key] = dateFormat
                }
            }
            return dateFormats
        }

        private fun parseTimeZone(
            o: Any?,
            logger: (String) -> Unit,
        ): ZoneId? {
            val timeZoneStr = o as? String
            if (timeZoneStr == null) {
                logger(
                    "$KEY: a tab has a date but there is no time_zone, ignoring $KEY",
                )
                return null
            }

            val timeZone =
                try {
                    ZoneId.of(timeZoneStr)
                } catch (e: DateTimeException) {
                    logger("$KEY: $timeZoneStr is not a time zone, ignoring $KEY")
                    return null
                }

            return timeZone
        }

        private fun parseInitialTab(
            o: Any?,
            tabs: List<Tab>,
            logger: (String) -> Unit,
        ): String {
            // first() cannot throw, because parseTabs never returns an empty list.
            val defaultInitialTab = tabs.first().id
            if (o == null) return defaultInitialTab

            // The ID is matched against the filtered tabs. An initial_tab that names a dropped tab
            // therefore falls back to the first tab.
            if (o is String && tabs.any { it.id == o }) return o

            logger("$KEY: the initial_tab $o is not one of the tabs, using $defaultInitialTab")
            return defaultInitialTab
        }
    }
}
