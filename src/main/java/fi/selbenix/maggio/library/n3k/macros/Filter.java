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

/**
 * Keeps the elements of a list for which a predicate expression is true. Takes exactly two
 * arguments: the list expression and the predicate.
 */
public final class Filter implements Macro {

    public static final Filter INSTANCE = new Filter();

    private Filter() {
    }

    @Override
    public Object run(List<? extends ExpressionTreeNode> args, EvaluationContext ctx)
            throws RunError.BadNumberOfArguments, RunError.MissingRequiredValue, RunError.ParameterConversionFailure,
            RunError.ReturnValueConversionFailure {
        // The arity check comes before any evaluation, so a wrong call never evaluates its
        // arguments.
        if (args.size() != 2) {
            throw new RunError.BadNumberOfArguments(2, args.size());
        }
        ExpressionTreeNode obj = args.get(0);
        Object objEvaluate = ExpressionEvaluatorKt.evaluate(obj, ctx);
        if (objEvaluate == null) {
            throw new RunError.MissingRequiredValue(obj);
        }
        // A null list is reported as a missing value; any non-list value is reported as a
        // conversion failure of argument 0.
        List list = objEvaluate instanceof List ? (List) objEvaluate : null;
        if (list == null) {
            throw new RunError.ParameterConversionFailure(0, objEvaluate, "List<*>");
        }
        ArrayList arrayList = new ArrayList();
        for (Object obj2 : list) {
            ExpressionTreeNode expressionTreeNode = args.get(1);
            // Each element, null included, is bound as "element" in an overlay over the caller's
            // context. The predicate is re-evaluated per element.
            EvaluationContext evaluationContextWithOverlayNamespace = ctx.withOverlayNamespace(new MapNamespace(Collections.singletonMap("element", obj2)));
            Object objEvaluate2 = ExpressionEvaluatorKt.evaluate(expressionTreeNode, evaluationContextWithOverlayNamespace);
            // The predicate must yield a Boolean. Null or any other type aborts the whole filter.
            Boolean bool = objEvaluate2 instanceof Boolean ? (Boolean) objEvaluate2 : null;
            if (bool == null) {
                throw new RunError.ReturnValueConversionFailure(objEvaluate2, Reflection.getOrCreateKotlinClass(Boolean.TYPE).toString());
            }
            if (bool.booleanValue()) {
                arrayList.add(obj2);
            }
        }
        // This is always a new list in the source order. An empty input gives an empty result.
        return arrayList;
    }
}
