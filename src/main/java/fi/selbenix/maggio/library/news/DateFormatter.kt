/*
 * Turns a date into display text, choosing among three patterns read once at construction from the
 * string resources: a time of day for today, a this-year form, and a full date. dateFormat picks
 * the pattern by comparing the date with the time from nowProvider, read in the default Calendar
 * time zone, and getFormattedDate applies it. A date exactly at midnight is treated as having no
 * time, so it never gets the today pattern.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.util.StringProvider
import fi.selbenix.n3kshared.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Formats a [Date] object as [String] object based on specified StringProvider and locale
 * it returns a formatted date depending on the condition it matches:
 * - case of today, with pattern ui_date_format_today
 * - case of this year, with pattern ui_date_format_this_year
 * - case of date only, with pattern ui_date_format_date_only
 */

class DateFormatter (use24hFormat: Boolean, private val stringProvider: StringProvider, private val nowProvider: () -> Date = { Date() }) {
    // Built once in init and reused by every getFormattedDate call.
    private val todayDateFormat: DateFormat
    private val thisYearDateFormat: DateFormat
    private val dateOnlyFormat: DateFormat

    init {
        // use24hFormat only chooses between the two today patterns; the other two patterns come
        // from one resource each.
        val todayFormat = if(use24hFormat){
            stringProvider.getString(R.string.ui_date_format_today_24h)
        } else {
            stringProvider.getString(R.string.ui_date_format_today_12h)
        }
        val thisYearFormat = stringProvider.getString(R.string.ui_date_format_this_year)
        val dateOnlyFormat = stringProvider.getString(R.string.ui_date_format_date_only)
        val locale = stringProvider.locale
        this.todayDateFormat = SimpleDateFormat(todayFormat, locale)
        this.thisYearDateFormat = SimpleDateFormat(thisYearFormat, locale)
        this.dateOnlyFormat = SimpleDateFormat(dateOnlyFormat, locale)
    }

    private fun dateFormat(date: Date): DateFormat {
        // A midnight date skips the today check, so a date-only value from today at 00:00:00 gets
        // the this-year pattern, not a time of day.
        if (isDateOnly(date)) {
            return when {
                isThisYear(date) -> thisYearDateFormat
                else -> dateOnlyFormat
            }
        } else {
            return when {
                isToday(date) -> todayDateFormat
                isThisYear(date) -> thisYearDateFormat
                else -> dateOnlyFormat
            }

        }
    }

    private fun isDateOnly(date: Date): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Milliseconds are not checked: 00:00:00.500 still counts as date-only, while 00:00:30
        // does not.
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        return hour == 0 && minute == 0 && second == 0
    }

    private fun isThisYear(date: Date): Boolean {
        val now = Calendar.getInstance()
        // Each check reads nowProvider afresh; passing a constant lambda gives repeatable results.
        now.time = nowProvider.invoke()
        val thatDay = Calendar.getInstance()
        thatDay.time = date
        return now.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR)
    }

    private fun isToday(date: Date): Boolean {
        val now = Calendar.getInstance()
        now.time = nowProvider.invoke()
        val thatDay = Calendar.getInstance()
        thatDay.time = date
        val day = now.get(Calendar.DAY_OF_MONTH)
        val month = now.get(Calendar.MONTH)
        val year = now.get(Calendar.YEAR)
        val thatDayDay = thatDay.get(Calendar.DAY_OF_MONTH)
        val thatDayMonth = thatDay.get(Calendar.MONTH)
        val thatDayYear = thatDay.get(Calendar.YEAR)
        // All three fields must match, so the same day and month in another year is not today.
        return day == thatDayDay && month == thatDayMonth && year == thatDayYear
    }

    fun getFormattedDate(date: Date?): String? {
        // A null date gives null without touching the formatters.
        return date?.run { dateFormat(date).format(date) }
    }
}
