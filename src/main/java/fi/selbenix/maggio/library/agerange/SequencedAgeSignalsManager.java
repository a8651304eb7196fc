/*
 * Replays a list of AgeSignalsManager instances, one per access request. requestAgeSignalsAccess
 * advances a shared index and clamps it at the last element, so the final manager keeps answering.
 * The other two calls delegate to whichever manager the latest access request selected.
 */
package fi.selbenix.maggio.library.agerange;

import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsAccessRequest;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.ApplicableAgeFeaturesRequest;

import java.util.List;

import kotlin.collections.CollectionsKt;

final class SequencedAgeSignalsManager implements AgeSignalsManager {
    private final List<AgeSignalsManager> managers;
    /**
     * Starts at -1, meaning no access request has been made yet.
     */
    private int index;

    public SequencedAgeSignalsManager(List<? extends AgeSignalsManager> managers) {
        managers.getClass();
        this.managers = (List<AgeSignalsManager>) managers;
        this.index = -1;
    }

    public Task checkAgeSignals(AgeSignalsRequest ageSignalsRequest) {
        ageSignalsRequest.getClass();
        // Expects requestAgeSignalsAccess to have run first, since -1 is not a valid list
        // position.
        Task task = ((AgeSignalsManager) this.managers.get(this.index)).checkAgeSignals(ageSignalsRequest);
        task.getClass();
        return task;
    }

    public Task getApplicableAgeFeatures(ApplicableAgeFeaturesRequest applicableAgeFeaturesRequest) {
        applicableAgeFeaturesRequest.getClass();
        // Clamps -1 to 0, so this call works before any access request by using the first manager.
        Task task = ((AgeSignalsManager) this.managers.get(Math.max(this.index, 0))).getApplicableAgeFeatures(applicableAgeFeaturesRequest);
        task.getClass();
        return task;
    }

    public Task requestAgeSignalsAccess(AgeSignalsAccessRequest ageSignalsAccessRequest) {
        ageSignalsAccessRequest.getClass();
        // With three managers, successive calls use indices 0, 1, 2, 2, 2…; the index is stored
        // before delegating, so later checks use the same manager.
        int nextIndex = Math.min(this.index + 1, CollectionsKt.getLastIndex(this.managers));
        this.index = nextIndex;
        Task task = ((AgeSignalsManager) this.managers.get(nextIndex)).requestAgeSignalsAccess(ageSignalsAccessRequest);
        task.getClass();
        return task;
    }
}
