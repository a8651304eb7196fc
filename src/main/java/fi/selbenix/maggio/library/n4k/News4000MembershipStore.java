package fi.selbenix.maggio.library.n4k;

import unnamed.bg4;

public interface News4000MembershipStore {
    boolean contains(String set, String value);

    bg4 getMembershipChanged();

    /**
     * In the in-memory store, this adds an absent value and removes a present one.
     */
    void toggleMembership(String set, String value);
}
