/*
 * Lists six launch steps, each tagged with an integer from 1 to 6 in declaration order; getEntries
 * returns all constants as a Kotlin EnumEntries list.
 */
package fi.selbenix.maggio.library;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LaunchCompletedSteps {
  SYNC_APP_CONFIG(1),
  INIT_APP(2),
  REFRESH_ENTITLEMENTS(3),
  GET_USER_TOKEN(4),
  ENSURE_FIREBASE_ID(5),
  APP_READY_TO_LAUNCH(6);

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final int value;

  LaunchCompletedSteps(int value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final int getValue() {
    return this.value;
  }
}
