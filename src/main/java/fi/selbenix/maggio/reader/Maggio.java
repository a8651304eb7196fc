package fi.selbenix.maggio.reader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.Log;
import fi.selbenix.common.NormalClock;
import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.urldownload.URLDownloadQueue;
import fi.selbenix.common.utils.RichieErrorReporting;
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway;
import fi.selbenix.maggio.reader.cache.ImageCache;
import fi.selbenix.maggio.reader.cache.ImageCacheManager;
import fi.selbenix.maggio.reader.loading.Factory;
import fi.selbenix.maggio.reader.model.Issue;
import fi.selbenix.maggio.reader.model.view.DisplayEnvironment;
import fi.selbenix.maggio.reader.model.view.IssueViewModel;
import fi.selbenix.maggio.reader.rendering.ImageRenderQueue;
import fi.selbenix.maggio.reader.rendering.IssueRenderingLifecycle;
import fi.selbenix.maggio.reader.rendering.RuleEngine;
import fi.selbenix.maggio.reader.util.DisplayResolution;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Maggio object, our main entry point. It holds references to all the managers, providers and caches needed.
 * Before doing anything with the library, e.g., adding issues, call configureInstance.
 *
 * After configuring the instance with configureInstance, access it using the static getInstance method.
 * getInstance is guaranteed to return a non-null value once you call configureInstance.
 *
 * MUST be called from the main thread.
 */
public class Maggio
{
    public static final String KEY_LAST_PAGE_INDEX = "lastPageIndex.";

    public  static final String ANALYTICS_PRODUCT_TAG         = "ProductTag";
    public  static final String KEY_SPREAD_SELECTION_COLOR            = "MaggioSpreadSelectionColor";
    public static final String  MAGGIO_READER_ISSUE_PRESENTATION_IDENTIFIER_KEY = "MaggioReaderIssuePresentationIdentifier";
    /**
     * Single process-wide instance. Only configureInstance sets it and only invalidateInstance
     * clears it.
     */
    private static       Maggio INSTANCE                              = null;
    /**
     * Created lazily by getGlobalKeyValueStore and independent of INSTANCE, so it survives
     * invalidateInstance.
     */
    private static       KeyValueStore  mKeyValueStore         = null;

    private         ImageCacheManager      mImageCacheManager;

    private         ImageRenderQueue       mImageRenderQueue;
    private         RuleEngine             mRuleEngine;
    private Factory mFactory;
    private         AdManager                    mAdManager;

    private         BookmarksGateway       mBookmarksGateway;
    private         Executor               mFileSystemExecutor;

    private HashMap<String, IssuePresentationInfo> mIssuePresentationInfoMap;
    // The boolean which when triggered disables preplaced ads
    private boolean mDisablePreplacedAds                          = false;
    private boolean mEnableCrosswords                             = false;

    private Maggio(AdManager adManager, Executor fileSystemExecutor, Display display, Context context, UrlDownloadFactory downloadFactory)
    {
        System.out.println("Maggio version 202402033");
        Assertions.assertMainThread();

        // Both permission checks throw before any field is set, so a missing permission leaves no
        // partly built instance.
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Maggio requires permission 'android.permission.INTERNET'.");
        }

        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Maggio requires permission 'android.permission.ACCESS_NETWORK_STATE'.");
        }

        long totalMemory = Runtime.getRuntime().maxMemory();

        DisplayResolution resolution = new DisplayResolution(display, context);
        int portraitScreenWidth = resolution.portraitScreenWidth;
        int portraitScreenHeight = resolution.portraitScreenHeight;
        int landscapeScreenWidth = resolution.landscapeScreenWidth;
        int landscapeScreenHeight = resolution.landscapeScreenHeight;

        // Heap limit in whole MiB using integer division. A 268435455-byte heap gives 255 and
        // selects low-memory mode; exactly 268435456 bytes gives 256 and does not.
        boolean useLeastMemory = (totalMemory / 1024 / 1024) < 256;

        // MaggioGlobals.CANVAS and Issue.configure are static, so each construction overwrites
        // these device settings for the whole process.
        MaggioGlobals.CANVAS.setDeviceInfo(useLeastMemory, resolution);

        Issue.configure(new DisplayEnvironment(
                portraitScreenWidth,
                portraitScreenHeight,
                landscapeScreenWidth,
                landscapeScreenHeight,
                totalMemory,
                Helpers.getDeviceDpi(context)));

        mAdManager = adManager;
        // The AdManager passed in is switched to slot ads as a side effect of configuring.
        mAdManager.setUsesSlotAds();

        mFileSystemExecutor = fileSystemExecutor;

        // Sets up cache types 1 and 2, which getImageCache(type) looks up.
        mImageCacheManager = new ImageCacheManager(2);
        mImageCacheManager.setUpCache(1, 0.05f);
        mImageCacheManager.setUpCache(2, 0.1f);

        mRuleEngine = new RuleEngine();

        URLDownloadQueue downloadQueue = new URLDownloadQueue("fi.selbenix.Maggio.downloadQueue", context, downloadFactory);

        // The same file-system executor feeds Factory, every LibraryIssue and loadLibraryIssue.
        // Via configureInstance it is single-threaded, so their disk work runs one task at a time.
        mFactory = new Factory(mRuleEngine, mAdManager, downloadQueue, fileSystemExecutor);
        mImageRenderQueue = new ImageRenderQueue(mRuleEngine, Helpers.getDisplayDpiScaleCeiled(context));

        mIssuePresentationInfoMap = new HashMap<>();
    }

    public static void configureInstance(AdManager adManager, Display display, Context context)

    {
        // A second call is ignored apart from a breadcrumb. The new AdManager, Display and Context
        // are discarded and the first configuration stays.
        if (INSTANCE != null)
        {
            RichieErrorReporting.INSTANCE.addBreadcrumb("Maggio instance already configured");
            return;
        }

        // Single thread, so background issue loads run one at a time in submission order.
        ExecutorService fileSystemExecutor = Executors.newSingleThreadExecutor();
        AppdataNetworking downloadFactory = AdsPrivateApi.getAppdataNetworking(adManager);

        INSTANCE = new Maggio(adManager, fileSystemExecutor, display, context, downloadFactory);
    }

    /**
     * Synchronized so concurrent first calls create only one store. The context is read only on
     * that first call.
     */
    public static synchronized KeyValueStore getGlobalKeyValueStore(Context context)
    {
        if (mKeyValueStore == null)
        {
            mKeyValueStore = new KeyValueStore(getGlobalParametersStoreFile(context), Executors.newSingleThreadExecutor(), new NormalClock());
        }

        return mKeyValueStore;
    }

    private static File getGlobalParametersStoreFile(Context context)

    {
        // Kept under the cache directory, which Android may clear when storage runs low, so the
        // stored parameters can disappear between runs.
        return new File(context.getCacheDir(), "maggio-globalparameters.json");
    }

    public static Maggio getInstance()
    {
        // Throws rather than returning null. Check isInstanceConfigured first where configuration
        // is not guaranteed.
        if (INSTANCE == null)
        {
            throw new IllegalStateException("Instance not configured");
        }

        return INSTANCE;
    }

    public static void invalidateInstance()
    {
        // After this, getInstance throws until configureInstance runs again and builds a new
        // instance.
        INSTANCE = null;
    }

    public static boolean isInstanceConfigured()

    {
        return INSTANCE != null;
    }

    /**
     * Runs on the file-system executor, submitted by loadLibraryIssue. loadMetadata blocks here,
     * off the main thread, and the result is handed to the main thread below.
     */
    void loadLibraryIssueInBackground(final String issueId, File basePathDir, final LibraryIssueAdditionListener listener)

    {
        IssueRenderingLifecycle renderingLifecycle = IssueRenderingLifecycle.create(issueId);

        final LibraryIssue libraryIssue = new LibraryIssue(issueId, basePathDir, mAdManager, mFactory, mFileSystemExecutor, renderingLifecycle, mDisablePreplacedAds, mEnableCrosswords);
        // One-element array lets the posted lambda read the load result.
        final Exception[] loadMetadataError = new Exception[1];

        loadMetadataError[0] = libraryIssue.loadMetadata();

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        mainThreadHandler.post(() ->
        {
            Assertions.assertMainThread();

            // The lifecycle listener is registered on the main thread before the listener hears
            // about the result.
            if (renderingLifecycle != null)
            {
                mRuleEngine.addRenderingLifecycleListener(renderingLifecycle);
            }

            if (loadMetadataError[0] == null)
            {
                listener.onLoadedLibraryIssue(Maggio.this, libraryIssue, basePathDir);
            }
            else
            {
                // On failure the issue is cancelled, marked for deletion and invalidated before
                // the listener is told. The directory at basePathDir is left on disk.
                libraryIssue.cancel();
                libraryIssue.willBeDeleted();
                libraryIssue.invalidate();

                listener.onFailedLoadingLibraryIssue(Maggio.this, issueId, basePathDir, loadMetadataError[0]);
            }
        });
    }

    public LibraryIssue createLibraryIssue(String issueId, File basePath)

    {
        // An empty issueId throws IllegalArgumentException.
        if (issueId.length() == 0)
        {
            throw new IllegalArgumentException("IssueID must not be null or empty");
        }

        // Unlike loadLibraryIssue, this registers the lifecycle on the calling thread and loads no
        // metadata.
        IssueRenderingLifecycle renderingLifecycle = IssueRenderingLifecycle.create(issueId);

        if (renderingLifecycle != null)
        {
            mRuleEngine.addRenderingLifecycleListener(renderingLifecycle);
        }

        return new LibraryIssue(issueId, basePath, mAdManager, mFactory, mFileSystemExecutor, renderingLifecycle, mDisablePreplacedAds, mEnableCrosswords);
    }

    public void deleteLibraryIssue(LibraryIssue issue)

    {
        // The base path is read before invalidate(), and the directory is deleted last, after the
        // rule engine listener is removed.
        issue.willBeDeleted();

        File basePath = issue.getBasePath();

        issue.invalidate();

        // The cast assumes the listener is an IssueRenderingLifecycle; any other type throws
        // ClassCastException.
        IssueRenderingLifecycle renderingLifeCycle = (IssueRenderingLifecycle) issue.getCommonBitmapManagerInfoLoadListener();

        if (renderingLifeCycle != null)
        {
            mRuleEngine.removeRenderingLifecycleListener(renderingLifeCycle);
        }

        // A null base path skips only the deletion; the listener cleanup above still happens.
        if (basePath != null)
        {
            Helpers.deleteDirectory(basePath);
        }
    }

    public void deletePresentationInfo(String presentationIdentifier)
    {
        // An unknown identifier is a no-op. For a known one the client listeners are cleared, so
        // its facade forwards nothing further.
        IssuePresentationInfo presentationInfo = mIssuePresentationInfoMap.remove(presentationIdentifier);
        if (presentationInfo != null)
        {
            presentationInfo.removeAnalyticsListeners();
        }
    }

    public AdManager getAdManager()
    {
        return mAdManager;
    }

    public BookmarksGateway getBookmarksGateway()
    {
        return mBookmarksGateway;
    }

    public ImageCache getImageCache(int type)
    {
        return mImageCacheManager.getCache(type);
    }

    public ImageCacheManager getImageCacheManager()
    {
        return mImageCacheManager;
    }

    public ImageRenderQueue getImageRenderQueue()

    {
        return mImageRenderQueue;
    }

    public IssuePresentationInfo getPresentationInfo(String identifier)
    {
        IssuePresentationInfo presentationInfo = mIssuePresentationInfoMap.get(identifier);

        // A missing identifier is logged and null is returned, so callers must check for null.
        if (presentationInfo == null)
        {
            Log.error("No IssuePresentationInfo for identifier '" + identifier + "'.");
        }

        return presentationInfo;
    }

    public RuleEngine getRuleEngine()
    {
        return mRuleEngine;
    }

    public String insertNewPresentationInfo(IssuePresentationInfo presentationInfo)
    {
        // Each info can be registered once. A second insert throws instead of creating a second
        // identifier.
        if (presentationInfo.getIdentifier() != null)
        {
            throw new IllegalArgumentException("Presentation info already has identifier");
        }

        // A random UUID, so identifiers differ between runs and are unique in practice.
        String identifier = UUID.randomUUID().toString();

        presentationInfo.setIdentifier(identifier);

        // The map is unsynchronized; per the class doc, call this from the main thread.
        mIssuePresentationInfoMap.put(identifier, presentationInfo);

        return identifier;
    }

    public void loadLibraryIssue(final String issueId, final File basePathDir, final LibraryIssueAdditionListener listener)

    {
        // Returns at once. The listener is called later on the main thread, after the load has run
        // on the file-system executor.
        mFileSystemExecutor.execute(() -> loadLibraryIssueInBackground(issueId, basePathDir, listener));
    }

    public void setBookmarksGateway(BookmarksGateway bookmarksGateway)
    {
        mBookmarksGateway = bookmarksGateway;
    }

    /**
     * Sets whether to disable preplaced ads
     *
     * @param disablePreplacedAds Whether to disable preplaced ads
     */
    public void setDisablePreplacedAds(boolean disablePreplacedAds)

    {
        // Read when a LibraryIssue is created, so a change affects only issues created afterwards.
        mDisablePreplacedAds = disablePreplacedAds;
    }

    public void setEnableCrosswords(boolean enableCrosswords)
    {
        // As with setDisablePreplacedAds, only issues created afterwards see the change.
        mEnableCrosswords = enableCrosswords;
    }

    public interface LibraryIssueAdditionListener
    {
        void onFailedLoadingLibraryIssue(Maggio manager, String issueId, File basePath, Exception e);

        void onLoadedLibraryIssue(Maggio libraryManager, LibraryIssue issue, File basePath);
    }

    public static class IssuePresentationInfo
    {
        private final List<AnalyticsListener>      mClientAnalyticsListeners = new ArrayList<>();
        private final AnalyticsListener.AnalyticsInfo mAnalyticsInfo;
        private       AnalyticsListener            mAnalyticsListenerFacade;
        private       String                       mIdentifier;
        private       String                       mProductTag;
        private final IssueViewModel                     mIssue;

        public IssuePresentationInfo(IssueViewModel issue)
        {
            mIssue = issue;

            // The getters read mIssue and mProductTag on each call, so a product tag set later
            // still reaches analytics.
            mAnalyticsInfo = new AnalyticsListener.AnalyticsInfo()
            {
                @Override
                public String getIssueID()
                {
                    return mIssue.getID();
                }

                @Override
                public String getIssueTitle()
                {
                    return mIssue.getTitle();
                }

                @Override
                public String getProductName()
                {
                    return mIssue.getProductName();
                }

                @Override
                public String getProductTag()
                {
                    return mProductTag;
                }
            };
        }

        public void addAnalyticsListener(AnalyticsListener listener)
        {
            mClientAnalyticsListeners.add(listener);
        }

        /**
         * The facade is created once and reused. It iterates the live listener list, so listeners
         * added later still get events. Adding or removing a listener from inside a callback
         * throws ConcurrentModificationException.
         */
        public AnalyticsListener getAnalyticsListener()
        {
            if (mAnalyticsListenerFacade == null)
            {
                mAnalyticsListenerFacade = new AnalyticsListener()
                {
                    @Override
                    public void onClosedTOC(AnalyticsInfo analyticsInfo, String tocType)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onClosedTOC(analyticsInfo, tocType);
                        }
                    }

                    @Override
                    public void onDidStartFillingCrossword(AnalyticsInfo issueInfo, int pageIndex, int pageCount, String productTag, String issueId, String issueTitle, String productName)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onDidStartFillingCrossword(mAnalyticsInfo, pageIndex, pageCount, productTag, issueId, issueTitle, productName);
                        }
                    }

                    @Override
                    public void onDidStartReading(AnalyticsInfo analyticsInfo)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onDidStartReading(mAnalyticsInfo);
                        }
                    }

                    @Override
                    public void onIssueReadingActivityDestroy(AnalyticsInfo info)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onIssueReadingActivityDestroy(mAnalyticsInfo);
                        }
                    }

                    @Override
                    public void onLinkClicked(AnalyticsInfo info, String url, String type)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onLinkClicked(mAnalyticsInfo, url, type);
                        }
                    }

                    @Override
                    public void onNavigatedToPage(Activity activity, AnalyticsInfo info, int pageNumber, int numberOfPages, int orientation, String issueId, String title, String articleTitle, String subtitle, String text, String tag)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onNavigatedToPage(activity, mAnalyticsInfo, pageNumber, numberOfPages, orientation, issueId, title, articleTitle, subtitle, text, tag);
                        }
                    }

                    @Override
                    public void onNavigatedToThumbnailGrid(AnalyticsInfo info, String articleID, String articleTitle)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onNavigatedToThumbnailGrid(mAnalyticsInfo, articleID, articleTitle);
                        }
                    }

                    @Override
                    public void onOpenedTOC(AnalyticsInfo info, String tocType)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onOpenedTOC(info, tocType);
                        }
                    }

                    @Override
                    public void onRotated(AnalyticsInfo info, String title)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onRotated(mAnalyticsInfo, title);
                        }
                    }
                };
            }

            return mAnalyticsListenerFacade;
        }

        public String getIdentifier()
        {
            return mIdentifier;
        }

        public IssueViewModel getIssue()
        {
            return mIssue;
        }

        public String getProductTag()
        {
            return mProductTag;
        }

        /**
         * The facade remains but has no listeners to forward to.
         */
        public void removeAnalyticsListeners()
        {
            mClientAnalyticsListeners.clear();
        }

        public void setIdentifier(String identifier)
        {
            mIdentifier = identifier;
        }

        public void setProductTag(String productTag)
        {
            mProductTag = productTag;
        }
    }
}
