/*
 * Resolves per-format data for a book whose metadata is either a CombinedBookMetadata, which pairs
 * an audiobook part with a text part, or a single Metadata. Most helpers branch on that one
 * instanceof check: a combined value routes to the audiobook or the text part's guid, library
 * entry or format flag, and any other metadata uses its own guid. Library entries travel in maps
 * keyed by guid, which libraryEntries or existingLibraryEntries build from a BookLibrary and which
 * the *LibraryEntry lookups then read. Other helpers feed guids into ratings, read-list checks and
 * format expansion; nothing is kept between calls.
 */
package fi.selbenix.booklibraryui.library;

import fi.selbenix.booklibraryui.BookType;
import fi.selbenix.booklibraryui.feed.PodcastEpisode;
import fi.selbenix.booklibraryui.metadata.BookMetadata;
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata;
import fi.selbenix.booklibraryui.ratings.Rating;
import fi.selbenix.booklibraryui.ratings.RatingsProvider;
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore;
import fi.selbenix.common.Guid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Holds only static helpers, and each takes the value it works on as its first parameter, named
 * receiver.
 */
public final class CombinedMetadataBookLibraryEntryHelpersKt {
    /**
     * Gives one guid per format without the caller checking the type: the audiobook part's guid
     * for combined metadata, otherwise the metadata's own guid.
     */
    public static final Guid getAudioGuid(Metadata receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$audioGuid");
        return receiver instanceof CombinedBookMetadata ? ((CombinedBookMetadata)receiver).getAudiobookMetadata().getGuid() : receiver.getGuid();
    }

    /**
     * Same split as getAudioGuid, but picks the text part of combined metadata.
     */
    public static final Guid getTextGuid(Metadata receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$textGuid");
        return receiver instanceof CombinedBookMetadata ? ((CombinedBookMetadata)receiver).getTextMetadata().getGuid() : receiver.getGuid();
    }

    /**
     * Non-combined metadata becomes a one-element list, so callers can loop over the result for
     * either kind.
     */
    public static final Collection<Guid> guids(Metadata receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$guids");
        return receiver instanceof CombinedBookMetadata ? ((CombinedBookMetadata)receiver).getGuids() : CollectionsKt.listOf(receiver.getGuid());
    }

    /**
     * Concatenates guids() of each metadata in input order; duplicates are kept, and an empty
     * input gives an empty list.
     */
    public static final List<Guid> allGuids(Collection<? extends Metadata> receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$allGuids");
        Iterable metadataList = (Iterable)receiver;
        Collection result = new ArrayList();
        for (Object element : metadataList) {
            Metadata it = (Metadata)element;
            CollectionsKt.addAll((Collection)result, (Iterable)guids(it));
        }
        return (List)result;
    }

    /**
     * Returns null for anything that is not SharedBookMetadata, so only those can report a date
     * here.
     */
    public static final Date upcomingPublicationDate(Metadata receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$upcomingPublicationDate");
        if (!(receiver instanceof SharedBookMetadata)) {
            return null;
        }
        // Read once, so both dates are compared with the same instant.
        long now = System.currentTimeMillis();
        Iterable dates = (Iterable)CollectionsKt.listOf((Object[])new Date[]{receiver.getPublicationDate(), ((SharedBookMetadata)receiver).getAudioPublicationDate()});
        Collection times = (Collection)new ArrayList();
        for (Object element : dates) {
            Date it = (Date)element;
            // Missing dates are dropped, so a text date next month with no audio date leaves one
            // time, and that date is returned.
            Long l = it != null ? it.getTime() : null;
            if (l != null) {
                times.add(l);
            }
        }
        // Only upcoming if every known publication date is still in the future; the earliest one is returned
        if (!times.isEmpty()) {
            Iterator iterator = times.iterator();
            while (iterator.hasNext()) {
                long it = ((Number)iterator.next()).longValue();
                // A time equal to now counts as past; for example, a text date next week with an
                // audio date yesterday returns null.
                if (it > now) continue;
                return null;
            }
            return new Date(((Number)Collections.min(times)).longValue());
        }
        // Reached only when both dates are null.
        return null;
    }

    /**
     * A null store, or an empty guid collection, gives false; otherwise the loop stops at the
     * first guid the store reports completed.
     */
    public static final boolean isAnyCompleted(ReadBooksListStore receiver, Collection<Guid> guids) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(guids, "guids");
        if (receiver != null) {
            Iterable guidList = (Iterable)guids;
            if (!((Collection)guidList).isEmpty()) {
                Iterator iterator = guidList.iterator();
                while (iterator.hasNext()) {
                    Guid it = (Guid)iterator.next();
                    if (!receiver.isCompleted(it)) continue;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the map has no entry for the chosen guid.
     */
    public static final BookLibraryEntry textLibraryEntry(Metadata receiver, Map<Guid, BookLibraryEntry> libraryEntries) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$textLibraryEntry");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(libraryEntries, "libraryEntries");
        return receiver instanceof CombinedBookMetadata ? (BookLibraryEntry)libraryEntries.get(((CombinedBookMetadata)receiver).getTextMetadata().getGuid()) : (BookLibraryEntry)libraryEntries.get(receiver.getGuid());
    }

    /**
     * For combined metadata, the text entry is returned only when the text part reports an
     * edition; non-combined metadata gets its entry with no format check.
     */
    public static final BookLibraryEntry editionLibraryEntry(Metadata receiver, Map<Guid, BookLibraryEntry> libraryEntries) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$editionLibraryEntry");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(libraryEntries, "libraryEntries");
        if (receiver instanceof CombinedBookMetadata) {
            return ((CombinedBookMetadata)receiver).getTextMetadata().getHasEdition() ? (BookLibraryEntry)libraryEntries.get(((CombinedBookMetadata)receiver).getTextMetadata().getGuid()) : null;
        }
        return (BookLibraryEntry)libraryEntries.get(receiver.getGuid());
    }

    /**
     * Same rule as editionLibraryEntry, gated on the text part's epub flag.
     */
    public static final BookLibraryEntry epubLibraryEntry(Metadata receiver, Map<Guid, BookLibraryEntry> libraryEntries) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$epubLibraryEntry");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(libraryEntries, "libraryEntries");
        if (receiver instanceof CombinedBookMetadata) {
            return ((CombinedBookMetadata)receiver).getTextMetadata().getHasEpub() ? (BookLibraryEntry)libraryEntries.get(((CombinedBookMetadata)receiver).getTextMetadata().getGuid()) : null;
        }
        return (BookLibraryEntry)libraryEntries.get(receiver.getGuid());
    }

    /**
     * Same rule as editionLibraryEntry, gated on the text part's epub3 flag.
     */
    public static final BookLibraryEntry epub3LibraryEntry(Metadata receiver, Map<Guid, BookLibraryEntry> libraryEntries) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$epub3LibraryEntry");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(libraryEntries, "libraryEntries");
        if (receiver instanceof CombinedBookMetadata) {
            return ((CombinedBookMetadata)receiver).getTextMetadata().getHasEpub3() ? (BookLibraryEntry)libraryEntries.get(((CombinedBookMetadata)receiver).getTextMetadata().getGuid()) : null;
        }
        return (BookLibraryEntry)libraryEntries.get(receiver.getGuid());
    }

    /**
     * No format flag is checked here; any audio-part entry found in the map is returned.
     */
    public static final BookLibraryEntry audioLibraryEntry(Metadata receiver, Map<Guid, BookLibraryEntry> libraryEntries) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$audioLibraryEntry");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(libraryEntries, "libraryEntries");
        return receiver instanceof CombinedBookMetadata ? (BookLibraryEntry)libraryEntries.get(((CombinedBookMetadata)receiver).getAudiobookMetadata().getGuid()) : (BookLibraryEntry)libraryEntries.get(receiver.getGuid());
    }

    /**
     * A null library gives an empty map. Otherwise it calls getOrCreateLibraryEntry, so calling
     * this can create entries. Combined metadata yields audio and text pairs; if both parts share
     * one guid, mapOf keeps the later text pair.
     */
    public static final Map<Guid, BookLibraryEntry> libraryEntries(BookLibrary receiver, Metadata metadata) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(metadata, "metadata");
        return receiver != null ? (metadata instanceof CombinedBookMetadata ? MapsKt.mapOf((Pair[])new Pair[]{TuplesKt.to(((CombinedBookMetadata)metadata).getAudiobookMetadata().getGuid(), receiver.getOrCreateLibraryEntry$booklibraryui((Metadata)((CombinedBookMetadata)metadata).getAudiobookMetadata())), TuplesKt.to(((CombinedBookMetadata)metadata).getTextMetadata().getGuid(), receiver.getOrCreateLibraryEntry$booklibraryui((Metadata)((CombinedBookMetadata)metadata).getTextMetadata()))}) : MapsKt.mapOf((Pair)TuplesKt.to(metadata.getGuid(), receiver.getOrCreateLibraryEntry$booklibraryui(metadata)))) : MapsKt.emptyMap();
    }

    /**
     * Unlike libraryEntries, only looks up existing entries and never creates them. Parts with no
     * entry are left out, so the map may be empty. Keys come from each entry's own getGuid rather
     * than from the metadata.
     */
    public static final Map<Guid, BookLibraryEntry> existingLibraryEntries(BookLibrary receiver, Metadata metadata) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(metadata, "metadata");
        if (receiver == null) {
            return MapsKt.emptyMap();
        }
        if (metadata instanceof CombinedBookMetadata) {
            // A LinkedHashMap keeps the audio entry before the text entry when iterated.
            Map<Guid, BookLibraryEntry> entries = new LinkedHashMap<>();
            BookLibraryEntry audioEntry = receiver.libraryEntry$booklibraryui(((CombinedBookMetadata)metadata).getAudiobookMetadata().getGuid());
            if (audioEntry != null) {
                entries.put(audioEntry.getGuid(), audioEntry);
            }
            BookLibraryEntry textEntry = receiver.libraryEntry$booklibraryui(((CombinedBookMetadata)metadata).getTextMetadata().getGuid());
            if (textEntry != null) {
                entries.put(textEntry.getGuid(), textEntry);
            }
            return entries;
        }
        BookLibraryEntry bookLibraryEntry = receiver.libraryEntry$booklibraryui(metadata.getGuid());
        return bookLibraryEntry != null ? MapsKt.mapOf(TuplesKt.to(bookLibraryEntry.getGuid(), bookLibraryEntry)) : MapsKt.emptyMap();
    }

    /**
     * Goes through libraryEntries, so entries may be created for the episode as a side effect.
     */
    public static final boolean isPodcastEpisodeDownloaded(BookLibrary receiver, PodcastEpisode episode) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$isPodcastEpisodeDownloaded");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(episode, "episode");
        Iterable entries = (Iterable)libraryEntries(receiver, (Metadata)episode).values();
        if (((Collection)entries).isEmpty()) {
            // With no entries to check, the episode counts as downloaded.
            return true;
        }
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            BookLibraryEntry it = (BookLibraryEntry)iterator.next();
            // Only the Audio type is tested; one entry without it makes the result false.
            if (it.isDownloaded(CollectionsKt.listOf((BookType)BookType.Audio.INSTANCE))) continue;
            return false;
        }
        return true;
    }

    /**
     * Expands each guid to its metadata plus the metadata of its other formats, skipping guids the
     * callback cannot resolve. For example, guid A listing other formats B and C, where C does not
     * resolve, gives A then B.
     */
    public static final List<Metadata> metadataWithOtherFormats(Collection<Guid> receiver, Function1<? super Guid, ? extends Metadata> metadataForGuid) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$metadataWithOtherFormats");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(metadataForGuid, "metadataForGuid");
        Iterable guidList = (Iterable)receiver;
        Collection result = new ArrayList();
        for (Object element : guidList) {
            Guid it = (Guid)element;
            Metadata metadata = (Metadata)metadataForGuid.invoke(it);
            // Other-format guids are resolved through the same callback, and mapNotNull drops
            // those that return null; only BookMetadata carries other formats.
            Object formats = metadata == null ? (Iterable)CollectionsKt.emptyList() : (metadata instanceof BookMetadata ? CollectionsKt.plus((Iterable)CollectionsKt.listOf((Object[])new Metadata[]{metadata}), (Iterable)CollectionsKt.mapNotNull((Iterable)((BookMetadata)metadata).getOtherFormatGuids(), metadataForGuid)) : (Iterable)CollectionsKt.listOf((Object[])new Metadata[]{metadata}));
            CollectionsKt.addAll((Collection)result, (Iterable)formats);
        }
        // Keeps only the first metadata seen for each guid
        return CollectionsKt.distinctBy((Iterable)((List)result), it -> ((Metadata)it).getGuid());
    }

    /**
     * Tries guids in the order guids() returns them and returns the first non-null rating, or null
     * when none has one.
     */
    public static final Rating rating(RatingsProvider receiver, Metadata metadata) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$rating");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(metadata, "metadata");
        for (Guid guid : CombinedMetadataBookLibraryEntryHelpersKt.guids(metadata)) {
            Rating rating = receiver.rating(guid);
            if (rating != null) {
                return rating;
            }
        }
        return null;
    }

    /**
     * For combined metadata, true if either part's entry exists and reports something fully
     * downloaded; a part with no entry in the map counts as not downloaded.
     */
    public static final boolean isAnythingFullyDownloaded(Metadata receiver, Map<Guid, BookLibraryEntry> libraryEntries) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$isAnythingFullyDownloaded");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(libraryEntries, "libraryEntries");
        if (receiver instanceof CombinedBookMetadata) {
            BookLibraryEntry audioEntry = libraryEntries.get(((CombinedBookMetadata)receiver).getAudiobookMetadata().getGuid());
            boolean isAudioDownloaded = audioEntry != null ? audioEntry.isAnythingFullyDownloaded() : false;
            BookLibraryEntry textEntry = libraryEntries.get(((CombinedBookMetadata)receiver).getTextMetadata().getGuid());
            boolean isTextDownloaded = textEntry != null ? textEntry.isAnythingFullyDownloaded() : false;
            return isAudioDownloaded || isTextDownloaded;
        }
        BookLibraryEntry bookLibraryEntry = (BookLibraryEntry)libraryEntries.get(receiver.getGuid());
        return bookLibraryEntry != null ? bookLibraryEntry.isAnythingFullyDownloaded() : false;
    }

    /**
     * Non-combined metadata is returned unchanged for every type, including the generic text type.
     * For combined metadata the epub, epub3 and edition flags are read from the combined object
     * itself.
     */
    public static final Metadata metadataForType(Metadata receiver, BookType type) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$metadataForType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        if (receiver instanceof CombinedBookMetadata) {
            if (type instanceof BookType.Text.Epub) {
                BookMetadata bookMetadata = ((CombinedBookMetadata)receiver).getTextMetadata();
                return ((CombinedBookMetadata)receiver).getHasEpub() ? (Metadata)bookMetadata : null;
            }
            if (type instanceof BookType.Text.Epub3) {
                BookMetadata bookMetadata = ((CombinedBookMetadata)receiver).getTextMetadata();
                return ((CombinedBookMetadata)receiver).getHasEpub3() ? (Metadata)bookMetadata : null;
            }
            if (type instanceof BookType.Text.Edition) {
                BookMetadata bookMetadata = ((CombinedBookMetadata)receiver).getTextMetadata();
                return ((CombinedBookMetadata)receiver).getHasEdition() ? (Metadata)bookMetadata : null;
            }
            if (type instanceof BookType.Audio) {
                return ((CombinedBookMetadata)receiver).getAudiobookMetadata();
            }
            // The specific text kinds are tested first, so only a Text value that matches none of
            // them gets here.
            if (type instanceof BookType.Text) {
                throw new IllegalStateException("No metadata for generic text type");
            }
            // Thrown for any type that is neither Audio nor a Text.
            throw new NoWhenBranchMatchedException();
        }
        return receiver;
    }
}
