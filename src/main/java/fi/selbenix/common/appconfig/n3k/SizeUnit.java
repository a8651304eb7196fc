/*
 * Units attached to sizes in layout JSON; SerializedName maps the lowercase strings "pt", "px" and
 * "sp" to the three constants.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SizeUnit {
  @SerializedName("pt")
  PT,
  @SerializedName("px")
  PX,
  @SerializedName("sp")
  SP;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
