/*
 * Lists the reader gestures that analytics reports. Each one carries the lowercase description
 * string that is sent to the listener instead of the constant name. getEntries exposes an
 * immutable list of all six in declaration order.
 */
package fi.selbenix.editions.reader.editions.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditionsReaderGesture {
    Pinch("pinch"),
    DownSwipe("downswipe"),
    LeftSwipe("leftswipe"),
    RightSwipe("rightswipe"),
    Tap("tap"),
    None("none");
    
    private static final EnumEntries<EditionsReaderGesture> entries = EnumEntriesKt.enumEntries(values());
    private final String description;

    private EditionsReaderGesture(String description) {
        this.description = description;
    }

    public static EnumEntries<EditionsReaderGesture> getEntries() {
        return entries;
    }

    public final String getDescription() {
        return this.description;
    }
}
