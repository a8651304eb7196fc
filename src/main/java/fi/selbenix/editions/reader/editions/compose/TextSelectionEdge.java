package fi.selbenix.editions.reader.editions.compose;

import unnamed.mgd;
import unnamed.w04;

/**
 * Which end of a text selection a handle marks.
 */
public enum TextSelectionEdge {
   Start,
   End;

   private static final w04 $ENTRIES = mgd.b(values());

   /**
    * Returns the list built once from values().
    */
   public static w04 getEntries() {
      return $ENTRIES;
   }
}
