package fi.selbenix.common.appconfig.n3k;

import unnamed.EnumEntries;
import unnamed.EnumEntriesFactory;

/**
 * Unannotated, so Gson expects JSON strings matching the constant names exactly.
 */
public enum ChildLayout {
   LINEAR_VERTICAL,
   FLOW_HORIZONTAL;

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
