/*
 * Builds AnyFunc adapters that turn a raw argument list into typed calls of Kotlin functions. Each
 * wrap function returns an anonymous AnyFunc whose run checks the argument count, converts or
 * type-checks each argument, reports a failing argument by its index, the offending value and the
 * expected class name, and only then invokes the wrapped function. numberAsInt is a standalone
 * helper that narrows any value asDouble accepts to an Integer.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class HelperTypesKt {
    // Uses reified type parameters, so it only works when inlined at the call site
    public static final <In0, Out> AnyFunc makeFunc1(Function1 convert0, Function1 f) {
        convert0.getClass();
        f.getClass();
        Intrinsics.needClassReification();
        throw null;
    }

    // Uses reified type parameters, so it only works when inlined at the call site
    public static final <In0, In1, Out> AnyFunc makeFunc2(Function2 f, Function1 convert0, Function1 convert1) {
        f.getClass();
        convert0.getClass();
        convert1.getClass();
        Intrinsics.needClassReification();
        throw null;
    }

    /**
     * Returns an Integer as is, null for null, and otherwise the value asDouble yields truncated
     * toward zero by the int cast: 2.9 gives 2 and -2.9 gives -2. Doubles beyond the int range
     * clamp to Integer.MAX_VALUE or Integer.MIN_VALUE, NaN becomes 0, and values asDouble rejects
     * give null.
     */
    public static final Integer numberAsInt(Object obj) {
        Integer integer = obj instanceof Integer ? (Integer) obj : null;
        if (integer != null) {
            return integer;
        }
        if (obj == null) {
            return null;
        }
        Double asDouble = ExpressionEvaluatorKt.asDouble(obj);
        if (asDouble != null) {
            return Integer.valueOf((int) asDouble.doubleValue());
        } else {
            return null;
        }
    }

    /**
     * Wraps a two-argument function over doubles. Unlike the one-argument wrappers, a null
     * argument is not passed through as a null result; it counts as a conversion failure.
     */
    public static final AnyFunc wrapDoubleDoubleDoubleFunc2(final Function2 f) {
        f.getClass();
        return new AnyFunc() {
            @Override
            public Object run(List<? extends Object> list) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                // A null argument list fails with NullPointerException here; the count error is
                // built from the expected count first and the actual size second.
                list.getClass();
                if (list.size() != 2) {
                    throw new RunError.BadNumberOfArguments(2, list.size());
                }
                // Null input and any value asDouble rejects both leave first as null, which raises
                // ParameterConversionFailure with index 0; the second argument is handled the same
                // way with index 1.
                Object first = list.get(0);
                if (first != null) {
                    first = ExpressionEvaluatorKt.asDouble(first);
                } else {
                    first = null;
                }
                if (first == null) {
                    // The error carries the original list element rather than the converted value,
                    // and the expected type as the string form of the Kotlin class for Double.
                    throw new RunError.ParameterConversionFailure(0, list.get(0), Reflection.getOrCreateKotlinClass(Double.class).toString());
                }
                Object second = list.get(1);
                if (second != null) {
                    second = ExpressionEvaluatorKt.asDouble(second);
                } else {
                    second = null;
                }
                if (second == null) {
                    throw new RunError.ParameterConversionFailure(1, list.get(1), Reflection.getOrCreateKotlinClass(Double.class).toString());
                }
                return f.invoke(first, second);
            }
        };
    }

    /**
     * Wraps a one-argument function over doubles: a null argument returns null without calling f,
     * while a non-null value that asDouble cannot convert fails with index 0.
     */
    public static final AnyFunc wrapDoubleDoubleFunc1(final Function1 f) {
        f.getClass();
        return new AnyFunc() {
            @Override
            public Object run(List<? extends Object> list) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                list.getClass();
                if (list.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, list.size());
                }
                Object obj = list.get(0);
                if (obj == null) {
                    return null;
                }
                Object t = list.get(0);
                if (t != null) {
                    t = ExpressionEvaluatorKt.asDouble(t);
                } else {
                    t = null;
                }
                if (t == null) {
                    throw new RunError.ParameterConversionFailure(0, list.get(0), Reflection.getOrCreateKotlinClass(Double.class).toString());
                }
                return f.invoke(t);
            }
        };
    }

    /**
     * Wraps a one-argument function over Integer. Only values that already are Integer instances
     * are accepted; unlike numberAsInt, a Double such as 3.0 is not narrowed and fails as a
     * conversion error.
     */
    public static final AnyFunc wrapIntBoolFunc1(final Function1 f) {
        f.getClass();
        return new AnyFunc() {
            @Override
            public Object run(List<? extends Object> list) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                list.getClass();
                if (list.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, list.size());
                }
                Object obj = list.get(0);
                if (obj == null) {
                    return null;
                }
                Object t = list.get(0);
                Object integer = t instanceof Integer ? (Integer) t : null;
                if (integer == null) {
                    throw new RunError.ParameterConversionFailure(0, list.get(0), Reflection.getOrCreateKotlinClass(Integer.class).toString());
                }
                return f.invoke(integer);
            }
        };
    }

    /**
     * Same shape as wrapIntBoolFunc1 but requires a String instance: null passes through as a null
     * result, and any other type, a number included, is a conversion failure.
     */
    public static final AnyFunc wrapStringStringFunc1(final Function1 f) {
        f.getClass();
        return new AnyFunc() {
            @Override
            public Object run(List<? extends Object> list) throws RunError.BadNumberOfArguments,
                    RunError.ParameterConversionFailure {
                list.getClass();
                if (list.size() != 1) {
                    throw new RunError.BadNumberOfArguments(1, list.size());
                }
                Object obj = list.get(0);
                if (obj == null) {
                    return null;
                }
                Object t = list.get(0);
                Object string = t instanceof String ? (String) t : null;
                if (string == null) {
                    throw new RunError.ParameterConversionFailure(0, list.get(0), Reflection.getOrCreateKotlinClass(String.class).toString());
                }
                return f.invoke(string);
            }
        };
    }
}
