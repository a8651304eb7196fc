/*
 * Parses hex color strings into Color values whose red, green, blue and alpha channels are scaled
 * to the range 0 to 1. parseColor strips an optional leading "#" and dispatches on length to the
 * 3, 4, 6 or 8 digit parser; other lengths yield null. Each parser logs and returns null on a
 * wrong length or non-hex digits instead of throwing.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.Log;
import fi.selbenix.common.appconfig.n3k.Color;

import kotlin.text.StringsKt;
import kotlin.text.CharsKt;
import kotlin.ranges.IntRange;

public final class ColorParseKt {
    public static final Color parse6Color(String hex) {
        try {
            if (hex.length() == 6) {
                // Two digits per channel, divided by 255: "ff8000" gives 1.0, about 0.502 and 0.0,
                // with alpha fixed at 1.0.
                return new Color(Integer.parseInt(StringsKt.substring(hex, new IntRange(0, 1)), CharsKt.checkRadix(16)) / 255.0d, Integer.parseInt(StringsKt.substring(hex, new IntRange(2, 3)), CharsKt.checkRadix(16)) / 255.0d, Integer.parseInt(StringsKt.substring(hex, new IntRange(4, 5)), CharsKt.checkRadix(16)) / 255.0d, 1.0d);
            }
            // A wrong length becomes an exception so that the shared catch logs it and returns
            // null.
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Exception e) {
            Log.warn("Failed to parse color input", e);
            return null;
        }
    }

    public static final Color parse8Color(String hex) {
        try {
            if (hex.length() == 8) {
                // Same as six digits, with the last pair as alpha: "00000080" is black at about
                // 0.502 alpha.
                return new Color(Integer.parseInt(StringsKt.substring(hex, new IntRange(0, 1)), CharsKt.checkRadix(16)) / 255.0d, Integer.parseInt(StringsKt.substring(hex, new IntRange(2, 3)), CharsKt.checkRadix(16)) / 255.0d, Integer.parseInt(StringsKt.substring(hex, new IntRange(4, 5)), CharsKt.checkRadix(16)) / 255.0d, Integer.parseInt(StringsKt.substring(hex, new IntRange(6, 7)), CharsKt.checkRadix(16)) / 255.0d);
            }
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Exception e) {
            Log.warn("Failed to parse color input", e);
            return null;
        }
    }

    public static final Color parse4Color(String hex) {
        try {
            // Digit order is red, green, blue, alpha; times 17 doubles a digit, so "8" gives
            // 136/255, about 0.533.
            if (hex.length() == 4) {
                // Each hex digit is doubled, so "f" stands for 0xff
                return new Color((Integer.parseInt(StringsKt.substring(hex, new IntRange(0, 0)), CharsKt.checkRadix(16)) * 17.0d) / 255.0d, (Integer.parseInt(StringsKt.substring(hex, new IntRange(1, 1)), CharsKt.checkRadix(16)) * 17.0d) / 255.0d, (Integer.parseInt(StringsKt.substring(hex, new IntRange(2, 2)), CharsKt.checkRadix(16)) * 17.0d) / 255.0d, (Integer.parseInt(StringsKt.substring(hex, new IntRange(3, 3)), CharsKt.checkRadix(16)) * 17.0d) / 255.0d);
            }
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Exception e) {
            Log.warn("Failed to parse color input", e);
            return null;
        }
    }

    public static final Color parse3Color(String hex) {
        try {
            // Like the four digit form without an alpha digit, with alpha fixed at 1.0: "f00" is
            // pure red.
            if (hex.length() == 3) {
                // Each hex digit is doubled, so "f" stands for 0xff
                return new Color((Integer.parseInt(StringsKt.substring(hex, new IntRange(0, 0)), CharsKt.checkRadix(16)) * 17.0d) / 255.0d, (Integer.parseInt(StringsKt.substring(hex, new IntRange(1, 1)), CharsKt.checkRadix(16)) * 17.0d) / 255.0d, (Integer.parseInt(StringsKt.substring(hex, new IntRange(2, 2)), CharsKt.checkRadix(16)) * 17.0d) / 255.0d, 1.0d);
            }
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Exception e) {
            Log.warn("Failed to parse color input", e);
            return null;
        }
    }

    public static final Color parseColor(String hex) {
        // Only one "#" is removed, so "##fff" keeps length 4 and goes to the four digit parser,
        // which fails on the "#" and returns null.
        if (StringsKt.startsWith(hex, "#", false)) {
            hex = StringsKt.drop(hex, 1);
        }
        int length = hex.length();
        if (length == 3) {
            return parse3Color(hex);
        }
        if (length == 4) {
            return parse4Color(hex);
        }
        if (length == 6) {
            return parse6Color(hex);
        }
        // Lengths 0, 1, 2, 5, 7 and above 8 return null here without logging, unlike a failure
        // inside a parser.
        if (length != 8) {
            return null;
        }
        return parse8Color(hex);
    }
}
