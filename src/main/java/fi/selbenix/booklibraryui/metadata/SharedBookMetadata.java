package fi.selbenix.booklibraryui.metadata;

import fi.selbenix.booklibraryui.BookType;
import fi.selbenix.booklibraryui.feed.AudioItem;
import fi.selbenix.common.Guid;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Shared metadata adds extra fields, format lists and separate external ids and dates for text and
 * audio.
 */
public interface SharedBookMetadata extends Metadata {
   BookExtraMetadata getExtraMetadata();

   Collection<BookType> getBookTypes();

   List<ExternalId> getTextExternalIds();

   List<ExternalId> getAudioExternalIds();

   Date getAudioPublicationDate();

   Collection<Related> getAllRelated();

   String getPublisherName();

   AudioItem audioItem(Guid guid);

   public static final class DefaultImpls {
   }
}
