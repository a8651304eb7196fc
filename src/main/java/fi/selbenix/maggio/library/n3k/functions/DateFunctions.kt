/*
 * Compares dates by calendar fields in the default time zone, with helpers that default the second
 * date to the current time.
 */
package fi.selbenix.maggio.library.n3k.functions

import java.util.Calendar
import java.util.Date

fun areSameDay(a: Date, b: Date): Boolean {
    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()
    cal1.setTime(a)
    cal2.setTime(b)

    // Day of month alone is not enough, so 5 March and 5 April differ because their months do not
    // match.
    return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.MONTH] == cal2[Calendar.MONTH] && cal1[Calendar.DAY_OF_MONTH] == cal2[Calendar.DAY_OF_MONTH]
}

fun areSameYear(a: Date, b: Date): Boolean {
    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()
    cal1.time = a
    cal2.time = b

    return cal1[Calendar.YEAR] == cal2[Calendar.YEAR]
}

/**
 * The default is evaluated on each call, so the current time is read again every time.
 */
fun isSameYear(date: Date, other: Date = Calendar.getInstance().time) = areSameYear(date, other)

fun isToday(date: Date, other: Date = Calendar.getInstance().time) = areSameDay(date, other)
