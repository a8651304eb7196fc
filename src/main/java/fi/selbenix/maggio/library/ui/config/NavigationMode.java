/*
 * Four navigation modes; getEntries returns one list of all constants, built once from values().
 */
package fi.selbenix.maggio.library.ui.config;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum NavigationMode {
    AUTO,
    TABBED,
    MENU,
    WITH_BUTTONS;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

}
