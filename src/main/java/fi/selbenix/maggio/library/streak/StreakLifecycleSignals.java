package fi.selbenix.maggio.library.streak;

import unnamed.SignalFlow;

/**
 * Signals for returning to the foreground and for clock changes.
 */
public interface StreakLifecycleSignals {
    SignalFlow getForeground();

    SignalFlow getClockChanged();
}
