/*
 * A singleton that tracks the app's launch state and notifies registered listeners on the two
 * launch callbacks. create builds the MaggioStandaloneApp, registers this object as its launch
 * listener and moves the state from UNINITIALIZED to WAITING. onAppReadyToLaunch sets Ok.
 * onAppInitializationFailed sets RECOVERABLE_ERROR and passes the error code on. State, listeners
 * and reported codes are static, so they are shared process-wide. setSdCardMissing and create
 * change the state without notifying listeners.
 */
package fi.selbenix.maggio.library;

import android.app.Application;

import fi.selbenix.maggio.library.notifications.NotificationsManager;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class MaggioStandalone implements MaggioStandaloneApp.AppLaunchListener {
  public static final MaggioStandalone INSTANCE = new MaggioStandalone();
  private static final Set appStateListeners = new LinkedHashSet();
  /**
   * Error codes already reported. The set is never cleared, so a code that recurs, for example
   * after a retry, is reported once per process.
   */
  private static final Set initErrorsSent = new LinkedHashSet();
  private static MaggioStandaloneApp maggioStandaloneApp;
  private static AppState state = AppState.UNINITIALIZED;

  public interface AppStateListener {
    void onAppStateChanged(AppState appState, String str);
  }

  private MaggioStandalone() {
  }

  private final void notifyAppStateListeners(String errorCode) {
    // The loop iterates a copy so a listener can remove itself during the callback, as
    // AppStateExecutor's one-shot listener does. Every listener receives the same current state.
    Iterator it = CollectionsKt.toSet(appStateListeners).iterator();
    while (it.hasNext()) {
      ((AppStateListener) it.next()).onAppStateChanged(state, errorCode);
    }
  }

  public final void addAppStateListener(AppStateListener appStateListener) {
    Intrinsics.checkNotNullParameter(appStateListener, "appStateListener");
    appStateListeners.add(appStateListener);
  }

  public final void create(Application application, UserProfile userProfile, NotificationsManager notificationsManager) {
    Intrinsics.checkNotNullParameter(application, "application");
    Intrinsics.checkNotNullParameter(userProfile, "userProfile");
    Intrinsics.checkNotNullParameter(notificationsManager, "notificationsManager");
    maggioStandaloneApp = new MaggioStandaloneApp(application, userProfile, notificationsManager);
    // The launch listener is set before the state becomes WAITING, and create has to run before
    // any launch callback can reach this object.
    maggioStandaloneApp.setAppLaunchListener(this);
    state = AppState.WAITING;
  }

  public final AppState getState() {
    return state;
  }

  @Override
  public void onAppInitializationFailed(String str) {
    Intrinsics.checkNotNullParameter(str, "errorCode");
    // The state changes even when the code was reported before, and listeners are notified every
    // time.
    state = AppState.RECOVERABLE_ERROR;
    Set set = initErrorsSent;
    // Report each distinct error code only once
    if (!set.contains(str)) {
      Librarian.reportError("App initialization failed with code ".concat(str), null);
      set.add(str);
    }
    notifyAppStateListeners(str);
  }

  @Override
  public void onAppReadyToLaunch() {
    // Listeners of the Ok state receive a null error code.
    state = AppState.Ok.INSTANCE;
    notifyAppStateListeners(null);
  }

  public final void removeAppStateListener(AppStateListener appStateListener) {
    Intrinsics.checkNotNullParameter(appStateListener, "appStateListener");
    appStateListeners.remove(appStateListener);
  }

  public final void setSdCardMissing() {
    // This does not call notifyAppStateListeners, so waiting listeners only see it at the next
    // callback.
    state = AppState.SD_CARD_MISSING;
  }
}
