/*
 * A variadic predicate returns TRUE when all arguments are null, including when there are none,
 * and returns FALSE at the first non-null argument.
 */
package fi.selbenix.maggio.library.n3k.functions;

import fi.selbenix.maggio.library.n3k.AnyFunc;

import java.util.Iterator;
import java.util.List;

public final class IsNilKt {
    private static final AnyFunc isNilFunc = new AnyFunc() {
        @Override
        public Object run(List<? extends Object> arguments) {
            // With an empty list the loop is skipped and the result falls through to TRUE.
            if (!arguments.isEmpty()) {
                Iterator<?> it = arguments.iterator();
                while (it.hasNext()) {
                    if (it.next() != null) {
                        return Boolean.FALSE;
                    }
                }
            }
            return Boolean.TRUE;
        }
    };

    public static final AnyFunc isNilFunc() {
        return isNilFunc;
    }
}
