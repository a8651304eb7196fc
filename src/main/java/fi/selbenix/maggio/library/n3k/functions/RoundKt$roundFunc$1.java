package fi.selbenix.maggio.library.n3k.functions;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class RoundKt$roundFunc$1 extends FunctionReferenceImpl implements Function1 {
    public static final RoundKt$roundFunc$1 INSTANCE = new RoundKt$roundFunc$1();

    public final Double invoke(double d) {
        return Double.valueOf(RoundKt.schoolbookRound(d));
    }

    public RoundKt$roundFunc$1() {
        super(1, RoundKt.class, "schoolbookRound", "schoolbookRound(D)D", 1);
    }

    /**
     * The argument must be a Number. Any other type fails the cast, and null fails when unboxed.
     */
    @Override
    public Object invoke(Object obj) {
        return invoke(((Number) obj).doubleValue());
    }
}
