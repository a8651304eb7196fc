/*
 * Shared date parsing and formatting through three fixed patterns. One pattern carries a numeric
 * zone offset, one has a literal 'Z' read as GMT, and one adds milliseconds with a literal 'Z' in
 * UTC. Callers reach them through the single INSTANCE. The formatters are static but guarded by
 * the instance lock, which works because the private constructor allows no other instance.
 */
package fi.selbenix.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

// SimpleDateFormat is not thread safe, so every use is synchronized on the instance
public final class DateFormatProvider
{
    public static final DateFormatProvider INSTANCE = new DateFormatProvider();

    private static final SimpleDateFormat timeZoneDateFormat;

    private static final SimpleDateFormat gmtDateFormat;

    private static final SimpleDateFormat timestampFormatRFC3339;

    static
    {
        // Offsets such as +02:00 are taken from the input when parsing; when formatting, this
        // formatter uses the default time zone.
        timeZoneDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        // The quoted 'Z' is literal text, so input must end in Z, and the fields are interpreted
        // as GMT because of the zone set below.
        gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Milliseconds are required, e.g. 2020-01-02T03:04:05.678Z; input without the .SSS part
        // fails to parse.
        timestampFormatRFC3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        timestampFormatRFC3339.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private DateFormatProvider()
    {
    }

    public final synchronized String formatRFC3339(Date date)
    {
        return timestampFormatRFC3339.format(date);
    }

    public final synchronized Date parseRFC3339(String date) throws ParseException
    {
        // Throws ParseException when the string does not match; unlike the other parse methods,
        // there is no null shortcut here.
        return timestampFormatRFC3339.parse(date);
    }

    public final synchronized Date parseWithTimeZone(String date) throws ParseException
    {
        // Null input yields null instead of an exception.
        if (date != null)
        {
            return timeZoneDateFormat.parse(date);
        }
        return null;
    }

    public final synchronized Date parseWithoutTimeZone(String date) throws ParseException
    {
        // Empty or whitespace-only input yields null, so callers must handle a null result.
        if (!StringsKt.isBlank(date))
        {
            return gmtDateFormat.parse(date);
        }
        return null;
    }
}
