/*
 * A variadic predicate returns TRUE only when every argument counts as empty, and with no
 * arguments it also returns TRUE. The loop stops at the first non-empty argument and returns
 * FALSE.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IsEmptyKt {
    private static final AnyFunc isEmptyFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) {
            Iterator<?> it = arguments.iterator();
            while (it.hasNext()) {
                Object argument = it.next();
                // Starting at true makes a null argument count as empty.
                boolean empty = true;
                if (argument != null) {
                    if (argument instanceof String) {
                        if (((CharSequence) argument).length() != 0) {
                            empty = false;
                        }
                    } else if (argument instanceof List) {
                        empty = ((List) argument).isEmpty();
                    } else if (argument instanceof Map) {
                        empty = ((Map) argument).isEmpty();
                    } else if (argument instanceof Set) {
                        empty = ((Set) argument).isEmpty();
                    } else {
                        // Every other type, including numbers and booleans, counts as non-empty.
                        // For example ("", null, 0) returns FALSE when it reaches 0.
                        empty = false;
                    }
                }
                if (!empty) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        }
    };

    public static final AnyFunc isEmptyFunc() {
        return isEmptyFunc;
    }
}
