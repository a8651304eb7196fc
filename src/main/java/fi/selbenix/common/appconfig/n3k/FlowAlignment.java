package fi.selbenix.common.appconfig.n3k;

import unnamed.EnumEntries;
import unnamed.EnumEntriesFactory;

/**
 * Single constant, read by Gson only from the exact name CENTER.
 */
public enum FlowAlignment {
  CENTER;

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
