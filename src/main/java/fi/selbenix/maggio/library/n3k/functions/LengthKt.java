/*
 * A one-argument function returns the length of a string, list or collection wrapper as an
 * Integer. A null argument gives null. Any other type throws ParameterConversionFailure naming
 * Integer as the expected type. Strings are measured in grapheme clusters.
 */
package fi.selbenix.maggio.library.n3k.functions;

import android.icu.text.BreakIterator;

import fi.selbenix.maggio.library.n3k.AnyFunc;
import fi.selbenix.maggio.library.n3k.EvaluationNamespaceCollectionWrapper;
import fi.selbenix.maggio.library.n3k.RunError;

import java.util.List;

import kotlin.jvm.internal.Reflection;

public final class LengthKt {
    private static final AnyFunc lengthFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) throws RunError.BadNumberOfArguments,
                RunError.ParameterConversionFailure {
            if (arguments.size() != 1) {
                throw new RunError.BadNumberOfArguments(1, arguments.size());
            }
            Object result = null;
            if (arguments.get(0) == null) {
                return null;
            }
            Object argument = arguments.get(0);
            // Maps and Sets are not matched here, unlike in the emptiness check, so they fail
            // conversion. A wrapper is measured by the size of the collection it returns.
            Integer length = argument != null ? argument instanceof String ? Integer.valueOf(LengthKt.stringLength((String) argument)) : argument instanceof List ? Integer.valueOf(((List) argument).size()) : argument instanceof EvaluationNamespaceCollectionWrapper ? Integer.valueOf(((EvaluationNamespaceCollectionWrapper) argument).getCollection().size()) : null : null;
            if (length != null) {
                result = length;
            } else if (length == null) {
                throw new RunError.ParameterConversionFailure(0, arguments.get(0), Reflection.getOrCreateKotlinClass(Integer.class).toString());
            }
            return result;
        }
    };

    // Counts user-perceived characters (grapheme clusters) rather than UTF-16 units.
    private static final int stringLength(String text) {
        // For example, "e" followed by a combining acute accent is two UTF-16 units but only one
        // character break, so its length is 1.
        BreakIterator characterInstance = BreakIterator.getCharacterInstance();
        characterInstance.setText(text);
        int count = 0;
        // Each next() moves to the next boundary after the start, so the number of steps before
        // DONE is the number of clusters, and an empty string gives 0.
        while (characterInstance.next() != BreakIterator.DONE) {
            count++;
        }
        return count;
    }

    public static final AnyFunc getLengthFunc() {
        return lengthFunc;
    }
}
