/*
 * A two-argument function looks up a string key in a namespace. The first argument must convert
 * through asNamespace, or the call fails at index 0. The second must already be a String, or it
 * fails at index 1. The result is whatever namespace.get returns for the key.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.EvaluationNamespace;
import fi.selbenix.maggio.library.n3k.ExpressionEvaluatorKt;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Reflection;

public final class GetAttrKt {
    private static final AnyFunc getAttrFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            if (arguments.size() != 2) {
                throw new RunError.BadNumberOfArguments(2, arguments.size());
            }
            Object namespaceArgument = arguments.get(0);
            // A null first argument skips asNamespace and goes straight to the index-0 failure.
            EvaluationNamespace namespace = namespaceArgument != null ? ExpressionEvaluatorKt.asNamespace(namespaceArgument) : null;
            if (namespace == null) {
                throw new RunError.ParameterConversionFailure(0, arguments.get(0), Reflection.getOrCreateKotlinClass(EvaluationNamespace.class).toString());
            }
            Object keyArgument = arguments.get(1);
            // No conversion is attempted, so a number or other non-String key fails even if it
            // would print as a valid key.
            String key = keyArgument instanceof String ? (String) keyArgument : null;
            if (key != null) {
                return namespace.get(key);
            }
            throw new RunError.ParameterConversionFailure(1, arguments.get(1), Reflection.getOrCreateKotlinClass(String.class).toString());
        }
    };

    public static final AnyFunc getGetAttrFunc() {
        return getAttrFunc;
    }
}
