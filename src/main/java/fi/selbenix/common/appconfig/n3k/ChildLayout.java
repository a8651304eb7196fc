/*
 * Lists the two ways children can be arranged; getEntries returns a list of the constants built
 * once from values().
 */
package fi.selbenix.common.appconfig.n3k;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChildLayout {
   LINEAR_VERTICAL,
   FLOW_HORIZONTAL;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
