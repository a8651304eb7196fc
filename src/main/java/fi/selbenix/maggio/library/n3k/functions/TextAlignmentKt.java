/*
 * A one-argument function maps a string to a TextAlignment. The accepted values are left, center,
 * right and justified. A null argument returns null. Any unmatched value throws
 * ParameterConversionFailure naming TextAlignment as the expected type.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.common.appconfig.n3k.TextAlignment;
import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Reflection;

public final class TextAlignmentKt {
    private static final AnyFunc textAlignmentFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            Object result;
            if (arguments.size() != 1) {
                throw new RunError.BadNumberOfArguments(1, arguments.size());
            }
            if (arguments.get(0) == null) {
                return null;
            }
            Object argument = arguments.get(0);
            if (argument == null) {
                result = null;
            } else if (argument.equals("left")) {
                result = TextAlignment.LEFT;
            } else if (argument.equals("center")) {
                result = TextAlignment.CENTER;
            } else if (argument.equals("right")) {
                result = TextAlignment.RIGHT;
            } else {
                result = argument.equals("justified") ? TextAlignment.JUSTIFIED : null;
            }
            TextAlignment alignment = (TextAlignment) result;
            if (alignment != null) {
                return alignment;
            }
            throw new RunError.ParameterConversionFailure(0, arguments.get(0), Reflection.getOrCreateKotlinClass(TextAlignment.class).toString());
        }
    };

    public static final AnyFunc getTextAlignmentFunc() {
        return textAlignmentFunc;
    }
}
