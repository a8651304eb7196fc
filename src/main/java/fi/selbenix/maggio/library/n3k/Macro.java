/*
 * Interface for a callable that takes unevaluated expression tree nodes and an evaluation context,
 * returns a result, and declares the evaluation and run errors it may throw.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;

import java.util.List;

public interface Macro {
    Object run(List<? extends ExpressionTreeNode> parameter, EvaluationContext evaluationContext) throws EvaluationError.BadExpressionType, EvaluationError.FontNotFound, EvaluationError.IncompleteValue, EvaluationError.MissingValue, RunError.BadNumberOfArguments, RunError.MissingRequiredValue, RunError.ParameterConversionFailure, RunError.ReturnValueConversionFailure;
}
