/*
 * Implements a three-argument conditional macro that evaluates its first argument as a Boolean and
 * then evaluates and returns only one of the other two.
 */
package fi.selbenix.maggio.library.n3k.macros;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.maggio.library.n3k.EvaluationContext;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.Macro;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Reflection;

public final class If implements Macro {

    public static final If INSTANCE = new If();

    private If() {
    }

    @Override
    public Object run(List<? extends ExpressionTreeNode> args, EvaluationContext ctx)
            throws RunError.BadNumberOfArguments, RunError.MissingRequiredValue, RunError.ParameterConversionFailure {
        if (args.size() != 3) {
            throw new RunError.BadNumberOfArguments(3, args.size());
        }
        ExpressionTreeNode conditionNode = args.get(0);
        Object condition = ExpressionEvaluatorKt.evaluate(conditionNode, ctx);
        // A null condition is reported as a missing value for the condition node, which is a
        // different error from the conversion failure for a non-Boolean value below.
        if (condition == null) {
            throw new RunError.MissingRequiredValue(conditionNode);
        }
        Boolean bool = condition instanceof Boolean ? (Boolean) condition : null;
        if (bool == null) {
            throw new RunError.ParameterConversionFailure(0, condition, Reflection.getOrCreateKotlinClass(Boolean.TYPE).toString());
        }
        // True picks index 1 and false picks index 2; the branch not taken is never evaluated, so
        // its errors cannot surface.
        return ExpressionEvaluatorKt.evaluate(args.get(bool.booleanValue() ? 1 : 2), ctx);
    }
}
