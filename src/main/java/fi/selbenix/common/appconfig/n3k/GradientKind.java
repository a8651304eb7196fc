/*
 * Gradient kinds, of which LINEAR is the only one; SerializedName maps the JSON string "linear" to
 * it.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GradientKind {
  @SerializedName("linear")
  LINEAR;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
