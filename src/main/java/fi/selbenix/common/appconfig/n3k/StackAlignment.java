/*
 * Alignment choices for stacked children, read from JSON by exact constant name, such as
 * "FIRST_BASELINE".
 */
package fi.selbenix.common.appconfig.n3k;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StackAlignment {
   TOP,
   MIDDLE,
   BOTTOM,
   FIRST_BASELINE,
   LAST_BASELINE;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
