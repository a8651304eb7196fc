/*
 * Keeps named sets of string values in memory and flips one value in or out of a set per toggle
 * call. Each toggle sends a signal on the change flow, and callers subscribed to that flow can
 * then re-query contains. Sets are created the first time they are toggled and are never removed.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;

public final class News4000InMemoryMembershipStore implements News4000MembershipStore {
    private final News4000ChangeSignal changed;
    private final Flow<Unit> membershipChanged;
    private final Map<String, Set<String>> sets = new LinkedHashMap();

    public News4000InMemoryMembershipStore() {
        News4000ChangeSignal news4000ChangeSignal = new News4000ChangeSignal();
        this.changed = news4000ChangeSignal;
        this.membershipChanged = news4000ChangeSignal.getFlow();
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000MembershipStore
    public boolean contains(String set, String value) {
        Set<String> members = this.sets.get(set);
        // A set that was never toggled reads as empty, and this lookup does not create it.
        return members == null ? false : members.contains(value);
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000MembershipStore
    public Flow<Unit> getMembershipChanged() {
        return this.membershipChanged;
    }

    @Override // fi.selbenix.maggio.library.n4k.News4000MembershipStore
    public void toggleMembership(String set, String value) {
        Set<String> members = this.sets.get(set);
        if (members == null) {
            members = new LinkedHashSet<>();
            this.sets.put(set, members);
        }
        // remove returns false when the value was absent, so the value is added instead; toggling
        // twice restores the original state.
        if (!members.remove(value)) {
            members.add(value);
        }
        // Sent on every toggle, since each call either adds or removes exactly one value.
        this.changed.send();
    }
}
