/*
 * Sorts book metadata alphabetically without regard to case, using the author or artist only to
 * break title ties.
 */
package fi.selbenix.booklibraryui.metadata;

import java.util.Comparator;
import java.util.Locale;

public final class BookMetadataAlphabeticalComparator implements Comparator<BookMetadata> {
   /**
    * Holds no state, so this one instance is shared and the constructor is private.
    */
   public static final BookMetadataAlphabeticalComparator INSTANCE = new BookMetadataAlphabeticalComparator();

   // Orders by title, then by author or artist when titles match and both have one
   @Override
   public int compare(BookMetadata first, BookMetadata second) {
      // Locale.ROOT keeps lowercasing the same on every device locale.
      int titleResult = first.getTitle().toLowerCase(Locale.ROOT).compareTo(second.getTitle().toLowerCase(Locale.ROOT));
      // If either author is null, equal titles give titleResult, which is 0: "Dune" and "dune"
      // with one null author compare as equal.
      return first.getTitle().toLowerCase(Locale.ROOT).equals(second.getTitle().toLowerCase(Locale.ROOT)) && first.getAuthorOrArtist() != null && second.getAuthorOrArtist() != null ? first.getAuthorOrArtist().toLowerCase(Locale.ROOT).compareTo(second.getAuthorOrArtist().toLowerCase(Locale.ROOT)) : titleResult;
   }

   private BookMetadataAlphabeticalComparator() {
   }
}
