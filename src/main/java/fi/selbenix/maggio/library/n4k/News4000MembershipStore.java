/*
 * Contract for checking and toggling string membership in named sets, with a flow of change
 * signals.
 */
package fi.selbenix.maggio.library.n4k;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;

public interface News4000MembershipStore {
    boolean contains(String set, String value);

    Flow<Unit> getMembershipChanged();

    void toggleMembership(String set, String value);
}
