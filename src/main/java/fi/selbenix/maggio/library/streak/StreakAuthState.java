package fi.selbenix.maggio.library.streak;

import kotlinx.coroutines.flow.StateFlow;

/**
 * The streak client's authentication seam: the signed-in user the streak syncs against.
 */
public interface StreakAuthState {
    /**
     * A StateFlow always holds a current value, readable without suspending.
     */
    StateFlow<String> getUserId();
}
