/*
 * Turns Age Signals results into AgeRange values: an access status picks a state, and a pair of
 * age bounds builds a sharing range.
 */
package fi.selbenix.maggio.library.agerange;

import com.google.android.play.agesignals.model.AgeSignalsStatus;

public final class AgeRangeKt {
    public static final AgeRange ageRangeForAccessStatus(Integer status) {
        // A SHARED status returns null so the caller goes on to build the range from the bounds; a
        // null or unmatched status falls through to Error.
        if (status != null && status.intValue() == AgeSignalsStatus.SHARED) {
            return null;
        }
        if (status != null && status.intValue() == AgeSignalsStatus.NOT_SHARED) {
            return AgeRange.NotEligible.INSTANCE;
        }
        if (status != null && status.intValue() == AgeSignalsStatus.VERIFICATION_REQUIRED) {
            return AgeRange.VerificationRequired.INSTANCE;
        }
        return AgeRange.Error.INSTANCE;
    }

    public static final AgeRange ageRangeForBounds(Integer lower, Integer upper) {
        if (lower == null && upper == null) {
            return AgeRange.SharedWithoutAge.INSTANCE;
        }
        // A missing lower bound becomes 0, so bounds (null, 17) give Sharing(0, 17); the upper
        // bound stays nullable.
        return new AgeRange.Sharing(lower != null ? lower.intValue() : 0, upper);
    }
}
