/*
 * Parses a date string by trying each format in list order and returning the first successful
 * result. It returns null when the list is empty or no format succeeds. Exceptions from each
 * format are swallowed, and a success from any format after the first logs a warning with that
 * format's index.
 */
package fi.selbenix.common.appconfig;

import fi.selbenix.common.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class DateParserKt {
  public static final Date parseDate(List<? extends DateFormat> formats, String input) {
    int index = 0;

    DateFormat dateFormat;
    Date date;
    for (Iterator<? extends DateFormat> iterator = formats.iterator(); iterator.hasNext(); ++index) {
      dateFormat = iterator.next();
      date = null;

      try {
        date = dateFormat.parse(input);
      } catch (Throwable ignored) {
      }

      if (date != null) {
        if (index > 0) {
          int fallbackIndex = index;
          // fallbackIndex copies the loop index because the lambda can only capture an effectively
          // final variable.
          Log.warn(() -> "Fallback formatter used! Formatter index: " + fallbackIndex);
        }

        return date;
      }
    }

    return null;
  }
}
