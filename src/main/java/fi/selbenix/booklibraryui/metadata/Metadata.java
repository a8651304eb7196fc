package fi.selbenix.booklibraryui.metadata;

import fi.selbenix.booklibraryui.BookType;
import fi.selbenix.booklibraryui.library.Item;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt__CollectionsKt;

public interface Metadata extends Item, Serializable {
   Metadata.Companion Companion_2 = Metadata.Companion.$$INSTANCE;

   String getTitle();

   String getDescription();

   String getAuthorOrArtist();

   Date getPublicationDate();

   Integer getAudioDuration();

   URL getCoverUrl();

   int getCoverWidth();

   int getCoverHeight();

   // First text format, in priority order, that this item has
   default BookType.Text getTextType() {
      Iterator<BookType.Text> iterator = Companion_2.getTextPriority().iterator();

      BookType.Text result;
      while(true) {
         if (iterator.hasNext()) {
            BookType.Text text = iterator.next();
            // A format is skipped unless its matching has-flag is set; any format other than these
            // three is always skipped.
            if (!(text instanceof BookType.Text.Epub3) ? (!(text instanceof BookType.Text.Epub) ? (text instanceof BookType.Text.Edition ? !this.getHasEdition() : true) : !this.getHasEpub()) : !this.getHasEpub3()) {
               continue;
            }

            result = text;
            break;
         }

         // Null when the item has none of the listed formats.
         result = null;
         break;
      }

      return result;
   }

   default BookType.Audio getAudioType() {
      // Audio has only one kind, so the shared instance stands for it.
      return this.getHasAudio() ? BookType.Audio.INSTANCE : null;
   }

   boolean isPodcast();

   boolean isMusic();

   boolean getHasEpub3();

   boolean getHasEpub();

   boolean getHasEdition();

   boolean getHasAudio();

   boolean isFreelyAvailable();

   default boolean getHasCoverDimensions() {
      // Both dimensions must be positive; zero on either side counts as unknown.
      return this.getCoverWidth() > 0 && this.getCoverHeight() > 0;
   }

   default boolean getHasAnyDownloads() {
      return this.getTextType() != null || this.getAudioType() != null;
   }

   default boolean getHasText() {
      return this.getTextType() != null;
   }

   boolean getHasAudiobook();

   public static final class Companion {
      /**
       * List order is the preference: Edition first, then Epub3, then Epub.
       */
      private static final List<BookType.Text> textPriority = CollectionsKt__CollectionsKt.listOf(new BookType.Text[]{BookType.Text.Edition.INSTANCE, BookType.Text.Epub3.INSTANCE, BookType.Text.Epub.INSTANCE});
      static final Metadata.Companion $$INSTANCE = new Metadata.Companion();

      private Companion() {
      }

      public final List<BookType.Text> getTextPriority() {
         return textPriority;
      }
   }

   public static final class DefaultImpls {
   }
}
