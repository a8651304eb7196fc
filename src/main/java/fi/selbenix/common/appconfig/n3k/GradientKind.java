package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import unnamed.EnumEntries;
import unnamed.EnumEntriesFactory;

/**
 * Only "linear" is mapped, and Gson reads that lowercase name, not LINEAR.
 */
public enum GradientKind {
  @SerializedName("linear")
  LINEAR;

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
