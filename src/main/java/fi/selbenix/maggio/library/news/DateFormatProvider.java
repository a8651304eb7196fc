package fi.selbenix.maggio.library.news;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class DateFormatProvider {
    public static final DateFormatProvider INSTANCE = new DateFormatProvider();
    /**
     * Entries are never removed. Every caller that asks for a given pattern receives its own copy
     * of the cached formatter.
     */
    private static final Map<String, SimpleDateFormat> formatters = new LinkedHashMap();

    private DateFormatProvider() {
    }

    public final synchronized SimpleDateFormat dateFormat(String format) {
        Map<String, SimpleDateFormat> map = formatters;
        SimpleDateFormat simpleDateFormat = map.get(format);
        if (simpleDateFormat != null) {
            return (SimpleDateFormat) simpleDateFormat.clone();
        }
        // Locale.US keeps the formatted output independent of the device locale.
        SimpleDateFormat newDateFormat = new SimpleDateFormat(format, Locale.US);
        map.put(format, newDateFormat);
        return (SimpleDateFormat) newDateFormat.clone();
    }
}
