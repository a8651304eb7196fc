/*
 * Decides whether a membership test holds by asking the store if the test's set contains the
 * test's value.
 */
package fi.selbenix.maggio.library.n4k;

import kotlin.NoWhenBranchMatchedException;

public final class News4000MembershipStoreKt {
    /**
     * Only Contains tests are evaluated. Any other kind throws NoWhenBranchMatchedException.
     */
    public static final boolean passes(News4000MembershipStore store, News4000Test test) {
        if (test instanceof News4000Test.Contains) {
            News4000Test.Contains contains = (News4000Test.Contains) test;
            // The answer comes straight from the store; for the in-memory store, a set that was
            // never toggled gives false.
            return store.contains(contains.getSet(), contains.getValue());
        }
        throw new NoWhenBranchMatchedException();
    }
}
