package fi.selbenix.maggio.library.floatingtabbar

import java.time.Instant
import java.time.LocalDate
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the JSON input for the floating tab bar.
 *
 * @property config The configuration of the floating tab bar.
 * @property dateFormatter Formats dates. Won't be used if [config] has no [FloatingTabBarConfig.dateFormats].
 */
public class FloatingTabBarInput(
    private val config: FloatingTabBarConfig,
    private val dateFormatter: FloatingTabBarDateFormatter,
) {
    /**
     * @param tabNames The names of the tabs, keyed by their tab-IDs. A missing name becomes empty.
     * @param locale The locale for formatting the dates.
     */
    public fun json(
        tabNames: Map<String, String>,
        now: Instant,
        locale: Locale,
    ): String {
        // Today is computed once, so every tab's date is based on the same day even if midnight
        // passes during the loop.
        val today = today(now)

        val array = JSONArray()
        for (tab in config.tabs) {
            array.put(
                JSONObject()
                    .put("id", tab.id)
                    .put("name", tabNames[tab.id] ?: "")
                    .put("badge", JSONObject.NULL)
                    .put(
                        "date",
                        date(
                            tab = tab,
                            today = today,
                            locale = locale,
                        ) ?: JSONObject.NULL,
                    ),
            )
        }

        return JSONObject()
            .put("type", TYPE)
            .put("tabs", array)
            .toString()
    }

    /** @return The time of the next midnight, or `null` if [config] has no time zone. */
    public fun nextMidnight(now: Instant): Instant? {
        val timeZone = config.timeZone
        timeZone ?: return null

        val today = today(now)
        today ?: return null
        // atStartOfDay picks the earliest valid time of that day. If a DST gap skips midnight, the
        // result is the first instant after the gap.
        return today.plusDays(1).atStartOfDay(timeZone).toInstant()
    }

    /**
     * @return Today in [config]'s time zone, or `null` if [config] has no time zone.
     */
    public fun today(now: Instant): LocalDate? {
        val timeZone = config.timeZone
        timeZone ?: return null
        return now.atZone(timeZone).toLocalDate()
    }

    private fun date(
        tab: FloatingTabBarConfig.Tab,
        today: LocalDate?,
        locale: Locale,
    ): JSONObject? {
        val daysAfterToday = tab.dateOffsetDays
        daysAfterToday ?: return null

        val timeZone = config.timeZone
        timeZone ?: return null

        return today?.let { t ->
            val date = t.plusDays(daysAfterToday.toLong())
            val formatted = JSONObject()
            for ((name, pattern) in config.dateFormats) {
                dateFormatter.format(
                    pattern = pattern,
                    date = date,
                    timeZone = timeZone,
                    locale = locale,
                )?.let { formatted.put(name, it) }
            }
            JSONObject()
                .put("iso", date.toString())
                .put("offset_days", daysAfterToday)
                .put("formatted", formatted)
        }
    }

    public companion object {
        /** The value of `type` in the JSON input of a floating tab bar. */
        public const val TYPE: String = "tab_bar"
    }
}
