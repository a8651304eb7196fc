/*
 * Lists the body encodings a request can declare and maps each one to its MIME type string.
 */
package fi.selbenix.common.urldownload;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContentType {
    JSON,
    FORM;

    public final String getTypeName() {
        switch (this) {
            case JSON:
                return "application/json";
            case FORM:
                return "application/x-www-form-urlencoded";
            default:
                // Unreachable for the two declared constants; it only completes the exhaustive
                // switch.
                throw new NoWhenBranchMatchedException();
        }
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
