/*
 * Implements a two-argument optional-mapping macro: the first argument is evaluated, and only when
 * it is non-null is the second evaluated with that value bound as optValue, its result being
 * returned.
 */
package fi.selbenix.maggio.library.n3k.macros;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.maggio.library.n3k.EvaluationContext;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.Macro;
import fi.selbenix.maggio.library.n3k.MapNamespace;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.Collections;
import java.util.List;

public final class OptMap implements Macro {

    public static final OptMap INSTANCE = new OptMap();

    private OptMap() {
    }

    @Override
    public Object run(List<? extends ExpressionTreeNode> args, EvaluationContext ctx)
            throws RunError.BadNumberOfArguments {
        if (args.size() != 2) {
            throw new RunError.BadNumberOfArguments(2, args.size());
        }
        Object optValue = ExpressionEvaluatorKt.evaluate(args.get(0), ctx);
        // A null input short-circuits to null without evaluating the mapping expression, so here
        // it is not an error as it is in the list macros.
        if (optValue == null) {
            return null;
        }
        EvaluationContext evaluationContextWithOverlayNamespace = ctx.withOverlayNamespace(new MapNamespace(Collections.singletonMap("optValue", optValue)));
        return ExpressionEvaluatorKt.evaluate(args.get(1), evaluationContextWithOverlayNamespace);
    }
}
