/*
 * Two request kinds, REGISTER and DEREGISTER; getEntries returns a cached EnumEntries list built
 * from values().
 */
package fi.selbenix.maggio.library.notifications;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum RequestType {
    REGISTER,
    DEREGISTER;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
