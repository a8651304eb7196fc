/*
 * Serves as the app-wide lookup point for the book library's services. Each service has one static
 * field, created once when the class loads, and a getter that returns that same object. Most
 * fields are wrappers from the common promise package; their wrapper type marks the service as
 * required, optional, or an Optional current value. Four fields are the shared colour, font,
 * colour-state-list and drawable providers, referenced directly. Java callers reach everything
 * through INSTANCE and the getters, as LinkListItemHelper does for fonts and colours.
 */
package fi.selbenix.booklibraryui;

import androidx.media3.datasource.DataSource;

import fi.selbenix.booklibraryui.analytics.BookEventLogger;
import fi.selbenix.booklibraryui.analytics.EditionsEventLogger;
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary;
import fi.selbenix.booklibraryui.audiobooks.CoverImageStore;
import fi.selbenix.booklibraryui.audiobooks.DrmSessionManagerFactory;
import fi.selbenix.booklibraryui.audiobooks.MediaItemProvider;
import fi.selbenix.booklibraryui.audiobooks.OfflineLicenseStore;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.ColorStateListProvider;
import fi.selbenix.booklibraryui.binding.DrawableProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;
import fi.selbenix.booklibraryui.controllers.BookLoadingController;
import fi.selbenix.booklibraryui.controllers.BookPositions;
import fi.selbenix.booklibraryui.controllers.LibraryFilterController;
import fi.selbenix.booklibraryui.epub3.Epub3Library;
import fi.selbenix.booklibraryui.feed.AppContentProvider;
import fi.selbenix.booklibraryui.feed.CompositionProvider;
import fi.selbenix.booklibraryui.feed.PodcastProvider;
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading;
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider;
import fi.selbenix.booklibraryui.library.BookLibrary;
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider;
import fi.selbenix.booklibraryui.model.ItemProvider;
import fi.selbenix.booklibraryui.playlists.PlaylistStore;
import fi.selbenix.booklibraryui.position.PositionSyncService;
import fi.selbenix.booklibraryui.ratings.RatingsProvider;
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore;
import fi.selbenix.booklibraryui.readinglist.ReadingListController;
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch;
import fi.selbenix.booklibraryui.search.SearchResultsProvider;
import fi.selbenix.booklibraryui.settings.AlbumPlaybackSettingsStore;
import fi.selbenix.booklibraryui.sharedaudio.PlayingNotificationBuilder;
import fi.selbenix.common.Optional;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.common.appconfig.BooksConfig;
import fi.selbenix.common.appconfig.ConfigStore;
import fi.selbenix.common.promise.ProviderCurrentValueWrapper;
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper;
import fi.selbenix.common.promise.ProviderSingleWrapper;
import fi.selbenix.common.shared.TokenProvider;

public final class Provider
{
    /**
     * The wrapper type of each field decides how lookups behave. ProviderSingleWrapper holds a
     * required service and ProviderSingleOptionalWrapper one that may be absent.
     * ProviderCurrentValueWrapper of Optional holds a value whose absence is an empty Optional.
     * The fields are public because Kotlin callers read them as Provider.name.
     */
    public static final Provider INSTANCE;
    /**
     * Fields are declared in alphabetical order, while the static block creates them in another
     * order. That order has no effect, because every wrapper is built with no arguments and none
     * refers to another.
     */
    public static final ProviderSingleWrapper<AlbumPlaybackSettingsStore> albumPlaybackSettingsStore;
    public static final ProviderSingleWrapper<AppContentProvider> appContentProvider;
    public static final ProviderSingleWrapper<AudiobookLibrary> audiobookLibrary;
    /**
     * Optional, so code that logs book events needs a path for when no logger is present.
     */
    public static final ProviderSingleOptionalWrapper<BookEventLogger> bookEventLogger;
    public static final ProviderSingleWrapper<BookLibrary> bookLibrary;
    public static final ProviderSingleWrapper<BookLibraryCategories> bookLibraryCategories;
    /**
     * Held as an Optional inside a current-value wrapper, so readers get an
     * Optional<BookLibraryConfig> and must check it before use.
     */
    public static final ProviderCurrentValueWrapper<Optional<BookLibraryConfig>> bookLibraryConfig;
    public static final ProviderSingleWrapper<BookLibraryController> bookLibraryController;
    public static final ProviderSingleWrapper<BookLoadingController> bookLoadingController;
    public static final ProviderSingleWrapper<BookMetadataProvider> bookMetadataProvider;
    public static final ProviderSingleOptionalWrapper<BookOpening> bookOpening;
    public static final ProviderSingleWrapper<BookPositions> bookPositions;
    /**
     * Holds a Media3 DataSource.Factory, which creates the DataSource objects that read media
     * bytes. The type does not limit which kind of factory is stored.
     */
    public static final ProviderSingleWrapper<DataSource.Factory> cacheDataSourceFactory;
    /**
     * Optional. LinkListItemHelper accepts a null CategoryListIconProvider and then hides the icon
     * on every row, so rows still bind when no icon provider is available.
     */
    public static final ProviderSingleOptionalWrapper<CategoryListIconProvider> categoryListIconProvider;
    /**
     * Plain object, not a wrapper: no lookup step, and it is usable as soon as this class is
     * initialized.
     */
    public static final ColorProvider colorProvider;
    public static final ColorStateListProvider colorStateListProvider;
    public static final ProviderSingleWrapper<CompositionProvider> compositionProvider;
    /**
     * Typed to hold a ConfigStore of BooksConfig from the common appconfig package.
     */
    public static final ProviderSingleWrapper<ConfigStore<BooksConfig>> configStore;
    public static final ProviderSingleWrapper<CoverImageLoading> coverImageLoading;
    public static final ProviderSingleWrapper<CoverImageStore> coverImageStore;
    public static final ProviderSingleWrapper<CoverInfoProvider> coverInfoProvider;
    public static final DrawableProvider drawableProvider;
    public static final ProviderSingleWrapper<DrmSessionManagerFactory> drmSessionManagerFactory;
    /**
     * Required, unlike the two optional loggers bookEventLogger and eventLogger.
     */
    public static final ProviderSingleWrapper<EditionsEventLogger> editionsEventLogger;
    public static final ProviderSingleWrapper<Epub3Library> epub3Library;
    /**
     * A separate optional logger of the common LibraryEventLogger type. Whether it is present says
     * nothing about bookEventLogger.
     */
    public static final ProviderSingleOptionalWrapper<LibraryEventLogger> eventLogger;
    public static final FontProvider fontProvider;
    public static final ProviderSingleWrapper<BooksContentInterestTracker> interestTracker;
    public static final ProviderSingleWrapper<ItemProvider> itemProvider;
    public static final ProviderSingleWrapper<LastAccessedStore> lastAccessedStore;
    public static final ProviderSingleWrapper<LibraryFilterController> libraryFilterController;
    public static final ProviderSingleWrapper<MediaItemProvider> mediaItemProvider;
    public static final ProviderSingleWrapper<OfflineLicenseStore> offlineLicenseStore;
    public static final ProviderSingleWrapper<PlayerStateManager> playerStateManager;
    public static final ProviderSingleWrapper<PlayingNotificationBuilder> playingNotificationBuilder;
    public static final ProviderSingleOptionalWrapper<PlaylistStore> playlistStore;
    public static final ProviderSingleOptionalWrapper<PodcastProvider> podcastProvider;
    /**
     * Like bookLibraryConfig, an Optional current value, so absence shows up as an empty Optional
     * rather than a missing wrapper.
     */
    public static final ProviderCurrentValueWrapper<Optional<PositionSyncService>> positionSyncService;
    public static final ProviderSingleOptionalWrapper<RatingsProvider> ratingsProvider;
    /**
     * Another Optional current value. Readers unwrap it the same way as positionSyncService.
     */
    public static final ProviderCurrentValueWrapper<Optional<ReadBooksListStore>> readBooksListStore;
    public static final ProviderSingleWrapper<ReadingListController> readingListController;
    public static final ProviderSingleOptionalWrapper<CompositionRecommendationsFetch> recommendationsFetch;
    public static final ProviderSingleOptionalWrapper<RelatedItemsProcessor> relatedItemsProcessor;
    public static final ProviderSingleOptionalWrapper<ReviewPrompt> reviewPrompt;
    public static final ProviderSingleWrapper<SearchResultsProvider> searchResultsProvider;
    /**
     * Holds the common TokenProvider in a required wrapper.
     */
    public static final ProviderSingleWrapper<TokenProvider> tokenProvider;
    
    static {
        // The static block runs once, on first use of the class, and the JVM publishes its results
        // to every thread. Reading these fields therefore needs no locking.
        INSTANCE = new Provider();
        // Copies each shared provider's INSTANCE reference. Reading those fields makes the
        // providers' classes initialize first if they have not already.
        colorProvider = ColorProvider.INSTANCE;
        fontProvider = FontProvider.INSTANCE;
        colorStateListProvider = ColorStateListProvider.INSTANCE;
        drawableProvider = DrawableProvider.INSTANCE;
        // Each wrapper is created empty here. This class never puts a service into one.
        tokenProvider = new ProviderSingleWrapper<>();
        bookLoadingController = new ProviderSingleWrapper<>();
        categoryListIconProvider = new ProviderSingleOptionalWrapper<>();
        bookLibraryController = new ProviderSingleWrapper<>();
        bookPositions = new ProviderSingleWrapper<>();
        eventLogger = new ProviderSingleOptionalWrapper<>();
        bookEventLogger = new ProviderSingleOptionalWrapper<>();
        readingListController = new ProviderSingleWrapper<>();
        ratingsProvider = new ProviderSingleOptionalWrapper<>();
        lastAccessedStore = new ProviderSingleWrapper<>();
        // The three current-value wrappers are built the same way as the others, with no
        // arguments.
        positionSyncService = new ProviderCurrentValueWrapper<>();
        readBooksListStore = new ProviderCurrentValueWrapper<>();
        recommendationsFetch = new ProviderSingleOptionalWrapper<>();
        libraryFilterController = new ProviderSingleWrapper<>();
        bookLibraryConfig = new ProviderCurrentValueWrapper<>();
        bookLibraryCategories = new ProviderSingleWrapper<>();
        bookMetadataProvider = new ProviderSingleWrapper<>();
        relatedItemsProcessor = new ProviderSingleOptionalWrapper<>();
        playlistStore = new ProviderSingleOptionalWrapper<>();
        coverInfoProvider = new ProviderSingleWrapper<>();
        itemProvider = new ProviderSingleWrapper<>();
        bookOpening = new ProviderSingleOptionalWrapper<>();
        reviewPrompt = new ProviderSingleOptionalWrapper<>();
        configStore = new ProviderSingleWrapper<>();
        compositionProvider = new ProviderSingleWrapper<>();
        searchResultsProvider = new ProviderSingleWrapper<>();
        appContentProvider = new ProviderSingleWrapper<>();
        bookLibrary = new ProviderSingleWrapper<>();
        podcastProvider = new ProviderSingleOptionalWrapper<>();
        coverImageLoading = new ProviderSingleWrapper<>();
        editionsEventLogger = new ProviderSingleWrapper<>();
        epub3Library = new ProviderSingleWrapper<>();
        albumPlaybackSettingsStore = new ProviderSingleWrapper<>();
        playerStateManager = new ProviderSingleWrapper<>();
        interestTracker = new ProviderSingleWrapper<>();
        audiobookLibrary = new ProviderSingleWrapper<>();
        cacheDataSourceFactory = new ProviderSingleWrapper<>();
        mediaItemProvider = new ProviderSingleWrapper<>();
        offlineLicenseStore = new ProviderSingleWrapper<>();
        drmSessionManagerFactory = new ProviderSingleWrapper<>();
        coverImageStore = new ProviderSingleWrapper<>();
        playingNotificationBuilder = new ProviderSingleWrapper<>();
    }

    /**
     * Private, so INSTANCE is the only object. It carries no state of its own, since every field
     * is static.
     */
    private Provider() {
    }
    
    /**
     * Each getter returns the static field itself, so Provider.INSTANCE.getX() and the field x
     * give the very same wrapper.
     */
    public final ProviderSingleWrapper<AlbumPlaybackSettingsStore> getAlbumPlaybackSettingsStore() {
        return Provider.albumPlaybackSettingsStore;
    }
    
    public final ProviderSingleWrapper<AppContentProvider> getAppContentProvider() {
        return Provider.appContentProvider;
    }
    
    public final ProviderSingleWrapper<AudiobookLibrary> getAudiobookLibrary() {
        return Provider.audiobookLibrary;
    }
    
    public final ProviderSingleOptionalWrapper<BookEventLogger> getBookEventLogger() {
        return Provider.bookEventLogger;
    }
    
    public final ProviderSingleWrapper<BookLibrary> getBookLibrary() {
        return Provider.bookLibrary;
    }
    
    public final ProviderSingleWrapper<BookLibraryCategories> getBookLibraryCategories() {
        return Provider.bookLibraryCategories;
    }
    
    /**
     * Returns the wrapper, not the config. The caller reads the current value and then checks the
     * Optional.
     */
    public final ProviderCurrentValueWrapper<Optional<BookLibraryConfig>> getBookLibraryConfig() {
        return Provider.bookLibraryConfig;
    }
    
    public final ProviderSingleWrapper<BookLibraryController> getBookLibraryController() {
        return Provider.bookLibraryController;
    }
    
    public final ProviderSingleWrapper<BookLoadingController> getBookLoadingController() {
        return Provider.bookLoadingController;
    }
    
    public final ProviderSingleWrapper<BookMetadataProvider> getBookMetadataProvider() {
        return Provider.bookMetadataProvider;
    }
    
    public final ProviderSingleOptionalWrapper<BookOpening> getBookOpening() {
        return Provider.bookOpening;
    }
    
    public final ProviderSingleWrapper<BookPositions> getBookPositions() {
        return Provider.bookPositions;
    }
    
    /**
     * Returns the Media3 factory wrapper. Callers get the DataSource.Factory from it before
     * creating data sources.
     */
    public final ProviderSingleWrapper<DataSource.Factory> getCacheDataSourceFactory() {
        return Provider.cacheDataSourceFactory;
    }
    
    /**
     * Returns the optional wrapper. A caller that finds nothing can still build LinkListItemHelper
     * with null, and rows then show no icon.
     */
    public final ProviderSingleOptionalWrapper<CategoryListIconProvider> getCategoryListIconProvider() {
        return Provider.categoryListIconProvider;
    }
    
    /**
     * Returns the ColorProvider itself. LinkListItemHelper keeps it and reads
     * getCategoryListItemColor on each bind.
     */
    public final ColorProvider getColorProvider() {
        return Provider.colorProvider;
    }
    
    /**
     * Like the colour and font providers, returned directly with no wrapper to query.
     */
    public final ColorStateListProvider getColorStateListProvider() {
        return Provider.colorStateListProvider;
    }
    
    public final ProviderSingleWrapper<CompositionProvider> getCompositionProvider() {
        return Provider.compositionProvider;
    }
    
    public final ProviderSingleWrapper<ConfigStore<BooksConfig>> getConfigStore() {
        return Provider.configStore;
    }
    
    public final ProviderSingleWrapper<CoverImageLoading> getCoverImageLoading() {
        return Provider.coverImageLoading;
    }
    
    public final ProviderSingleWrapper<CoverImageStore> getCoverImageStore() {
        return Provider.coverImageStore;
    }
    
    public final ProviderSingleWrapper<CoverInfoProvider> getCoverInfoProvider() {
        return Provider.coverInfoProvider;
    }
    
    /**
     * Also a direct reference, ready to use without any lookup.
     */
    public final DrawableProvider getDrawableProvider() {
        return Provider.drawableProvider;
    }
    
    public final ProviderSingleWrapper<DrmSessionManagerFactory> getDrmSessionManagerFactory() {
        return Provider.drmSessionManagerFactory;
    }
    
    public final ProviderSingleWrapper<EditionsEventLogger> getEditionsEventLogger() {
        return Provider.editionsEventLogger;
    }
    
    public final ProviderSingleWrapper<Epub3Library> getEpub3Library() {
        return Provider.epub3Library;
    }
    
    public final ProviderSingleOptionalWrapper<LibraryEventLogger> getEventLogger() {
        return Provider.eventLogger;
    }
    
    /**
     * LinkListItemHelper calls this in its constructor and reads getCategoryListItemFont once,
     * falling back to Typeface.DEFAULT on null.
     */
    public final FontProvider getFontProvider() {
        return Provider.fontProvider;
    }
    
    public final ProviderSingleWrapper<BooksContentInterestTracker> getInterestTracker() {
        return Provider.interestTracker;
    }
    
    public final ProviderSingleWrapper<ItemProvider> getItemProvider() {
        return Provider.itemProvider;
    }
    
    public final ProviderSingleWrapper<LastAccessedStore> getLastAccessedStore() {
        return Provider.lastAccessedStore;
    }
    
    public final ProviderSingleWrapper<LibraryFilterController> getLibraryFilterController() {
        return Provider.libraryFilterController;
    }
    
    public final ProviderSingleWrapper<MediaItemProvider> getMediaItemProvider() {
        return Provider.mediaItemProvider;
    }
    
    public final ProviderSingleWrapper<OfflineLicenseStore> getOfflineLicenseStore() {
        return Provider.offlineLicenseStore;
    }
    
    /**
     * Required wrapper for the PlayerStateManager.
     */
    public final ProviderSingleWrapper<PlayerStateManager> getPlayerStateManager() {
        return Provider.playerStateManager;
    }
    
    public final ProviderSingleWrapper<PlayingNotificationBuilder> getPlayingNotificationBuilder() {
        return Provider.playingNotificationBuilder;
    }
    
    public final ProviderSingleOptionalWrapper<PlaylistStore> getPlaylistStore() {
        return Provider.playlistStore;
    }
    
    /**
     * Optional, so playback code that depends on it must handle the case where no podcast provider
     * is present.
     */
    public final ProviderSingleOptionalWrapper<PodcastProvider> getPodcastProvider() {
        return Provider.podcastProvider;
    }
    
    /**
     * Returns the current-value wrapper. Each read gives an Optional that may be empty.
     */
    public final ProviderCurrentValueWrapper<Optional<PositionSyncService>> getPositionSyncService() {
        return Provider.positionSyncService;
    }
    
    public final ProviderSingleOptionalWrapper<RatingsProvider> getRatingsProvider() {
        return Provider.ratingsProvider;
    }
    
    public final ProviderCurrentValueWrapper<Optional<ReadBooksListStore>> getReadBooksListStore() {
        return Provider.readBooksListStore;
    }
    
    public final ProviderSingleWrapper<ReadingListController> getReadingListController() {
        return Provider.readingListController;
    }
    
    public final ProviderSingleOptionalWrapper<CompositionRecommendationsFetch> getRecommendationsFetch() {
        return Provider.recommendationsFetch;
    }
    
    public final ProviderSingleOptionalWrapper<RelatedItemsProcessor> getRelatedItemsProcessor() {
        return Provider.relatedItemsProcessor;
    }
    
    public final ProviderSingleOptionalWrapper<ReviewPrompt> getReviewPrompt() {
        return Provider.reviewPrompt;
    }
    
    public final ProviderSingleWrapper<SearchResultsProvider> getSearchResultsProvider() {
        return Provider.searchResultsProvider;
    }
    
    /**
     * Returns the required TokenProvider wrapper, the same object as the tokenProvider field.
     */
    public final ProviderSingleWrapper<TokenProvider> getTokenProvider() {
        return Provider.tokenProvider;
    }
}
