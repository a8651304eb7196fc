/*
 * Lists the outcomes of launching an external link, with a shared entries list for iteration.
 */
package fi.selbenix.maggio.library.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExternalLinkLaunchResult {
    LAUNCH, CANCELLED;

    /**
     * Built once from values(), so callers iterate one list instead of getting a fresh array on
     * each call.
     */
    private static final EnumEntries<ExternalLinkLaunchResult> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ExternalLinkLaunchResult> getEntries() {
        return ENTRIES;
    }
}
