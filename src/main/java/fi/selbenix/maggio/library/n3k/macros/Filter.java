/*
 * Implements a two-argument list filter macro: the first argument is evaluated once to a List,
 * then the second argument is evaluated as a predicate for each element. Elements whose predicate
 * yields true are collected in their original order into a new ArrayList.
 */
package fi.selbenix.maggio.library.n3k.macros;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.maggio.library.n3k.EvaluationContext;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.Macro;
import fi.selbenix.maggio.library.n3k.MapNamespace;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Reflection;

public final class Filter implements Macro {

    public static final Filter INSTANCE = new Filter();

    private Filter() {
    }

    @Override
    public Object run(List<? extends ExpressionTreeNode> args, EvaluationContext ctx)
            throws RunError.BadNumberOfArguments, RunError.MissingRequiredValue, RunError.ParameterConversionFailure,
            RunError.ReturnValueConversionFailure {
        // The argument count is checked before any argument is evaluated, so a wrong count
        // triggers no evaluation at all.
        if (args.size() != 2) {
            throw new RunError.BadNumberOfArguments(2, args.size());
        }
        ExpressionTreeNode listNode = args.get(0);
        Object listValue = ExpressionEvaluatorKt.evaluate(listNode, ctx);
        if (listValue == null) {
            throw new RunError.MissingRequiredValue(listNode);
        }
        // A non-null value that is not a List fails as parameter 0, with the expected type given
        // as text.
        List list = listValue instanceof List ? (List) listValue : null;
        if (list == null) {
            throw new RunError.ParameterConversionFailure(0, listValue, "List<*>");
        }
        ArrayList arrayList = new ArrayList();
        for (Object element : list) {
            ExpressionTreeNode expressionTreeNode = args.get(1);
            // The predicate node is evaluated again for every element, in a context where the name
            // element refers to the current item; null items are bound as well.
            EvaluationContext evaluationContextWithOverlayNamespace = ctx.withOverlayNamespace(new MapNamespace(Collections.singletonMap("element", element)));
            Object predicateResult = ExpressionEvaluatorKt.evaluate(expressionTreeNode, evaluationContextWithOverlayNamespace);
            Boolean bool = predicateResult instanceof Boolean ? (Boolean) predicateResult : null;
            if (bool == null) {
                // Any non-Boolean result, including null, aborts the whole filter. For example,
                // [1, 2, 3] with a predicate true for odd items gives [1, 3], and an empty list
                // returns an empty result without evaluating the predicate.
                throw new RunError.ReturnValueConversionFailure(predicateResult, Reflection.getOrCreateKotlinClass(Boolean.TYPE).toString());
            }
            if (bool.booleanValue()) {
                arrayList.add(element);
            }
        }
        return arrayList;
    }
}
