/*
 * Runs a task at once on the calling thread when MaggioStandalone is in the Ok state. Otherwise it
 * defers the task with a one-shot state listener, which removes itself and calls execute again on
 * the next state change, so a change to any other state defers the task again.
 */
package fi.selbenix.maggio.library;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

public final class AppStateExecutor implements Executor {
  @Override
  public void execute(Runnable runnable) {
    MaggioStandalone maggioStandalone = MaggioStandalone.INSTANCE;
    if (maggioStandalone.getState() == AppState.Ok.INSTANCE) {
      // A null runnable is dropped silently.
      if (runnable != null) {
        runnable.run();
        return;
      }
      return;
    }
    // Defer until the app state changes, then try again
    maggioStandalone.addAppStateListener(new MaggioStandalone.AppStateListener() {
      @Override
      public void onAppStateChanged(AppState appState, String str) {
        Intrinsics.checkNotNullParameter(appState, "appState");
        MaggioStandalone maggioStandalone2 = MaggioStandalone.INSTANCE;
        // The listener is removed before the retry, so each deferral fires once.
        maggioStandalone2.removeAppStateListener(this);
        AppStateExecutor.this.execute(runnable);
      }
    });
  }
}
