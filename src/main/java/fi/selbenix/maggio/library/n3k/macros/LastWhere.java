/*
 * Implements a two-argument macro that finds the last element of a list satisfying a predicate.
 * The list is evaluated once and every element is first converted to an EvaluationNamespace. The
 * predicate is then evaluated from the end of that converted list toward the start, returning the
 * first matching namespace, or null when none match.
 */
package fi.selbenix.maggio.library.n3k.macros;

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode;
import fi.selbenix.maggio.library.n3k.EvaluationContext;
import fi.selbenix.maggio.library.n3k.EvaluationNamespace;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.Macro;
import fi.selbenix.maggio.library.n3k.MapNamespace;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

public final class LastWhere implements Macro {

    public static final LastWhere INSTANCE = new LastWhere();

    private LastWhere() {
    }

    @Override
    public Object run(List<? extends ExpressionTreeNode> args, EvaluationContext ctx)
            throws RunError.BadNumberOfArguments, RunError.MissingRequiredValue, RunError.ParameterConversionFailure,
            RunError.ReturnValueConversionFailure {
        if (args.size() != 2) {
            throw new RunError.BadNumberOfArguments(2, args.size());
        }
        ExpressionTreeNode listNode = args.get(0);
        Object listValue = ExpressionEvaluatorKt.evaluate(listNode, ctx);
        if (listValue == null) {
            throw new RunError.MissingRequiredValue(listNode);
        }
        List list = listValue instanceof List ? (List) listValue : null;
        if (list == null) {
            throw new RunError.ParameterConversionFailure(0, listValue, "List<*>");
        }
        // Conversion is all-or-nothing: a null element, or one that asNamespace cannot convert,
        // makes the whole call fail before any predicate runs, and the error reports the entire
        // list as parameter 0.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object element : list) {
            EvaluationNamespace namespace = element == null ? null : ExpressionEvaluatorKt.asNamespace(element);
            if (namespace == null) {
                throw new RunError.ParameterConversionFailure(0, listValue, "List<EvaluationNamespace>");
            }
            arrayList.add(namespace);
        }
        // Search from the last element backwards
        Iterator it = CollectionsKt.reversed(arrayList).iterator();
        while (it.hasNext()) {
            EvaluationNamespace evaluationNamespace = (EvaluationNamespace) it.next();
            ExpressionTreeNode expressionTreeNode = args.get(1);
            // The converted namespace, not the raw element, is bound as element, and it is also
            // what gets returned.
            EvaluationContext evaluationContextWithOverlayNamespace = ctx.withOverlayNamespace(new MapNamespace(Collections.singletonMap("element", evaluationNamespace)));
            Object predicateResult = ExpressionEvaluatorKt.evaluate(expressionTreeNode, evaluationContextWithOverlayNamespace);
            Boolean bool = predicateResult instanceof Boolean ? (Boolean) predicateResult : null;
            if (bool == null) {
                throw new RunError.ReturnValueConversionFailure(predicateResult, Reflection.getOrCreateKotlinClass(Boolean.TYPE).toString());
            }
            // For items a, b, c where the predicate holds for a and c, c is tested first and
            // returned, so a and b are never tested; a non-Boolean result stops the search with an
            // error.
            if (bool.booleanValue()) {
                return evaluationNamespace;
            }
        }
        return null;
    }
}
