package fi.selbenix.common.appconfig.n3k;

import unnamed.EnumEntries;
import unnamed.EnumEntriesFactory;

/**
 * Unannotated, so Gson expects exact constant names such as FIRST_BASELINE.
 */
public enum StackAlignment {
   TOP,
   MIDDLE,
   BOTTOM,
   FIRST_BASELINE,
   LAST_BASELINE;

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
