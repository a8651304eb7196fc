/*
 * Device orientation with an integer code for each value. toInt and fromInt invert each other,
 * with INVALID written as 0 and read back from any code other than 1 or 2.
 */
package fi.selbenix.common;

public enum Orientation {
    INVALID,
    PORTRAIT,
    LANDSCAPE;

    /*
    Integer mapping:
      PORTRAIT: 1
      LANDSCAPE: 2
      INVALID: anything else
     */
    public static Orientation fromInt(int intValue) {
        Orientation valueToReturn;
        if (intValue == 1) {
            valueToReturn = PORTRAIT;
        } else if (intValue == 2) {
            valueToReturn = LANDSCAPE;
        } else {
            valueToReturn = INVALID;
        }
        return valueToReturn;
    }

    public int toInt() {
        int valueToReturn;
        if (this == PORTRAIT) {
            valueToReturn = 1;
        } else if (this == LANDSCAPE) {
            valueToReturn = 2;
        } else {
            valueToReturn = 0;
        }
        return valueToReturn;
    }

    /**
     * Only PORTRAIT and LANDSCAPE swap; INVALID throws IllegalStateException, so check isValid
     * first.
     */
    public Orientation getOtherOrientation() {
        Orientation otherOrientation = null;
        if (isValid()) {
            otherOrientation = (this == PORTRAIT) ? LANDSCAPE : PORTRAIT;
        } else {
            throw new IllegalStateException("INVALID orientation doesn't have other orientation");
        }
        return otherOrientation;
    }

    public boolean isValid() {
        return (this == PORTRAIT || this == LANDSCAPE);
    }
}
