/*
 * A singleton that fans out launch log events. It implements AppLaunchLogListener itself and
 * forwards each log message and each completed step to every registered listener. Listeners are
 * held in a static insertion-ordered set, so adding one twice has no effect and calls run in
 * registration order.
 */
package fi.selbenix.maggio.library;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class MaggioLaunchLogListenerHolder implements AppLaunchLogListener {
  public static final MaggioLaunchLogListenerHolder INSTANCE = new MaggioLaunchLogListenerHolder();
  /**
   * The set is static and never cleared, so a listener stays until removeAppLaunchLogListener is
   * called with it.
   */
  private static final Set appLaunchLogListeners = new LinkedHashSet();

  private MaggioLaunchLogListenerHolder() {
  }

  public final void addAppLaunchLogListener(AppLaunchLogListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");
    appLaunchLogListeners.add(listener);
  }

  @Override
  public void onLogChanged(String message) {
    Intrinsics.checkNotNullParameter(message, "message");
    // The loop iterates a copy, so a listener can add or remove listeners during the callback
    // without a ConcurrentModificationException. Such changes take effect from the next event.
    Iterator it = CollectionsKt.toSet(appLaunchLogListeners).iterator();
    while (it.hasNext()) {
      ((AppLaunchLogListener) it.next()).onLogChanged(message);
    }
  }

  @Override
  public void onStepCompleted(int step) {
    // Step numbers are forwarded unchecked, with no range or ordering enforced here.
    Iterator it = CollectionsKt.toSet(appLaunchLogListeners).iterator();
    while (it.hasNext()) {
      ((AppLaunchLogListener) it.next()).onStepCompleted(step);
    }
  }

  public final void removeAppLaunchLogListener(AppLaunchLogListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");
    appLaunchLogListeners.remove(listener);
  }
}
