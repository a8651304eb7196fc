/*
 * Auth state whose user id is wrapped once in a MutableStateFlow and exposed read-only; nothing in
 * this class ever updates it.
 */
package fi.selbenix.maggio.library.streak;

import kotlinx.coroutines.flow.StateFlow;

import kotlinx.coroutines.flow.StateFlowKt;

/**
 * A fixed-answer {@link StreakAuthState}.
 */
public final class StreakFixedAuthState implements StreakAuthState {
    private final StateFlow userId;

    public StreakFixedAuthState(String userId) {
        this.userId = StateFlowKt.MutableStateFlow(userId);
    }

    @Override
    public StateFlow getUserId() {
        return userId;
    }

    public static final int $stable = 8;
}
