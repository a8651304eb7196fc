package fi.selbenix.maggio.library.n4k;

import unnamed.aw2;

public final class News4000MembershipStoreKt {
    /**
     * Only Contains tests are evaluated. Any other kind reaches aw2.a() and then yields false.
     */
    public static final boolean passes(News4000MembershipStore store, News4000Test test) {
        if (test instanceof News4000Test.Contains) {
            News4000Test.Contains contains = (News4000Test.Contains) test;
            return store.contains(contains.getSet(), contains.getValue());
        }
        aw2.a();
        return false;
    }
}
