/*
 * Marks which end of a text selection a handle belongs to; drawing picks the filled corner from
 * it.
 */
package fi.selbenix.editions.reader.editions.compose;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextSelectionEdge {
   Start,
   End;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
