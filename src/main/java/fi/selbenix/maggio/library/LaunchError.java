/*
 * Lists launch failure kinds, each tied to a string code; related failures share a prefix with a
 * dotted suffix, as 100 and 100.1, or 103.1 to 103.3.
 */
package fi.selbenix.maggio.library;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LaunchError {
  UNKNOWN("-1"),
  APP_CONFIG("100"),
  APP_CONFIG_404("100.1"),
  ASSET_PACK("101"),
  USER_TOKEN("102"),
  FIREBASE_ID_TIMEOUT("103.1"),
  FIREBASE_ID_RETRIEVING("103.2"),
  FIREBASE_ID_NULL("103.3");

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  /**
   * Held as a string so dotted codes such as "103.2" keep their exact form.
   */
  private final String code;

  LaunchError(String code) {
    this.code = code;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getCode() {
    return this.code;
  }
}
