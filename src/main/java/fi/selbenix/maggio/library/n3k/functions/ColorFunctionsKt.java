/*
 * Three expression functions build colors from loosely typed arguments, and all of them convert
 * through colorFromAny. Each one checks the argument count first and throws BadNumberOfArguments.
 * It then converts the arguments in order and throws ParameterConversionFailure with the failing
 * index and the expected type. The single function wraps one color with
 * ColorVariants.Companion.single, the light/dark function pairs two colors, and the alpha function
 * keeps a color's red, green and blue and replaces its alpha. The functions are static singletons
 * exposed through getters.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.common.appconfig.n3k.Color;
import fi.selbenix.common.appconfig.n3k.ColorVariants;
import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.ColorParseKt;
import fi.selbenix.maggio.library.n3k.DisplayColorVariants;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Reflection;

public final class ColorFunctionsKt {
    private static final AnyFunc colorSingleFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            ColorVariants.Companion companion = ColorVariants.Companion;
            if (arguments.size() != 1) {
                throw new RunError.BadNumberOfArguments(1, arguments.size());
            }
            // A null argument returns null instead of failing. In the other two functions a null
            // color argument reaches colorFromAny, gets null back and throws.
            if (arguments.get(0) == null) {
                return null;
            }
            Color color = ColorFunctionsKt.colorFromAny(arguments.get(0));
            if (color != null) {
                return companion.single(color);
            }
            throw new RunError.ParameterConversionFailure(0, arguments.get(0), Reflection.getOrCreateKotlinClass(Color.class).toString());
        }
    };
    private static final AnyFunc colorLightDarkFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            if (arguments.size() != 2) {
                throw new RunError.BadNumberOfArguments(2, arguments.size());
            }
            // The light color is converted and checked before the dark one, so when both are bad
            // the error reports index 0.
            Color lightColor = ColorFunctionsKt.colorFromAny(arguments.get(0));
            if (lightColor == null) {
                throw new RunError.ParameterConversionFailure(0, arguments.get(0), Reflection.getOrCreateKotlinClass(Color.class).toString());
            }
            Color darkColor = ColorFunctionsKt.colorFromAny(arguments.get(1));
            if (darkColor != null) {
                return new ColorVariants(lightColor, darkColor);
            }
            throw new RunError.ParameterConversionFailure(1, arguments.get(1), Reflection.getOrCreateKotlinClass(Color.class).toString());
        }
    };
    private static final AnyFunc colorWithAlphaFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            if (arguments.size() != 2) {
                throw new RunError.BadNumberOfArguments(2, arguments.size());
            }
            Color color = ColorFunctionsKt.colorFromAny(arguments.get(0));
            if (color == null) {
                throw new RunError.ParameterConversionFailure(0, arguments.get(0), Reflection.getOrCreateKotlinClass(Color.class).toString());
            }
            Object alphaArgument = arguments.get(1);
            // A null alpha skips asDouble and fails directly, and so does any value asDouble
            // cannot convert; the error names Double as the expected type.
            Number alpha = alphaArgument != null ? ExpressionEvaluatorKt.asDouble(alphaArgument) : null;
            if (alpha == null) {
                throw new RunError.ParameterConversionFailure(1, arguments.get(1), Reflection.getOrCreateKotlinClass(Double.class).toString());
            }
            // The alpha value is passed through as a double exactly as converted, with no scaling
            // to the 0..1 range used by colorFromInt.
            return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha.doubleValue());
        }
    };

    // Unpacks an int holding red, green, blue and alpha bytes (highest byte first).
    private static final Color colorFromInt(int value) {
        // The & 255 after each arithmetic shift discards sign-extended bits, so a negative int
        // still yields a red byte of 0..255. For example, 0xFF000080 gives red 255/255 = 1.0,
        // green 0, blue 0 and alpha 128/255 ≈ 0.502.
        return new Color(((value >> 24) & 255) / 255.0d, ((value >> 16) & 255) / 255.0d, ((value >> 8) & 255) / 255.0d, (value & 255) / 255.0d);
    }

    /**
     * Returns null for null or for any unsupported type instead of throwing, so each caller
     * chooses its own error index and message.
     */
    public static final Color colorFromAny(Object value) {
        if (value == null) {
            return null;
        }
        // Only exact Integer instances match, so Long or Double values fall through to the final
        // null.
        if (value instanceof Integer) {
            return colorFromInt(((Number) value).intValue());
        }
        if (value instanceof String) {
            return ColorParseKt.parseColor((String) value);
        }
        if (value instanceof Color) {
            return (Color) value;
        }
        // Only the light value is used, read as a packed int; the dark value is dropped.
        if (value instanceof DisplayColorVariants) {
            return colorFromInt(((DisplayColorVariants) value).getLight());
        }
        return null;
    }

    public static final AnyFunc getColorSingleFunc() {
        return colorSingleFunc;
    }

    public static final AnyFunc getColorLightDarkFunc() {
        return colorLightDarkFunc;
    }

    public static final AnyFunc getColorWithAlphaFunc() {
        return colorWithAlphaFunc;
    }
}
