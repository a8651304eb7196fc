/*
 * Adapts a one-argument function to the AnyFunc list interface: run checks that exactly one
 * argument arrived, passes a null argument straight through as a null result, converts the
 * argument with convert0, and hands the converted value to f.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ConvertingFunc1 implements AnyFunc {
    final Function1 convert0;
    final Function1 f;

    public ConvertingFunc1(Function1 convert0, Function1 f) {
        this.convert0 = convert0;
        this.f = f;
    }

    @Override
    public final Object run(List<? extends Object> list) throws RunError.BadNumberOfArguments {
        // Dereferencing list makes a null list fail with NullPointerException before the size
        // check.
        list.getClass();
        if (list.size() != 1) {
            throw new RunError.BadNumberOfArguments(1, list.size());
        }
        // A null argument returns null without calling convert0 or f.
        if (list.get(0) == null) {
            return null;
        }
        Object converted = convert0.invoke(list.get(0));
        if (converted == null) {
            // The parameter type name is only known where the function is inlined
            list.get(0);
            Intrinsics.needClassReification();
            throw null;
        }
        return f.invoke(converted);
    }
}
