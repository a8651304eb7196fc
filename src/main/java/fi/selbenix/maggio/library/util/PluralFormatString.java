/*
 * Gson-mapped pair of %-style format strings, keyed "one" and "other", used to format a count.
 */
package fi.selbenix.maggio.library.util;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluralFormatString {
    public static final int $stable = 0;

    @SerializedName("one")
    @Nullable
    private final String oneFormat;

    @SerializedName("other")
    @NotNull
    private final String otherFormat;

    @NotNull
    public final String formattedForCount(int count) {
        // Only a count of exactly 1 with a non-null oneFormat uses oneFormat. A count of 0 or 2,
        // or a count of 1 with no oneFormat, uses otherFormat: "%d items" with 3 gives "3 items".
        // Locale.ROOT keeps the digits ASCII.
        if (count == 1) {
            if (this.oneFormat != null) {
                return String.format(Locale.ROOT, this.oneFormat, Arrays.copyOf(new Object[]{Integer.valueOf(count)}, 1));
            }
        }
        return String.format(Locale.ROOT, this.otherFormat, Arrays.copyOf(new Object[]{Integer.valueOf(count)}, 1));
    }

    public PluralFormatString(@NotNull String otherFormat, @Nullable String oneFormat) {
        this.otherFormat = otherFormat;
        this.oneFormat = oneFormat;
    }
}
