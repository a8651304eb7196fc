package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import unnamed.EnumEntries;
import unnamed.EnumEntriesFactory;

public enum SizeUnit {
  @SerializedName("pt")
  PT,
  @SerializedName("px")
  PX,
  @SerializedName("sp")
  SP;

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
