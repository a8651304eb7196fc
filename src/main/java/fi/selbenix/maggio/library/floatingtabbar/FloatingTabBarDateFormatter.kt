package fi.selbenix.maggio.library.floatingtabbar

import android.icu.text.SimpleDateFormat
import android.icu.util.TimeZone
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale

/** Formats the dates of the floating tab bar's tabs. */
public fun interface FloatingTabBarDateFormatter {
    /** @return [date] formatted with the date pattern [pattern], or `null` if the pattern is invalid. */
    public fun format(pattern: String, date: LocalDate, timeZone: ZoneId, locale: Locale): String?
}

/** Formats with ICU date patterns (as `yyyy-MM-dd` or `EEE d.M.`). */
public class FloatingTabBarIcuDateFormatter : FloatingTabBarDateFormatter {
    override fun format(pattern: String, date: LocalDate, timeZone: ZoneId, locale: Locale): String? =
        try {
            val format = SimpleDateFormat(pattern, locale)
            format.timeZone = TimeZone.getTimeZone(timeZone.id)
            format.format(Date.from(date.atStartOfDay(timeZone).toInstant()))
        } catch (e: IllegalArgumentException) {
            null
        }
}
