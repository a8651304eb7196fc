/*
 * Adapts a two-argument function to AnyFunc: run requires exactly two arguments, converts each one
 * with its own converter in order, and calls f with both results. Unlike the one-argument variant,
 * a null argument is not passed through as null; it goes to the converter like any other value.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ConvertingFunc2 implements AnyFunc {
    final Function1 convert0;
    final Function1 convert1;
    final Function2 f;

    public ConvertingFunc2(Function1 convert0, Function1 convert1, Function2 f) {
        this.convert0 = convert0;
        this.convert1 = convert1;
        this.f = f;
    }

    @Override
    public final Object run(List<? extends Object> list) throws RunError.BadNumberOfArguments {
        list.getClass();
        if (list.size() != 2) {
            throw new RunError.BadNumberOfArguments(2, list.size());
        }
        // The first argument is converted and checked before convert1 runs, so a failed first
        // conversion ends the call without touching the second argument.
        Object first = convert0.invoke(list.get(0));
        if (first == null) {
            // The parameter type name is only known where the function is inlined
            list.get(0);
            Intrinsics.needClassReification();
            throw null;
        }
        Object second = convert1.invoke(list.get(1));
        if (second == null) {
            list.get(1);
            Intrinsics.needClassReification();
            throw null;
        }
        return f.invoke(first, second);
    }
}
