/*
 * Serves as the reader's single entry point and holds the ad manager, download factory,
 * file-system executor, key store, bookmarks gateway, configuration and reflow that every library
 * issue is built from. configureInstance builds the one shared instance on the main thread, and
 * getInstance hands it out afterwards. loadLibraryIssue moves issue loading onto the file-system
 * executor, then posts the outcome back to the main thread through the listener. Presentation
 * infos are kept in a map under random UUID keys, and each one fans analytics events out to its
 * registered listeners.
 */
package fi.selbenix.editions.reader;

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
import fi.selbenix.editions.reader.editions.EditionsReaderConfiguration;
import fi.selbenix.editions.reader.loading.Factory;
import fi.selbenix.editions.reader.model.view.IssueViewModel;
import fi.selbenix.editions.reader.reflow.EditionsReflow;
import fi.selbenix.editions.reader.rendering.IssueRenderingLifecycle;
import fi.selbenix.editions.reader.rendering.IssueRenderingLifecycleListener;
import fi.selbenix.maggio.reader.AdsPrivateApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * EditionsReader object, the reader's main entry point. It holds references to all the managers, providers and caches needed.
 * Before doing anything with the library, e.g., adding issues, call configureInstance.
 *
 * After configuring the instance with configureInstance, access it using the static getInstance method.
 * getInstance is guaranteed to return a non-null value once you call configureInstance.
 *
 * MUST be called from the main thread.
 */
public class EditionsReader
{
    public static final String KEY_LAST_PAGE_INDEX = "lastPageIndex.";

    public  static final String ANALYTICS_PRODUCT_TAG         = "ProductTag";
    public  static final String KEY_SPREAD_SELECTION_COLOR            = "MaggioSpreadSelectionColor";
    public static final String  MAGGIO_READER_ISSUE_PRESENTATION_IDENTIFIER_KEY = "MaggioReaderIssuePresentationIdentifier";
    /**
     * Process-wide singleton, set only by configureInstance and cleared by invalidateInstance;
     * these accesses are not synchronized and rely on callers staying on the main thread.
     */
    private static       EditionsReader INSTANCE                              = null;
    /**
     * Created lazily by getGlobalKeyValueStore and, unlike INSTANCE, kept even after
     * invalidateInstance.
     */
    private static       KeyValueStore  mKeyValueStore         = null;

    /**
     * Built once in the constructor and passed to every LibraryIssue this reader creates, so all
     * issues share one download queue and one file-system executor.
     */
    private Factory mFactory;
    private         AdManager                    mAdManager;

    private         BookmarksGateway       mBookmarksGateway;
    private         Executor               mFileSystemExecutor;
    private         TarKeyStore            mTarKeyStore;
    /**
     * Null until setEditionsReaderConfiguration is called; each LibraryIssue receives the value
     * current at its creation, so issues made earlier keep the old value or null.
     */
    private         EditionsReaderConfiguration mEditionsReaderConfiguration;
    /** Reader mode, when the app config names a reflow index; null without one. */
    private         EditionsReflow         mReflow;

    /**
     * Keyed by the UUID that insertNewPresentationInfo assigns; entries stay until
     * deletePresentationInfo removes them.
     */
    private HashMap<String, IssuePresentationInfo> mIssuePresentationInfoMap;

    /**
     * Asserts the main thread and checks both network permissions before building anything, so a
     * misconfigured app fails with IllegalStateException before any state is created.
     */
    private EditionsReader(AdManager adManager, Executor fileSystemExecutor, Display display, Context context, UrlDownloadFactory downloadFactory)
    {
        Assertions.assertMainThread();

        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("EditionsReader requires permission 'android.permission.INTERNET'.");
        }

        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("EditionsReader requires permission 'android.permission.ACCESS_NETWORK_STATE'.");
        }

        mAdManager = adManager;
        // Puts the shared ad manager into slot-ad mode once for the whole reader.
        mAdManager.setUsesSlotAds();

        mFileSystemExecutor = fileSystemExecutor;

        mTarKeyStore = new TarKeyStore(context);

        // One named queue is created per reader instance and handed to the factory, which shares
        // it with every issue.
        URLDownloadQueue downloadQueue = new URLDownloadQueue("fi.selbenix.EditionsReader.downloadQueue", context, downloadFactory);

        mFactory = new Factory(mAdManager, downloadQueue, fileSystemExecutor);

        mIssuePresentationInfoMap = new HashMap<>();
    }

    /**
     * Idempotent: after the first call, later calls leave a breadcrumb and return, so their
     * arguments (including a different ad manager) are silently ignored.
     */
    public static void configureInstance(AdManager adManager, Display display, Context context)

    {
        if (INSTANCE != null)
        {
            RichieErrorReporting.INSTANCE.addBreadcrumb("EditionsReader instance already configured");
            return;
        }

        // A single-thread executor runs file-system jobs one at a time, so issue loads queued
        // through loadLibraryIssue finish in the order they were submitted.
        ExecutorService fileSystemExecutor = Executors.newSingleThreadExecutor();
        AppdataNetworking downloadFactory = AdsPrivateApi.getAppdataNetworking(adManager);

        INSTANCE = new EditionsReader(adManager, fileSystemExecutor, display, context, downloadFactory);
    }

    /**
     * Synchronized lazy creation gives every caller the same store; only the context from the
     * first call decides the file, which lives in that context's cache directory.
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
        return new File(context.getCacheDir(), "maggio-globalparameters.json");
    }

    /**
     * Throws instead of returning null, so any use before configureInstance fails immediately.
     */
    public static EditionsReader getInstance()
    {
        if (INSTANCE == null)
        {
            throw new IllegalStateException("Instance not configured");
        }

        return INSTANCE;
    }

    /**
     * Only drops the reference; a later getInstance throws until configureInstance runs again, and
     * the global key value store is not reset.
     */
    public static void invalidateInstance()
    {
        INSTANCE = null;
    }

    public static boolean isInstanceConfigured()

    {
        return INSTANCE != null;
    }

    /**
     * Runs on the file-system executor: metadata is loaded synchronously on that thread, then the
     * result is handed back on the main thread, so listener callbacks always arrive on the main
     * thread.
     */
    void loadLibraryIssueInBackground(final String issueId, File basePathDir, final LibraryIssueAdditionListener listener)

    {
        IssueRenderingLifecycle renderingLifecycle = IssueRenderingLifecycle.create(issueId);

        final LibraryIssue libraryIssue = new LibraryIssue(issueId, basePathDir, mAdManager, mFactory, mFileSystemExecutor, renderingLifecycle, mEditionsReaderConfiguration, mTarKeyStore);
        // A one-element array holds the error so the main-thread lambda can read a value assigned
        // outside it.
        final Exception[] loadMetadataError = new Exception[1];

        // loadMetadata reports failure by returning an exception rather than throwing it, with
        // null meaning success.
        loadMetadataError[0] = libraryIssue.loadMetadata();

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        // Posting to the main looper moves the listener call off the executor thread.
        mainThreadHandler.post(() ->
        {
            Assertions.assertMainThread();

            if (loadMetadataError[0] == null)
            {
                listener.onLoadedLibraryIssue(EditionsReader.this, libraryIssue, basePathDir);
            }
            else
            {
                // On failure the half-built issue is cancelled, marked for deletion and
                // invalidated before the listener hears of the error; its files on disk are left
                // in place here.
                libraryIssue.cancel();
                libraryIssue.willBeDeleted();
                libraryIssue.invalidate();

                listener.onFailedLoadingLibraryIssue(EditionsReader.this, issueId, basePathDir, loadMetadataError[0]);
            }
        });
    }

    public LibraryIssue createLibraryIssue(String issueId, File basePath)

    {
        // An empty id is rejected here; a null id throws NullPointerException from the length call
        // instead.
        if (issueId.length() == 0)
        {
            throw new IllegalArgumentException("IssueID must not be null or empty");
        }

        // Unlike loadLibraryIssue, this loads no metadata.
        IssueRenderingLifecycle renderingLifecycle = IssueRenderingLifecycle.create(issueId);

        return new LibraryIssue(issueId, basePath, mAdManager, mFactory, mFileSystemExecutor, renderingLifecycle, mEditionsReaderConfiguration, mTarKeyStore);
    }

    /**
     * Tears an issue down in a fixed order: willBeDeleted, then invalidate, then removal of its
     * directory.
     */
    public void deleteLibraryIssue(LibraryIssue issue)

    {
        issue.willBeDeleted();

        // The base path is read before invalidate is called, so the deletion step uses the path
        // the issue held while it was still valid.
        File basePath = issue.getBasePath();

        issue.invalidate();

        // A null base path skips only the deletion.
        if (basePath != null)
        {
            Helpers.deleteDirectory(basePath);
        }
    }

    /**
     * Removes the entry and clears its client analytics listeners; an unknown identifier does
     * nothing.
     */
    public void deletePresentationInfo(String presentationIdentifier)
    {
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

    public EditionsReaderConfiguration getEditionsReaderConfiguration()
    {
        return mEditionsReaderConfiguration;
    }

    /**
     * A missing identifier is logged as an error and null is returned, so callers must handle
     * null.
     */
    public IssuePresentationInfo getPresentationInfo(String identifier)
    {
        IssuePresentationInfo presentationInfo = mIssuePresentationInfoMap.get(identifier);

        if (presentationInfo == null)
        {
            Log.error("No IssuePresentationInfo for identifier '" + identifier + "'.");
        }

        return presentationInfo;
    }

    /**
     * Registers a presentation info and returns its new key; an info that already has an
     * identifier is refused, so one info cannot be stored under two keys.
     */
    public String insertNewPresentationInfo(IssuePresentationInfo presentationInfo)
    {
        if (presentationInfo.getIdentifier() != null)
        {
            throw new IllegalArgumentException("Presentation info already has identifier");
        }

        // A random UUID makes collisions with existing keys practically impossible, so put never
        // replaces an earlier entry in practice.
        String identifier = UUID.randomUUID().toString();

        presentationInfo.setIdentifier(identifier);

        mIssuePresentationInfoMap.put(identifier, presentationInfo);

        return identifier;
    }

    /**
     * Returns at once; the work happens on the file-system executor, and the result reaches the
     * listener on the main thread.
     */
    public void loadLibraryIssue(final String issueId, final File basePathDir, final LibraryIssueAdditionListener listener)

    {
        mFileSystemExecutor.execute(() -> loadLibraryIssueInBackground(issueId, basePathDir, listener));
    }

    public void setBookmarksGateway(BookmarksGateway bookmarksGateway)
    {
        mBookmarksGateway = bookmarksGateway;
    }

    public EditionsReflow getReflow()
    {
        return mReflow;
    }

    public void setReflow(EditionsReflow reflow)
    {
        mReflow = reflow;
    }

    public void setEditionsReaderConfiguration(EditionsReaderConfiguration editionsReaderConfiguration)
    {
        mEditionsReaderConfiguration = editionsReaderConfiguration;
    }

    /**
     * Both callbacks are delivered on the main thread by loadLibraryIssueInBackground, and exactly
     * one of them fires per load.
     */
    public interface LibraryIssueAdditionListener
    {
        void onFailedLoadingLibraryIssue(EditionsReader manager, String issueId, File basePath, Exception e);

        void onLoadedLibraryIssue(EditionsReader libraryManager, LibraryIssue issue, File basePath);
    }

    /**
     * Ties an issue view model and its rendering listener to a set of client analytics listeners,
     * and carries the identifier assigned by insertNewPresentationInfo.
     */
    public static class IssuePresentationInfo
    {
        private final List<AnalyticsListener>      mClientAnalyticsListeners = new ArrayList<>();
        private final AnalyticsListener.AnalyticsInfo mAnalyticsInfo;
        private       AnalyticsListener            mAnalyticsListenerFacade;
        private       String                       mIdentifier;
        private       String                       mProductTag;
        private final IssueViewModel                     mIssue;
        private final IssueRenderingLifecycleListener    mRenderingLifecycleListener;

        public IssuePresentationInfo(IssueViewModel issue, IssueRenderingLifecycleListener renderingLifecycleListener)
        {
            mIssue = issue;
            mRenderingLifecycleListener = renderingLifecycleListener;

            // The info object reads the issue's id, title and product name, and the current
            // product tag, at every call, so a setProductTag made after construction shows up in
            // later events.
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
         * Lazily builds one facade and returns the same object on every call; each event is
         * forwarded to every client listener in the order they were added.
         */
        public AnalyticsListener getAnalyticsListener()
        {
            if (mAnalyticsListenerFacade == null)
            {
                mAnalyticsListenerFacade = new AnalyticsListener()
                {
                    @Override
                    public void onClosedTOC(AnalyticsInfo analyticsInfo, String orientation)
                    {
                        // Every callback replaces the AnalyticsInfo it receives with this
                        // presentation's own info, so listeners always see this issue's data;
                        // adding or removing listeners from within a callback would disturb the
                        // ArrayList iteration.
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onClosedTOC(mAnalyticsInfo, orientation);
                        }
                    }

                    @Override
                    public void onDidReadSpread(AnalyticsInfo analyticsInfo, String heatmap)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onDidReadSpread(mAnalyticsInfo, heatmap);
                        }
                    }

                    @Override
                    public void onDidStartFillingCrossword(AnalyticsInfo issueInfo, int pageIndex, int pageNumberInArticle, String pageTitle, String pageCategory, String pageAnalyticsID, String orientation)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onDidStartFillingCrossword(mAnalyticsInfo, pageIndex, pageNumberInArticle, pageTitle, pageCategory, pageAnalyticsID, orientation);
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
                    public void onLinkClicked(AnalyticsInfo info, String pageGuid, String url)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onLinkClicked(mAnalyticsInfo, pageGuid, url);
                        }
                    }

                    @Override
                    public void onNavigatedToPage(Activity activity, AnalyticsInfo info, int pageIndex, int pageNumberInArticle, int totalPageCount, String pageGuid, String pageTitle, String pageCategory, String pageAnalyticsID, String gesture, String orientation)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onNavigatedToPage(activity, mAnalyticsInfo, pageIndex, pageNumberInArticle, totalPageCount, pageGuid, pageTitle, pageCategory, pageAnalyticsID, gesture, orientation);
                        }
                    }

                    @Override
                    public void onNavigatedToSpread(Activity activity, AnalyticsInfo info, int leftIndex, int leftContentIndex, int rightIndex, int rightContentIndex, int totalPageCount, String leftPageGuid, String leftPageTitle, String leftPageCategory, String leftPageAnalyticsID, String rightPageGuid, String rightPageTitle, String rightPageCategory, String rightPageAnalyticsID, String gesture, String orientation)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onNavigatedToSpread(activity, mAnalyticsInfo, leftIndex, leftContentIndex, rightIndex, rightContentIndex, totalPageCount, leftPageGuid, leftPageTitle, leftPageCategory, leftPageAnalyticsID, rightPageGuid, rightPageTitle, rightPageCategory, rightPageAnalyticsID, gesture, orientation);
                        }
                    }

                    @Override
                    public void onNavigatedToThumbnailGrid(AnalyticsInfo info, String gesture, String orientation)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onNavigatedToThumbnailGrid(mAnalyticsInfo, gesture, orientation);
                        }
                    }

                    @Override
                    public void onOpenedTOC(AnalyticsInfo info, String orientation)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onOpenedTOC(mAnalyticsInfo, orientation);
                        }
                    }

                    @Override
                    public void onRotated(AnalyticsInfo info, String orientation)
                    {
                        for (AnalyticsListener listener : mClientAnalyticsListeners)
                        {
                            listener.onRotated(mAnalyticsInfo, orientation);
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

        public IssueRenderingLifecycleListener getRenderingLifecycleListener()
        {
            return mRenderingLifecycleListener;
        }

        /**
         * The facade survives; after clearing, its events simply reach no listeners until new ones
         * are added.
         */
        public void removeAnalyticsListeners()
        {
            mClientAnalyticsListeners.clear();
        }

        /**
         * insertNewPresentationInfo sets this once; changing it afterwards does not rekey the map
         * entry.
         */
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
