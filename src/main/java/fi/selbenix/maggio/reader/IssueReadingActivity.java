/*
 * Shows one issue for reading. onCreate finds the presentation info that the Maggio singleton
 * holds under the intent's identifier and takes the issue, rule engine and analytics listener from
 * it. It then locks the orientation to what the issue supports, builds the table-of-contents
 * drawer and adds the pages fragment. The thumbnail grid replaces the pages fragment on the back
 * stack, so popping the stack returns to the pages, and taps in the drawer or the grid move the
 * pages fragment. Image caches are cleared on pause, trim and configuration change, and
 * cleanUpOnFinish runs once to notify analytics and delete the presentation info.
 */
package fi.selbenix.maggio.reader;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.Orientation;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.maggio.R;
import fi.selbenix.maggio.reader.fragments.PagesFragment;
import fi.selbenix.maggio.reader.fragments.PagesPagerAdapter;
import fi.selbenix.maggio.reader.fragments.ThumbnailGridFragment;
import fi.selbenix.maggio.reader.model.Page;
import fi.selbenix.maggio.reader.model.view.IssueViewModel;
import fi.selbenix.maggio.reader.model.view.PageViewModel;
import fi.selbenix.maggio.reader.rendering.RuleEngine;
import fi.selbenix.maggio.reader.view.toc.TocViewManager;

public class IssueReadingActivity extends AppCompatActivity implements PagesFragment.GridButtonListener, ThumbnailGridFragment.Listener {
    public static boolean DEBUG_COLOR_VIEWS = false;
    /**
     * Intent extra keys: the crosswords flag is passed on to the pages fragment, and the error
     * message is shown as a toast when the activity gives up.
     */
    static final String ENABLE_CROSSWORDS = "enable_crosswords";
    static final String ERROR_MESSAGE_KEY = "errorMessage";
    /**
     * Tag used to find an already added pages fragment so that it is never added twice.
     */
    private static final String TAG_PAGES_FRAGMENT = "fragment_pages";
    /**
     * Set by the first cleanUpOnFinish, so the cleanup runs once even though onPause while
     * finishing and onDestroy both call it.
     */
    private boolean mDidCleanUpOnFinish = false;
    private AnalyticsListener mAnalyticsListener;
    private IssueViewModel mIssue;
    /**
     * Last orientation recorded by updateOrientation; it stays null until the first call, which is
     * how that call is told apart from a rotation.
     */
    private Orientation mOrientation;
    private String mIssuePresentationIdentifier;
    private PagesFragment mPagesFragment;
    private RuleEngine mRuleEngine;
    private ThumbnailGridFragment mThumbnailGridFragment;
    private TocViewManager mTocViewManager;

    /**
     * Adds the pages fragment only when the issue can be shown in the current orientation and no
     * fragment with the tag exists yet. It is called from configureView, onStart and
     * onConfigurationChanged, so a later call can add the fragment once a rotation reaches a
     * supported orientation.
     */
    private void checkForCreatingFragment() {
        if (!isInSupportedOrientation()) {
            return;
        }
        final FragmentManager fm = getSupportFragmentManager();
        PagesFragment pagesFragment = (PagesFragment) fm.findFragmentByTag(TAG_PAGES_FRAGMENT);

        if (pagesFragment == null) {
            pagesFragment = PagesFragment.newInstance(getIntent().getStringExtra("MaggioReaderIssuePresentationIdentifier"),
                                                      getIntent().getBooleanExtra(ENABLE_CROSSWORDS, false));

            BackStackRecord transaction = new BackStackRecord(fm);
            // 1 is the add operation
            transaction.doAddOp(R.id.maggioReaderIssueContentLayout, pagesFragment, TAG_PAGES_FRAGMENT, 1);
            transaction.commitInternal(false);

            // Runs the commit at once, so the fragment is added before mPagesFragment is set and
            // the method returns.
            fm.executePendingTransactions();

            mPagesFragment = pagesFragment;
            mPagesFragment.setGridButtonListener(this);
        }
    }

    private void cleanUpOnFinish() {
        if (mDidCleanUpOnFinish) {
            return;
        }
        mDidCleanUpOnFinish = true;
        Log.debug("Performing cleanup.");
        if (mIssue != null) {
            mIssue.invalidateSlotAdFlights();
        }

        // The analytics listener is notified before the presentation info is deleted. It uses the
        // field captured in onCreate, not a fresh lookup of the info that the next lines delete.
        if (mAnalyticsListener != null) {
            mAnalyticsListener.onIssueReadingActivityDestroy(getAnalyticsInfo());
        }
        if (Maggio.isInstanceConfigured()) {
            Maggio.getInstance().deletePresentationInfo(mIssuePresentationIdentifier);
            Maggio.getInstance().getImageCacheManager().clearAllCaches();
        }

        // Undoes the setCurrentlyReadingIssue call made in onStart.
        if (mRuleEngine != null) {
            mRuleEngine.setCurrentlyReadingIssue(null);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void configureView(@NonNull final IssueViewModel issue) {
        setContentView(R.layout.activity_issue_reading);
        DrawerLayout drawerLayout = findViewById(R.id.maggioReaderIssueReadingActivityDrawerLayout);
        ListView tocLayout = findViewById(R.id.maggioReaderIssueTocListView);

        if ((drawerLayout == null) || (tocLayout == null)) {
            throw new IllegalStateException("Views could not be fetched from XML");
        }

        int width;
        // The TOC panel fills the width when the fullWidthTocView resource is true; otherwise it
        // is 320dp wide, converted to pixels for this display.
        if (getResources().getBoolean(R.bool.fullWidthTocView)) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            width = (int) Helpers.convertDpToPixels(this, 320f);
        }
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT;
        tocLayout.setLayoutParams(params);

        mTocViewManager = new TocViewManager(tocLayout, drawerLayout, new TocViewManager.Listener() {
            @Override
            public void onTocClosed() {
                AnalyticsListener listener = getAnalyticsListener();
                if (listener != null) {
                    listener.onClosedTOC(getAnalyticsInfo(), getAnalyticsOrientation());
                }
            }

            @Override
            public void onTocItemClicked(final Page page) {
                // Moves the pages fragment to the chosen page, then pops the top back stack entry,
                // such as a thumbnail grid shown over the pages.
                mPagesFragment.setCurrentPage(issue.getPage(page), "tap");
                getSupportFragmentManager().popBackStackImmediate();
            }

            @Override
            public void onTocOpened() {
                AnalyticsListener listener = getAnalyticsListener();
                if (listener != null) {
                    listener.onOpenedTOC(getAnalyticsInfo(), getAnalyticsOrientation());
                }
            }
        });
        mTocViewManager.setTocList(issue.getArticlesForToc());

        checkForCreatingFragment();
    }

    /**
     * Shows the caller's error message as a toast if the intent carries one; without it the
     * activity just closes.
     */
    private void displayCustomErrorToastAndFinish() {
        String errorMessage = getIntent().getStringExtra(ERROR_MESSAGE_KEY);
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * Each getter reads mIssue when it is called, not when the object is made, and returns an
     * empty string while there is no issue.
     */
    private AnalyticsListener.AnalyticsInfo getAnalyticsInfo() {
        return new AnalyticsListener.AnalyticsInfo() {
            @NonNull
            @Override
            public String getIssueID() {
                if (mIssue == null) {
                    return "";
                } else {
                    return mIssue.getID();
                }
            }

            @NonNull
            @Override
            public String getIssueTitle() {
                if (mIssue == null) {
                    return "";
                } else {
                    return mIssue.getTitle();
                }
            }

            @NonNull
            @Override
            public String getProductName() {
                if (mIssue == null) {
                    return "";
                } else {
                    return mIssue.getProductName();
                }
            }

            @NonNull
            @Override
            public String getProductTag() {
                if (mIssue == null) {
                    return "";
                } else {
                    return mIssue.getProductTag();
                }
            }
        };
    }

    /**
     * Looks the presentation info up again on every call and returns null when none is held for
     * the identifier.
     */
    private AnalyticsListener getAnalyticsListener() {
        Maggio.IssuePresentationInfo info =
                Maggio.getInstance().getPresentationInfo(getIntent().getStringExtra("MaggioReaderIssuePresentationIdentifier"));
        if (info != null) {
            return info.getAnalyticsListener();
        } else {
            return null;
        }
    }

    /**
     * Maps mOrientation to analytics labels; INVALID or a still-null orientation both give
     * "unknown".
     */
    private String getAnalyticsOrientation() {
        if (mOrientation == Orientation.PORTRAIT) {
            return "portrait";
        } else if (mOrientation == Orientation.LANDSCAPE) {
            return "landscape";
        } else {
            return "unknown";
        }
    }

    /**
     * Returns false when the display and configuration give the issue an INVALID orientation.
     */
    private boolean isInSupportedOrientation() {
        return orientationForIssue() != Orientation.INVALID;
    }

    /**
     * Derives the orientation from the display, the current configuration and the issue, and
     * returns null before an issue is set.
     */
    private Orientation orientationForIssue() {
        if (mIssue != null) {
            return PagesPagerAdapter.orientationForIssue(AndroidVersionUtils.display(this), getResources().getConfiguration(), mIssue);
        } else {
            return null;
        }
    }

    /**
     * Records a changed orientation and reports onRotated, except on the first change from null.
     * For example, null to PORTRAIT is silent, while PORTRAIT to LANDSCAPE is reported.
     */
    private void updateOrientation() {
        Orientation newOrientation = orientationForIssue();
        if (mOrientation != newOrientation) {
            boolean isFirstTime = mOrientation == null;

            mOrientation = newOrientation;

            if (!isFirstTime && (getAnalyticsListener() != null)) {
                getAnalyticsListener().onRotated(getAnalyticsInfo(), getAnalyticsOrientation());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.info("onConfigurationChanged to orientation " + newConfig.orientation);

        super.onConfigurationChanged(newConfig);

        if (isFinishing()) {
            return;
        }

        // A rotation may have reached an orientation the issue supports, so the pages fragment may
        // now be added; caches are then dropped and the new orientation is recorded, which fires
        // the rotation event.
        checkForCreatingFragment();

        Maggio.getInstance().getImageCacheManager().clearAllCaches();
        updateOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A restored instance is not supported, and without a configured Maggio nothing can be
        // looked up. finish() is called before super.onCreate, which must still run, and the
        // isFinishing check after it stops the setup.
        if ((savedInstanceState != null) || !Maggio.isInstanceConfigured()) {
            Log.debug("restored from previous instance (not yet supported) or Maggio not configured, finishing");
            finish();
        }

        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        mIssuePresentationIdentifier = getIntent().getStringExtra("MaggioReaderIssuePresentationIdentifier");
        if (mIssuePresentationIdentifier == null) {
            Log.error("Presentation info identifier is null.");
            displayCustomErrorToastAndFinish();
            return;
        }
        Maggio.IssuePresentationInfo presentationInfo = Maggio.getInstance().getPresentationInfo(mIssuePresentationIdentifier);
        if (presentationInfo == null) {
            Log.error("Cannot find presentation info for identifier '" + mIssuePresentationIdentifier + "'.");
            displayCustomErrorToastAndFinish();
            return;
        }

        mIssue = presentationInfo.getIssue();
        mRuleEngine = Maggio.getInstance().getRuleEngine();
        mAnalyticsListener = presentationInfo.getAnalyticsListener();
        presentationInfo.setProductTag(getIntent().getStringExtra("ProductTag"));

        if (mIssue == null) {
            Log.error("Issue is null");
            displayCustomErrorToastAndFinish();
            return;
        }

        // Picks the orientation lock. An issue with both orientations, or a portrait issue with a
        // spread layout, may rotate freely; a portrait-only or landscape-only issue is held to
        // that orientation using the sensor; an issue with neither is rejected. For example,
        // portrait-only without spreads gives SENSOR_PORTRAIT.
        int requestedOrientation;
        if (mIssue.supportsPortrait() && mIssue.supportsLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (mIssue.supportsPortrait() && mIssue.usesSpreadLayout()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (mIssue.supportsPortrait()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (mIssue.supportsLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            Log.error("Issue doesn't seem to support any orientation '" + mIssue + "'.");
            displayCustomErrorToastAndFinish();
            return;
        }
        setRequestedOrientation(requestedOrientation);

        configureView(mIssue);
        // This is the first call, so it only sets mOrientation and sends no rotation event.
        updateOrientation();
        if (mAnalyticsListener != null) {
            mAnalyticsListener.onDidStartReading(getAnalyticsInfo());
        }
    }

    @Override
    public void onDestroy() {
        // Drops the fragment references before cleanup; cleanUpOnFinish returns at once if onPause
        // already ran it while finishing.
        mThumbnailGridFragment = null;
        mPagesFragment = null;
        cleanUpOnFinish();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.warn("onLowMemory");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Caches are cleared on every pause, while the rest of the cleanup waits until the
        // activity is actually finishing.
        Maggio.getInstance().getImageCacheManager().clearAllCaches();
        if (isFinishing()) {
            cleanUpOnFinish();
        }
    }

    @Override
    public void onShowGridToc(View view) {
        Log.info("Tapped '" + view + "'.");

        final FragmentManager fm = getSupportFragmentManager();
        Fragment pagesFragment = fm.findFragmentById(R.id.maggioReaderIssueContentLayout);
        if (pagesFragment instanceof ThumbnailGridFragment) {
            throw new IllegalStateException("Thumbnail grid fragment already exists");
        }

        if (mThumbnailGridFragment == null) {
            mThumbnailGridFragment = new ThumbnailGridFragment();
        }

        // Falls back to the issue's first page when the pages fragment has no current page; if
        // neither exists, no index is passed to the grid.
        PageViewModel currentPage = mPagesFragment.getCurrentPage();
        if ((currentPage == null) && (mIssue != null)) {
            currentPage = mIssue.getPage(0);
        }

        {
            Bundle intentExtras = new Bundle();
            intentExtras.putString("MaggioReaderIssuePresentationIdentifier",
                                   getIntent().getStringExtra("MaggioReaderIssuePresentationIdentifier"));
            // The spread highlight colour comes from the intent and defaults to the library's
            // colour resource.
            intentExtras.putInt("MaggioSpreadSelectionColor",
                                getIntent().getIntExtra("MaggioSpreadSelectionColor", ContextCompat.getColor(this, R.color.maggio_default_spread_selection_color)));
            if (currentPage != null) {
                intentExtras.putInt("currentPageIndex", currentPage.getIndexInIssue());
            }
            mThumbnailGridFragment.setArguments(intentExtras);
            mThumbnailGridFragment.setListener(this);
            mThumbnailGridFragment.setBookmarksGateway(Maggio.getInstance().getBookmarksGateway());
            BackStackRecord transaction = new BackStackRecord(fm);
            transaction.replace(R.id.maggioReaderIssueContentLayout, mThumbnailGridFragment, "thumbnails");
            transaction.addToBackStack("Thumbnails");
            transaction.commitInternal(false);

            // Applies the replacement at once, before the navigation event is reported.
            fm.executePendingTransactions();

            if (getAnalyticsListener() != null) {
                getAnalyticsListener().onNavigatedToThumbnailGrid(getAnalyticsInfo(), "tap", getAnalyticsOrientation());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Marks this issue as the one being read each time the activity starts; cleanUpOnFinish
        // clears it again.
        if ((mRuleEngine != null) && (mIssue != null)) {
            mRuleEngine.setCurrentlyReadingIssue(mIssue.getID());
        }
        checkForCreatingFragment();
    }

    @Override
    public void onToggleToc(View button) {
        // Does nothing before configureView has set up the drawer manager or while the drawer may
        // not open. Otherwise it opens the drawer at the current page's index, falling back to
        // page 0, or closes it when it is open.
        if (mTocViewManager == null) {
            return;
        }
        if (!mTocViewManager.canDrawerOpen()) {
            return;
        }

        if (!mTocViewManager.isDrawerOpen()) {
            PageViewModel currentPage = mPagesFragment.getCurrentPage();
            if ((currentPage == null) && (mIssue != null)) {
                currentPage = mIssue.getPage(0);
            }
            if (currentPage != null) {
                mTocViewManager.openDrawer(currentPage.getIndexInIssue());
            }
        } else {
            mTocViewManager.closeDrawer();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Log.warn("onTrimMemory, level: " + level);

        super.onTrimMemory(level);

        // Every trim level clears the image caches, whatever its severity.
        Maggio.getInstance().getImageCacheManager().clearAllCaches();
    }

    @Override
    public void thumbnailGridFragmentOnTap(ThumbnailGridFragment fragment, PageViewModel tappedPage) {
        // Shows the tapped page in the pages fragment, then pops the grid's back stack entry to
        // return to it.
        mPagesFragment.setCurrentPage(tappedPage, "tap");

        getSupportFragmentManager().popBackStackImmediate();
    }
}
