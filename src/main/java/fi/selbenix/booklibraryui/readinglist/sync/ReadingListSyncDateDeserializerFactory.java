/*
 * Singleton that builds a DateParser for reading-list sync dates from four date formats.
 */
package fi.selbenix.booklibraryui.readinglist.sync;

import fi.selbenix.common.appconfig.DateFormatFactory;
import fi.selbenix.common.appconfig.DateParser;

import java.text.SimpleDateFormat;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ReadingListSyncDateDeserializerFactory {
    public static final ReadingListSyncDateDeserializerFactory INSTANCE = new ReadingListSyncDateDeserializerFactory();

    private ReadingListSyncDateDeserializerFactory() {
    }

    public final DateParser create() {
        // Formats are listed in this order: the reading-list format, its fallback, the books-JSON
        // format, then milliseconds with Z. A new list and parser are built on each call.
        List<SimpleDateFormat> formats = CollectionsKt.listOf(DateFormatFactory.INSTANCE.readingListDateFormat(), DateFormatFactory.INSTANCE.readingListFallbackDateFormat(), DateFormatFactory.INSTANCE.booksJsonDateFormat(), DateFormatFactory.INSTANCE.millisecondsWithZDateFormat());
        return new DateParser(formats);
    }
}
