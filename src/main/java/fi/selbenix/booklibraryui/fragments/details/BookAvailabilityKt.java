/*
 * Decides whether the text or audio form of a book can be offered, by checking the metadata's
 * content flags and comparing the current time with the matching publication date.
 */
package fi.selbenix.booklibraryui.fragments.details;

import fi.selbenix.booklibraryui.BookType;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata;
import fi.selbenix.booklibraryui.playlists.PlaylistResponse;

import java.util.Date;

import kotlin.NoWhenBranchMatchedException;

public final class BookAvailabilityKt {
    public static final boolean isBookTypeAvailable(BookType bookType, Metadata metadata) {
        if (bookType instanceof BookType.Text) {
            // Text needs both the text flag and a publication date that is absent or already
            // passed.
            if (!metadata.getHasText() || !isCurrentDateAfterPublicationDate(publicationDate(metadata))) {
                return false;
            }
            return true;
        } else if (bookType instanceof BookType.Audio) {
            // Playlist metadata counts as available audio without any flag or date check.
            if (metadata instanceof PlaylistResponse) {
                return true;
            }
            if (metadata.getHasAudio()) {
                return isCurrentDateAfterPublicationDate(audioPublicationDate(metadata));
            }
            return false;
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    private static final boolean isCurrentDateAfterPublicationDate(Date date) {
        // A null date means no release restriction; otherwise the current time must be strictly
        // later, so a date equal to now still blocks.
        return date == null || System.currentTimeMillis() > date.getTime();
    }

    /**
     * Only SharedBookMetadata carries dates; any other metadata type yields null, which the check
     * above treats as already published.
     */
    private static final Date audioPublicationDate(Metadata metadata) {
        SharedBookMetadata sharedBookMetadata;
        if (metadata instanceof SharedBookMetadata) {
            sharedBookMetadata = (SharedBookMetadata) metadata;
        } else {
            sharedBookMetadata = null;
        }
        if (sharedBookMetadata != null) {
            return sharedBookMetadata.getAudioPublicationDate();
        }
        return null;
    }

    private static final Date publicationDate(Metadata metadata) {
        SharedBookMetadata sharedBookMetadata;
        if (metadata instanceof SharedBookMetadata) {
            sharedBookMetadata = (SharedBookMetadata) metadata;
        } else {
            sharedBookMetadata = null;
        }
        if (sharedBookMetadata != null) {
            return sharedBookMetadata.getPublicationDate();
        }
        return null;
    }
}
