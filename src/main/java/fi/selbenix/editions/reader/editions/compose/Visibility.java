/*
 * Declares three visibility states; getEntries returns the list built once from values() at class
 * initialization.
 */
package fi.selbenix.editions.reader.editions.compose;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Visibility {
   Visible,
   Invisible,
   NotShown;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
