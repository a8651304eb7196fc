/*
 * Creates one-argument expression functions that turn an absolute coordinate into one relative to
 * a base point by subtracting the base's x or y. Each function checks that exactly one argument is
 * given and passes a null argument through as null. It converts the argument with asDouble and
 * raises ParameterConversionFailure, naming Double, when the conversion yields null.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

import kotlin.jvm.internal.Reflection;

public final class TranslateKt {
    /**
     * For example, with a base x of 10, an argument of 25 gives 15.0.
     */
    public static final AnyFunc makeTranslateX(LayoutPoint base) {
        return new AnyFunc() {
            @Override
            public Object run(List<?> arguments) throws RunError.BadNumberOfArguments, RunError.ParameterConversionFailure {
                if (arguments.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, arguments.size());
                }
                Object argument0 = arguments.get(0);
                // A null argument yields null and no subtraction is done.
                if (argument0 == null) return null;
                Object nonNullArg0 = arguments.get(0);
                // A null from asDouble means the value could not be read as a number.
                Double param0 = nonNullArg0 != null ? ExpressionEvaluatorKt.asDouble(nonNullArg0) : null;
                if (param0 == null) {
                    throw new RunError.ParameterConversionFailure(
                        0, arguments.get(0), Reflection.getOrCreateKotlinClass(Double.class).toString());
                }
                // The base x is read on every call rather than captured when the function is
                // created.
                return param0 - base.getX();
            }
        };
    }

    /**
     * For example, with a base y of 40, an argument of 30 gives -10.0.
     */
    public static final AnyFunc makeTranslateY(LayoutPoint base) {
        return new AnyFunc() {
            @Override
            public Object run(List<?> arguments) throws RunError.BadNumberOfArguments, RunError.ParameterConversionFailure {
                if (arguments.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, arguments.size());
                }
                Object argument0 = arguments.get(0);
                if (argument0 == null) return null;
                Object nonNullArg0 = arguments.get(0);
                Double param0 = nonNullArg0 != null ? ExpressionEvaluatorKt.asDouble(nonNullArg0) : null;
                if (param0 == null) {
                    throw new RunError.ParameterConversionFailure(
                        0, arguments.get(0), Reflection.getOrCreateKotlinClass(Double.class).toString());
                }
                // Subtracts the base y read at call time, mirroring makeTranslateX.
                return param0 - base.getY();
            }
        };
    }
}
