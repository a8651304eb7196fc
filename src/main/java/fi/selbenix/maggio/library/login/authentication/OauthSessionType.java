/*
 * Enum of two OAuth session kinds, login and registration, with an entry list built once from
 * values().
 */
package fi.selbenix.maggio.library.login.authentication;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OauthSessionType {
    LOGIN,
    REGISTRATION;

    public static EnumEntries<OauthSessionType> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries<OauthSessionType> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
