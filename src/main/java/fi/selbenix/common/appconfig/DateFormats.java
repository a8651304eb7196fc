/*
 * Supplies the ordered list of date formats tried by parseDate, where the first entry is the
 * primary format and each later entry is a fallback. Each call builds a new list from the
 * DateFormatFactory methods.
 */
package fi.selbenix.common.appconfig;

import java.text.DateFormat;
import java.util.List;

import kotlin.collections.ArraysKt;

public final class DateFormats {
  public static final DateFormats INSTANCE = new DateFormats();

  private DateFormats() {
  }

  public final List<DateFormat> formats() {
    DateFormat[] formats = new DateFormat[] {DateFormatFactory.INSTANCE.booksJsonDateFormat(), DateFormatFactory.INSTANCE.readingListDateFormat(), DateFormatFactory.INSTANCE.millisecondsWithZDateFormat(), DateFormatFactory.INSTANCE.readingListFallbackDateFormat()};
    return ArraysKt.asList(formats);
  }
}
