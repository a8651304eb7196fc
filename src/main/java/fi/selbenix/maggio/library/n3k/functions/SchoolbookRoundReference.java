/*
 * Exposes RoundKt.schoolbookRound as a Function1 object that can be passed wherever a Function1 is
 * expected; the generic invoke unboxes any Number to a double and boxes the rounded result.
 */
package fi.selbenix.maggio.library.n3k.functions;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class SchoolbookRoundReference extends FunctionReferenceImpl implements Function1 {
    public static final SchoolbookRoundReference INSTANCE = new SchoolbookRoundReference();

    public final Double invoke(double d) {
        return Double.valueOf(RoundKt.schoolbookRound(d));
    }

    public SchoolbookRoundReference() {
        super(1, RoundKt.class, "schoolbookRound", "schoolbookRound(D)D", 1);
    }

    @Override
    public Object invoke(Object obj) {
        // The cast to Number makes a non-numeric argument fail with ClassCastException, while an
        // Integer is widened to double.
        return invoke(((Number) obj).doubleValue());
    }
}
