/*
 * Two data-less event flows: app foreground and clock changes.
 */
package fi.selbenix.maggio.library.streak;

import kotlinx.coroutines.flow.Flow;

public interface StreakLifecycleSignals {
    Flow<kotlin.Unit> getForeground();

    Flow<kotlin.Unit> getClockChanged();
}
