/*
 * Per-user local streak persistence: load returns the stored state, the insert, resolve and delete
 * methods change actions, pending ids and completed days, and close or closeAndDelete end its use.
 */
package fi.selbenix.maggio.library.streak;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

public interface StreakStore {
    StreakLocalState load();

    void insertAction(StreakActionKind kind, StreakAction action);

    void insertPending(StreakActionKind kind, StreakPendingId id);

    void insertCompletedDay(LocalDate day);

    void resolve(StreakActionKind kind, List<StreakRules.Resolution.Resolved> resolved);

    void deleteActions(List<String> ids);

    void deletePending(List<String> ids);

    void deleteCompletedDays(List<LocalDate> days);

    void deleteBefore(Instant cutoff);

    void close();

    void closeAndDelete();
}
