package fi.selbenix.editions.reader.editions.compose;

import unnamed.mgd;
import unnamed.w04;

/**
 * Three display states; getEntries returns the list built once from values().
 */
public enum Visibility {
   Visible,
   Invisible,
   NotShown;

   private static final w04 $ENTRIES = mgd.b(values());

   public static w04 getEntries() {
      return $ENTRIES;
   }
}
