/*
 * Enum for text alignment as named in JSON, with mappings to Android text layout settings.
 * Alignment and justification are split on purpose: JUSTIFIED lays text out as normal-aligned and
 * switches on inter-word justification separately. Each getter covers every constant, so the
 * unreachable calls only guard against a constant added later without a matching case.
 */
package fi.selbenix.common.appconfig.n3k;

import android.text.Layout;

import fi.selbenix.common.appconfig.ErrorReporter;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextAlignment {

    @SerializedName("left") LEFT,
    @SerializedName("center") CENTER,
    @SerializedName("right") RIGHT,
    @SerializedName("justified") JUSTIFIED;

    @SuppressWarnings("SuspiciousNameCombination")
    public final TextSide getSide() {
        switch (this) {
            case LEFT: return TextSide.LEFT;
            case CENTER:
            // Justified text counts as centered for side placement, although its layout alignment
            // below is normal.
            case JUSTIFIED: return TextSide.CENTER;
            case RIGHT: return TextSide.RIGHT;
        }

        // unreachable always throws, so the return below only satisfies the compiler.
        ErrorReporter.unreachable();
        return null;
    }

    public final int getJustificationMode() {
        switch (this) {
            case LEFT:
            case CENTER:
            case RIGHT:
                return Layout.JUSTIFICATION_MODE_NONE;

            case JUSTIFIED:
                // Only JUSTIFIED stretches lines, and only between words.
                return Layout.JUSTIFICATION_MODE_INTER_WORD;
        }

        ErrorReporter.unreachable();
        return Layout.JUSTIFICATION_MODE_NONE;
    }

    public final Layout.Alignment getLayoutAlignment() {
        switch (this) {
            case LEFT: return Layout.Alignment.ALIGN_NORMAL;
            case CENTER: return Layout.Alignment.ALIGN_CENTER;
            // The stretching comes from the justification mode, so the base alignment stays
            // normal, not centered.
            case JUSTIFIED: return Layout.Alignment.ALIGN_NORMAL;
            case RIGHT: return Layout.Alignment.ALIGN_OPPOSITE;
        }

        ErrorReporter.unreachable();
        return null;
    }

    public static EnumEntries<TextAlignment> getEntries() {
        return $ENTRIES;
    }

    /**
     * Built once from values(), in declaration order, and shared by every getEntries call.
     */
    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
