/*
 * Builds scripted AgeSignalsManager fakes from a comma-separated string and adapts Play Tasks to
 * coroutines. debugAgeSignalsManager splits the string and turns each trimmed entry into a
 * FakeAgeSignalsManager through fakeAgeSignalsManager. It wraps them in a
 * SequencedAgeSignalsManager, so successive access requests replay the entries in order. await
 * suspends until a Task completes and resumes with its result or its exception.
 */
package fi.selbenix.maggio.library.agerange;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.model.AgeSignalsErrorCode;
import com.google.android.play.agesignals.model.AgeSignalsStatus;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import fi.selbenix.common.Log;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class AgeRangeRequesterKt {
    static final long REQUEST_TIMEOUT;
    private static final String DEBUG_RESULT_EXTRA = "age_range_result";

    static {
        // Twenty seconds, in milliseconds.
        REQUEST_TIMEOUT = 20_000L;
    }

    /**
     * Package-visible entry point that forwards to the private debugAgeSignalsManager.
     */
    public static final AgeSignalsManager access$debugAgeSignalsManager(String str) {
        return debugAgeSignalsManager(str);
    }

    /**
     * Suspends the caller until the Task completes. The continuation is intercepted, so resumption
     * goes through the caller's dispatcher instead of the Task's listener thread.
     */
    static final <T> Object await(Task task, Continuation continuation) {
        CancellableContinuationImpl cancellableContinuationImpl = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        // Must run before the continuation is handed out. Cancelling the caller then ends the
        // wait, though the Task itself keeps running since no cancel handler touches it.
        cancellableContinuationImpl.initCancellability();
        task.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public final void onComplete(Task task2) {
                task2.getClass();
                if (task2.isSuccessful()) {
                    cancellableContinuationImpl.resumeWith(task2.getResult());
                    return;
                }
                Exception exception = task2.getException();
                // A Task that fails or is cancelled can carry no exception. One is supplied so the
                // coroutine still resumes with a failure and does not stay suspended.
                if (exception == null) {
                    exception = new IllegalStateException("Task cancelled");
                }
                cancellableContinuationImpl.resumeWith(ResultKt.createFailure(exception));
            }
        });
        // Returns the suspension marker while the Task is pending, or the value or exception at
        // once if the listener has already resumed.
        return cancellableContinuationImpl.getResult();
    }

    private static final AgeSignalsManager debugAgeSignalsManager(String value) {
        // Splits on every comma, so "not_eligible,13-17,18+" gives three entries, each trimmed
        // before parsing.
        Iterable entries = StringsKt.split(value, new char[]{','}, false, 0);
        ArrayList managers = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            AgeSignalsManager fakeAgeSignalsManager = fakeAgeSignalsManager(StringsKt.trim((String) it.next()).toString());
            if (fakeAgeSignalsManager == null) {
                // A single unparsable entry discards the whole string and returns null rather than
                // a partial sequence.
                Log.error("Ignoring age_range_result '" + value + "': see AGENTS.md for the values");
                return null;
            }
            managers.add(fakeAgeSignalsManager);
        }
        // Entry order is the order in which access requests will be answered.
        return new SequencedAgeSignalsManager(managers);
    }

    // Accepts a named state or an age range such as "13-17" or "18+".
    private static final AgeSignalsManager fakeAgeSignalsManager(String entry) {
        // Each entry gets its own fake so its scripted results do not overwrite another entry's.
        FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
        switch (entry) {
            case "not_eligible":
                setStatus(fakeAgeSignalsManager, AgeSignalsStatus.NOT_SHARED);
                return fakeAgeSignalsManager;
            case "shared":
                setStatus(fakeAgeSignalsManager, AgeSignalsStatus.SHARED);
                // Scripts both a SHARED access status and an age result with no bounds set. A
                // later age check then has something to return.
                fakeAgeSignalsManager.setNextAgeSignalsResult(AgeSignalsResult.builder().build());
                return fakeAgeSignalsManager;
            case "error":
                // This entry makes the access request fail with INTERNAL_ERROR instead of
                // returning any status.
                fakeAgeSignalsManager.setNextRequestAgeSignalsAccessException(new AgeSignalsException(AgeSignalsErrorCode.INTERNAL_ERROR));
                return fakeAgeSignalsManager;
            case "verification_required":
                setStatus(fakeAgeSignalsManager, AgeSignalsStatus.VERIFICATION_REQUIRED);
                return fakeAgeSignalsManager;
            default:
                break;
        }
        // The whole entry must match. "13-17" gives group 1 "13" and group 2 "17"; "18+" takes the
        // plus branch, so group 2 is null.
        MatchResult matchEntire = new Regex("(\\d+)(?:-(\\d+)|\\+)").matchEntire(entry);
        if (matchEntire == null) {
            return null;
        }
        setStatus(fakeAgeSignalsManager, AgeSignalsStatus.SHARED);
        AgeSignalsResult.Builder builder = AgeSignalsResult.builder();
        MatchGroup matchGroup = matchEntire.getGroups().get(2);
        // Traced: "13-17" scripts lower 13 and upper 17; "18+" scripts lower 18 with upper null.
        fakeAgeSignalsManager.setNextAgeSignalsResult(builder.setAgeLower(Integer.parseInt(matchEntire.getGroupValues().get(1))).setAgeUpper(matchGroup != null ? Integer.valueOf(Integer.parseInt(matchGroup.getValue())) : null).build());
        return fakeAgeSignalsManager;
    }

    /**
     * Scripts the next access request to return a result carrying only this status.
     */
    private static final void setStatus(FakeAgeSignalsManager fakeAgeSignalsManager, int status) {
        fakeAgeSignalsManager.setNextAgeSignalsAccessResult(AgeSignalsAccessResult.builder().setAgeSignalsStatus(status).build());
    }
}
