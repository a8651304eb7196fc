/*
 * Builds Date ranges for a calendar month or a year in the default time zone, from midnight on the
 * first day to 23:59:59 on the last, and converts seconds and days to milliseconds.
 */
package fi.selbenix.maggio.library.util;

import java.util.Date;
import java.util.GregorianCalendar;

import kotlin.Pair;

public final class DateUtilsKt {
    // month is 1-based
    public static final Pair<Date, Date> dateRangeForMonth(int year, int month) {
        GregorianCalendar fromMonthDate = new GregorianCalendar(year, month - 1, 1, 0, 0, 0);
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. getActualMaximum gives the
        // month's real length, such as 29 for month 2 in a leap year.
        GregorianCalendar calendar$iv = new GregorianCalendar(fromMonthDate.get(1), fromMonthDate.get(2), fromMonthDate.getActualMaximum(5), 23, 59, 59);
        Date fromDate = fromMonthDate.getTime();
        Date toDate = calendar$iv.getTime();
        return kotlin.TuplesKt.to(fromDate, toDate);
    }

    public static final Pair<Date, Date> dateRangeForYear(int year) {
        GregorianCalendar fromMonthDate = new GregorianCalendar(year, 0, 1, 0, 0, 0);
        GregorianCalendar calendar$iv = new GregorianCalendar(year, 11, 31, 23, 59, 59);
        Date fromDate = fromMonthDate.getTime();
        Date toDate = calendar$iv.getTime();
        return kotlin.TuplesKt.to(fromDate, toDate);
    }

    public static final long seconds(long value) {
        // The result is in milliseconds: seconds(2) returns 2000.
        return value * 1000;
    }

    public static final long days(long value) {
        // days(1) = 24 × 1000 × 60 × 60 = 86,400,000 ms.
        return (24 * seconds(value)) * 60 * 60;
    }
}
