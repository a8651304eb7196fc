/*
 * Enum of underline styles that Gson can read from JSON, where "single" maps to SINGLE, the only
 * style defined.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextUnderline {

    @SerializedName("single") SINGLE;

    public static EnumEntries<TextUnderline> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
