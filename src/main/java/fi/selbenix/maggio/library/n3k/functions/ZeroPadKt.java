/*
 * A two-argument function formats an integer as decimal text padded with leading zeros to a
 * minimum width. Both arguments are converted with numberAsInt, the value first and the width
 * second. Each failed conversion throws ParameterConversionFailure at its own index.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Reflection;

public final class ZeroPadKt {
    private static final AnyFunc zeroPadFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            if (arguments.size() != 2) {
                throw new RunError.BadNumberOfArguments(2, arguments.size());
            }
            // The value is converted before the width, so when both are bad the error reports
            // index 0.
            Number valueNumber = HelperTypesKt.numberAsInt(arguments.get(0));
            if (valueNumber != null) {
                int value = valueNumber.intValue();
                Number widthNumber = HelperTypesKt.numberAsInt(arguments.get(1));
                if (widthNumber == null) {
                    throw new RunError.ParameterConversionFailure(1, arguments.get(1), Reflection.getOrCreateKotlinClass(Integer.class).toString());
                }
                return ZeroPadKt.zeroPad(value, widthNumber.intValue());
            }
            throw new RunError.ParameterConversionFailure(0, arguments.get(0), Reflection.getOrCreateKotlinClass(Integer.class).toString());
        }
    };

    public static final AnyFunc getZeroPadFunc() {
        return zeroPadFunc;
    }

    private static final String zeroPad(int value, int width) {
        // Clamping to at least 1 keeps the pattern a plain width such as %01d for zero or negative
        // widths. For example (42, 5) gives "00042", (42, 0) gives "42", and (-7, 4) gives "-007"
        // because the sign counts toward the width. A longer number such as 12345 with width 3 is
        // not truncated.
        return String.format("%0" + Math.max(width, 1) + "d", Arrays.copyOf(new Object[]{Integer.valueOf(value)}, 1));
    }
}
