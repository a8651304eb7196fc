/*
 * Defines the string names of analytics events and their attribute keys for books, podcasts and
 * streamed audio. The class holds no state and cannot be instantiated beyond its single INSTANCE.
 * Every value is a compile-time constant, so code that uses one gets the string copied in when it
 * is compiled. Changing a string therefore takes a recompile of the callers, and it changes the
 * names that analytics receivers are sent.
 */
package fi.selbenix.booklibraryui.analytics;

public final class BookLibraryEventKeys {
    /**
     * Exposed as a singleton next to the constants; the private constructor prevents any other
     * instance.
     */
    public static final BookLibraryEventKeys INSTANCE = new BookLibraryEventKeys();
    /**
     * Book attribute keys are single words in upper camel case with no spaces, unlike the event
     * names.
     */
    public static final String ATTRIBUTE_BOOK_CATEGORY_PATH = "BookCategoryPath";
    public static final String ATTRIBUTE_BOOK_PROGRESS = "BookProgress";
    public static final String ATTRIBUTE_BOOK_CURRENT_PAGE = "BookCurrentPage";
    public static final String ATTRIBUTE_BOOK_TOTAL_PAGES = "BookTotalPages";
    public static final String ATTRIBUTE_BOOK_WORK_ID = "BookWorkId";
    public static final String ATTRIBUTE_BOOK_EPUB_ISBN = "BookEpubISBN";
    public static final String ATTRIBUTE_BOOK_AUDIO_ISBN = "BookAudioISBN";
    public static final String ATTRIBUTE_BOOK_TITLE = "BookTitle";
    public static final String ATTRIBUTE_BOOK_AUTHOR = "BookAuthor";
    public static final String ATTRIBUTE_BOOK_PUBLISHER = "BookPublisher";
    public static final String ATTRIBUTE_BOOK_CATEGORY = "BookCategory";
    public static final String ATTRIBUTE_BOOK_CATEGORIES = "BookCategories";
    public static final String ATTRIBUTE_BOOK_MEDIA_TYPE = "BookMediaType";
    public static final String ATTRIBUTE_BOOK_REVIEW = "BookReview";
    /**
     * Book event names are readable phrases with spaces; reading, listening and track events each
     * come as a start and end pair.
     */
    public static final String EVENT_DID_START_READING_BOOK = "Did start reading book";
    public static final String EVENT_DID_END_READING_BOOK = "Did end reading book";
    public static final String EVENT_DID_CHANGE_BOOK_PAGE = "Did change book page";
    public static final String EVENT_DID_PROGRESS_IN_BOOK = "Did progress in book";
    public static final String EVENT_DID_OPEN_BOOK_CATEGORY = "Did open book category";
    public static final String EVENT_DID_FINISH_OFFLINE_BOOK_DOWNLOAD = "Did finish offline book download";
    public static final String EVENT_DID_START_OFFLINE_BOOK_DOWNLOAD = "Did start offline book download";
    public static final String EVENT_DID_OPEN_BOOK_DETAILS_VIEW = "Did open book details view";
    public static final String EVENT_DID_START_LISTENING_TO_BOOK = "Did start listening to book";
    public static final String EVENT_DID_END_LISTENING_TO_BOOK = "Did end listening to book";
    public static final String EVENT_DID_START_LISTENING_TO_TRACK = "Did start listening to track";
    public static final String EVENT_DID_END_LISTENING_TO_TRACK = "Did end listening to track";
    public static final String EVENT_DID_REVIEW_BOOK = "Did review book";
    /**
     * Reading-list changes are logged as two separate add and remove events, not as one event with
     * a flag.
     */
    public static final String EVENT_DID_ADD_BOOK_TO_READING_LIST = "Did add book to reading list";
    public static final String EVENT_DID_REMOVE_BOOK_FROM_READING_LIST = "Did remove book from reading list";
    public static final String EVENT_DID_OPEN_COMPOSITION_VIEW = "Did open composition view";
    /**
     * Podcast events come as start, progress, milestone and end; stream audio below repeats the
     * same four steps.
     */
    public static final String EVENT_DID_START_LISTENING_TO_PODCAST = "Did start listening to podcast";
    public static final String EVENT_DID_PROGRESS_IN_PODCAST = "Did progress in podcast";
    public static final String EVENT_DID_PROGRESS_MILESTONE_IN_PODCAST = "Did progress milestone in podcast";
    public static final String EVENT_DID_END_LISTENING_TO_PODCAST = "Did end listening to podcast";
    /**
     * Podcast attribute keys; the Seconds and Percent suffixes name the unit of each value.
     */
    public static final String ATTRIBUTE_PODCAST_ID = "PodcastId";
    public static final String ATTRIBUTE_PODCAST_EPISODE_PROVIDER = "PodcastEpisodeProvider";
    public static final String ATTRIBUTE_PODCAST_SERIES_TITLE = "PodcastSeriesTitle";
    public static final String ATTRIBUTE_PODCAST_EPISODE_TITLE = "PodcastEpisodeTitle";
    public static final String ATTRIBUTE_PODCAST_EPISODE_AUTHOR = "PodcastEpisodeAuthor";
    public static final String ATTRIBUTE_PODCAST_EPISODE_URL = "PodcastEpisodeUrl";
    public static final String ATTRIBUTE_PODCAST_EPISODE_DURATION_SECONDS = "PodcastEpisodeDurationSeconds";
    public static final String ATTRIBUTE_PODCAST_PROGRESS_SECONDS = "PodcastProgressSeconds";
    public static final String ATTRIBUTE_PODCAST_EPISODE_POSITION_SECONDS = "PodcastEpisodePositionSeconds";
    public static final String ATTRIBUTE_PODCAST_EPISODE_PROGRESS_PERCENT = "PodcastEpisodeProgressPercent";
    /**
     * Unlike the other podcast events, this one concerns opening a series view rather than
     * playback.
     */
    public static final String EVENT_DID_OPEN_PODCAST_SERIES_VIEW = "Did open podcast series view";
    /**
     * Stream audio attribute keys mirror the podcast ones: provider, title, subtitle, URL and the
     * time values.
     */
    public static final String ATTRIBUTE_STREAM_AUDIO_PROVIDER = "StreamAudioProvider";
    public static final String ATTRIBUTE_STREAM_AUDIO_TITLE = "StreamAudioTitle";
    public static final String ATTRIBUTE_STREAM_AUDIO_SUBTITLE = "StreamAudioSubtitle";
    public static final String ATTRIBUTE_STREAM_AUDIO_URL = "StreamAudioUrl";
    public static final String ATTRIBUTE_STREAM_AUDIO_DURATION_SECONDS = "StreamAudioDurationSeconds";
    public static final String ATTRIBUTE_STREAM_AUDIO_PROGRESS_SECONDS = "StreamAudioProgressSeconds";
    public static final String ATTRIBUTE_STREAM_AUDIO_POSITION_SECONDS = "StreamAudioPositionSeconds";
    public static final String ATTRIBUTE_STREAM_AUDIO_PROGRESS_PERCENT = "StreamAudioProgressPercent";
    /**
     * Stream audio event names, parallel to the podcast start, progress, milestone and end events.
     */
    public static final String EVENT_DID_START_STREAM_AUDIO = "Did start stream audio";
    public static final String EVENT_DID_PROGRESS_STREAM_AUDIO = "Did progress stream audio";
    public static final String EVENT_DID_PROGRESS_MILESTONE_STREAM_AUDIO = "Did progress milestone stream audio";
    public static final String EVENT_DID_END_STREAM_AUDIO = "Did end stream audio";

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private BookLibraryEventKeys() {
    }
}
