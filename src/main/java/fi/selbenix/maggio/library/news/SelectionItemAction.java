/*
 * Two constants, NOT_HANDLED and HANDLED; getEntries returns Kotlin EnumEntries built once from
 * values().
 */
package fi.selbenix.maggio.library.news;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SelectionItemAction {
    NOT_HANDLED,
    HANDLED;

    private static final EnumEntries<SelectionItemAction> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SelectionItemAction> getEntries() {
        return entries;
    }
}
