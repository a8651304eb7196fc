/*
 * Fetches the current Firebase Cloud Messaging token and hands it to the caller's callbacks.
 * updateToken starts the request and registers success and failure listeners that run on the main
 * thread. The pending Task is kept in instanceIdTask until either listener fires, and that
 * listener then clears it. Failures are also reported through Librarian before the error callback
 * runs.
 */
package fi.selbenix.maggio.library.notifications;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.messaging.FirebaseMessaging;

import fi.selbenix.maggio.library.Librarian;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FirebaseTokenUpdater {
    public static final int $stable = 8;
    private Task instanceIdTask;

    public static Unit $r8$lambda$4hQ5N8BgbCe5aTnQUaUKjxXX18Y(final Function1 function1, final FirebaseTokenUpdater updater,
            final String s) {
        return updater.onTokenReceived(function1, s);
    }

    /**
     * Runs the given listener with one value and discards its result.
     */
    public static void $r8$lambda$H1eungnR_tPTtkl3kHYHhrS2wkA(final Function1 listener,
            final Object o) {
        invokeListener(listener, o);
    }

    private static final void invokeListener(final Function1 listener, final Object o) {
        listener.invoke(o);
    }

    public final void updateToken(final Function1<? super String, Unit> onToken, final Function1<? super Exception, Unit> onError) {
        onToken.getClass();
        onError.getClass();
        // Each call starts a new token request and replaces the stored task.
        final Task tokenTask = FirebaseMessaging.getInstance().getToken();
        tokenTask.getClass();
        tokenTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, s -> onTokenReceived(onToken, (String) s));
        tokenTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, (OnFailureListener) e -> onTokenFailed(onError, e));
        this.instanceIdTask = tokenTask;
    }

    private final Unit onTokenReceived(final Function1 onToken, final String s) {
        onToken.invoke(s);
        // The task is cleared only after the callback, so it stays referenced while onToken runs.
        this.instanceIdTask = null;
        return Unit.INSTANCE;
    }

    private final Unit onTokenFailed(final Function1 onError, final Exception e) {
        e.getClass();
        Librarian.reportError("Error getting Firebase ID", e);
        onError.invoke(e);
        this.instanceIdTask = null;
        return Unit.INSTANCE;
    }
}
