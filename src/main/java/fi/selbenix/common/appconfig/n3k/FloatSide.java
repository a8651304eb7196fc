/*
 * Names the side an element floats to; SerializedName makes the JSON values the single letters "l"
 * and "r" instead of the constant names.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FloatSide {
  @SerializedName("l")
  LEFT,
  @SerializedName("r")
  RIGHT;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
