/*
 * Enum whose two constants each carry a fixed lowercase string value, plus an entry list built
 * once.
 */
package fi.selbenix.maggio.library.model;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ArticleCloseMode {
    CLOSE_BUTTON("close_button"),
    SECTION_NAME("section_name");

    private final String value;

    ArticleCloseMode(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }

    static {
        // Runs after the constants exist, so values() returns both of them.
        ArticleCloseMode[] entries = values();
        $ENTRIES = EnumEntriesKt.enumEntries(entries);
    }

    private static final EnumEntries $ENTRIES;
}
