package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;

/**
 * The round function of layout expressions.
 */
public final class RoundKt {
    private static final AnyFunc roundFunc = HelperTypesKt.wrapDoubleDoubleFunc1(SchoolbookRoundReference.INSTANCE);

    private RoundKt() {
    }

    public static final AnyFunc getRoundFunc() {
        return roundFunc;
    }

    /**
     * Rounds halves away from zero, as taught in school: 2.5 gives 3 and -2.5 gives -3.
     */
    public static final double schoolbookRound(double value) {
        return Math.signum(value) * Math.floor(Math.abs(value) + 0.5);
    }
}
