/*
 * A singleton that calls feedsUpdated on each registered listener whenever its own feedsUpdated is
 * called. Listeners sit in a static insertion-ordered set, so duplicates collapse and
 * notifications follow registration order.
 */
package fi.selbenix.maggio.library;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateNewsFeedsNotifier {
  public static final UpdateNewsFeedsNotifier INSTANCE = new UpdateNewsFeedsNotifier();
  private static Set listeners = new LinkedHashSet();

  public interface UpdateNewsFeedsNotifierListener {
    void feedsUpdated();
  }

  private UpdateNewsFeedsNotifier() {
  }

  private final void notifyListeners() {
    // Iterating a LinkedHashSet copy lets listeners add or remove themselves during the callback.
    // Such changes apply only from the next notification.
    Iterator it = new LinkedHashSet(listeners).iterator();
    while (it.hasNext()) {
      ((UpdateNewsFeedsNotifierListener) it.next()).feedsUpdated();
    }
  }

  public final void addListener(UpdateNewsFeedsNotifierListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");
    listeners.add(listener);
  }

  public final void feedsUpdated() {
    notifyListeners();
  }

  public final void removeListener(UpdateNewsFeedsNotifierListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");
    listeners.remove(listener);
  }
}
