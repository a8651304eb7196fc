/*
 * Lists the outcomes a universal link can have, with a Kotlin EnumEntries list built once from
 * values().
 */
package fi.selbenix.maggio.library.util;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum UniversalLinkAction {
    ARTICLE_PRESENTED,
    EDITION_PRESENTED,
    SECTION_NAVIGATION,
    SIGN_IN,
    REGISTER_USER,
    PURCHASE_FLOW,
    NOT_HANDLED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
