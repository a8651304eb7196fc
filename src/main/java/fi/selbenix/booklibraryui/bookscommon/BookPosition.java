/*
 * Represents a reading position as one of two immutable holders: Epub wraps a PositionMarker and
 * Epub3 wraps a Readium Locator, so callers tell the kind apart by the concrete class.
 */
package fi.selbenix.booklibraryui.bookscommon;

import fi.selbenix.booklibraryui.books.PositionMarker;

/** Describes a position in a book. */
public interface BookPosition {

   /** A position in an EPUB book, described by a PositionMarker. */
   public static final class Epub implements BookPosition {
      private final PositionMarker positionMarker;

      /**
       * Null is rejected here, so getPositionMarker never returns null.
       */
      public Epub(PositionMarker positionMarker) {
         if (positionMarker == null) {
            throw new NullPointerException("positionMarker");
         }
         this.positionMarker = positionMarker;
      }

      public final PositionMarker getPositionMarker() {
         return positionMarker;
      }
   }

   public static final class Epub3 implements BookPosition {
      private final org.readium.r2.shared.publication.Locator locator;

      /**
       * Follows the same rule as Epub: the Locator is required and getLocator never returns null.
       */
      public Epub3(org.readium.r2.shared.publication.Locator locator) {
         if (locator == null) {
            throw new NullPointerException("locator");
         }
         this.locator = locator;
      }

      public final org.readium.r2.shared.publication.Locator getLocator() {
         return locator;
      }
   }
}
