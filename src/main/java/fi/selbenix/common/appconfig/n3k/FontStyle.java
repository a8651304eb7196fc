/*
 * Font styles read from JSON, where SerializedName maps the lowercase strings "normal" and
 * "italic" to the two constants.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FontStyle {
  @SerializedName("normal")
  NORMAL,
  @SerializedName("italic")
  ITALIC;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
