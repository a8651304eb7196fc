/*
 * Coordinates a reading screen. It owns the current position marker, asks a Layouter to paginate
 * the book for a BookLayoutSpec, and feeds the resulting PagedViewLayout to a page Swiper. The
 * swiper talks to an AdDisplayingDataSource that wraps this class's own data source and delegate,
 * so page counts and page views come from the current layout and page-appear events flow back to
 * update the position. View refreshes go to the ViewDelegate, while presentation, theme, layout
 * and navigation events go to the ReaderUiEventListener together with the activity and book. The
 * theme must be set before the first layout spec, and the swiper before any layout finishes, since
 * those paths assert them.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import fi.selbenix.booklibraryui.bookscommon.BookPosition;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.swiper.AdDisplayingDataSource;
import fi.selbenix.swiper.Swiper;

import java.util.ArrayList;
import java.util.List;

public class ReadingInteractor {
    // *** Construction

    public interface ViewDelegate {
        void onStartLoading();
        void onEndLoading();
        void onPageNumberChanged();
        void onPositionChanged(PositionMarker positionMarker);
        void onTocChanged();
    }

    public ReadingInteractor(Activity activity, Layouter layouter, Toc toc, Book book, ReaderUiEventListener eventListener, PositionMarker currentPositionMarker, ViewDelegate viewDelegate) {
        mActivity = activity;
        mLayouter = layouter;
        mToc = toc;
        mBook = book;
        mEventListener = eventListener;
        mCurrentPositionMarker = currentPositionMarker;
        mViewDelegate = viewDelegate;

        // The ad source sits between the swiper and the two origin objects built below, which read
        // this instance's layout state.
        final NoAdViewDisplayPolicy adViewHeight = new NoAdViewDisplayPolicy();
        mAdDisplayingDataSource = new AdDisplayingDataSource(adViewHeight);
        mAdDisplayingDataSource.setOriginDataSource(getOriginDataSource());
        mAdDisplayingDataSource.setOriginDelegate(getOriginDelegate());
    }

    /**
     * Once the activity is cleared, later navigation events are dropped, while the other event
     * posts assert that it is still set.
     */
    public void destroy() {
        mLayouter.destroy();
        mActivity = null;
    }

    // State

    private Activity mActivity;
    private final Layouter mLayouter;
    private final Toc mToc;
    private final Book mBook;
    private final ReaderUiEventListener mEventListener;

    private Theme mTheme;
    private BookLayoutSpec mLayoutSpec;
    private PagedViewLayout mPagedViewLayout;
    /**
     * Current reading position. It outlives each relayout and is mapped to a page index in every
     * new layout.
     */
    private PositionMarker mCurrentPositionMarker;
    /**
     * True only while onLayoutFinished reloads and repositions the swiper, so page-appear
     * callbacks in that window keep the existing position marker.
     */
    private boolean mIsChangingLayout;
    private final ViewDelegate mViewDelegate;

    // Swipe handling
    private final AdDisplayingDataSource mAdDisplayingDataSource;
    private Swiper mPageSwiper;

    public int getCurrentPageIndex() {
        // Before any layout has finished there are no pages, so index 0 is reported.
        return mPagedViewLayout != null ? mPagedViewLayout.getPageIndexForPositionMarker(mCurrentPositionMarker) : 0;
    }

    public PositionMarker getCurrentPositionMarker() {
        return mCurrentPositionMarker;
    }

    public Swiper.DataSource getDataSource() {
        return mAdDisplayingDataSource;
    }

    public Swiper.Delegate getDelegate() {
        return mAdDisplayingDataSource;
    }

    public int getPageIndexForPositionMarker(PositionMarker positionMarker) {
        return mPagedViewLayout != null ? mPagedViewLayout.getPageIndexForPositionMarker(positionMarker) : 0;
    }

    public String getPageNumberText() {
        if (mPagedViewLayout != null) {
            // The 0-based index becomes 1-based for display, so index 4 of 120 pages gives "5 /
            // 120". Before a layout exists the text is empty.
            int pageNumber = mPagedViewLayout.getPageIndexForPositionMarker(mCurrentPositionMarker) + 1;
            int numPages = mPagedViewLayout.getPageCount();
            return pageNumber + " / " + numPages;
        }
        return "";
    }

    public List<TocViewEntry> getTocList() {
        List<TocViewEntry> tocEntries = new ArrayList<>();
        // Flattens the nested table of contents, starting at depth 0.
        addTocEntries(tocEntries, mToc.getTopLevelEntries(), 0);
        return tocEntries;
    }

    public void onDismissed() {
        postDismissed();
    }

    public void setTheme(Theme theme) {
        // Only a change from an existing theme is reported. The first call just reloads the pages,
        // and later calls also post onThemeChanged.
        boolean needsPostThemeChanged = mTheme != null;

        mTheme = theme;
        onThemeChanged();

        if (needsPostThemeChanged) {
            postThemeChanged();
        }
    }

    public void setCurrentPositionMarker(PositionMarker positionMarker) {
        mCurrentPositionMarker = positionMarker;

        postPositionChanged();

        // The swiper moves only when both a layout and a swiper exist; otherwise the new marker
        // picks the page when the next layout finishes.
        if (mPagedViewLayout != null && mPageSwiper != null) {
            final int pageIndex = mPagedViewLayout.getPageIndexForPositionMarker(positionMarker);
            mPageSwiper.setCurrentPageIndex(pageIndex, false);
        }
    }

    public void setLayoutSpec(BookLayoutSpec layoutSpec) {
        // Equal specs are ignored, so repeated calls with the same settings do not start a
        // relayout.
        if ((mLayoutSpec != null) && mLayoutSpec.equals(layoutSpec)) {
            // Nothing to change.
            return;
        }

        // The first spec ever set marks the reader as presented, which needs the theme and
        // activity to be already set.
        if (mLayoutSpec == null) {
            postPresented(layoutSpec);
        }

        mLayoutSpec = layoutSpec;

        Log.info("New layout spec " + mLayoutSpec);

        mViewDelegate.onStartLoading();

        // Dropping the old layout before reloading makes the swiper report zero pages while the
        // new layout is built.
        mPagedViewLayout = null;
        if (mPageSwiper != null) {
            mPageSwiper.reloadData();
        }

        postPageNumberChanged();
        postTocChanged();

        mLayouter.layoutBook(layoutSpec, new Layouter.Callback() {
            @Override
            public void onBookLayout(PagedViewLayout pagedViewLayout) {
                // Reference comparison drops results for a spec that a newer call has since
                // replaced, so only the latest layout is applied and only it ends loading.
                if (mLayoutSpec == layoutSpec) {
                    mViewDelegate.onEndLoading();

                    if (pagedViewLayout != null) {
                        Log.info("PagedViewLayout done with " + layoutSpec);
                        // The current marker, not the page shown before, picks the starting page
                        // in the new layout.
                        int pageIndex = pagedViewLayout.getPageIndexForPositionMarker(mCurrentPositionMarker);
                        onLayoutFinished(pagedViewLayout, pageIndex);
                    } else {
                        Log.error("Creating layout failed, layout spec " + layoutSpec + ".");
                        onLayoutFailed();
                    }
                }
            }
        });
    }

    public void setPageSwiper(Swiper pageSwiper) {
        mAdDisplayingDataSource.setSwiper(pageSwiper);
        // From here on mPageSwiper is the ad wrapper, so reloads and page moves go through it
        // rather than straight to the given swiper.
        mPageSwiper = mAdDisplayingDataSource;
    }

    // **** Private

    private ReaderUiEventListener.Orientation orientation() {
        Assertions.assertTrue(mLayoutSpec != null);
        return orientation(mLayoutSpec);
    }

    private static ReaderUiEventListener.Orientation orientation(BookLayoutSpec layoutSpec) {
        // A square layout, or a taller one such as 1080 by 1920, counts as portrait; only a
        // strictly wider size is landscape.
        if (layoutSpec.getLayoutSize().width > layoutSpec.getLayoutSize().height) {
            return ReaderUiEventListener.Orientation.LANDSCAPE;
        }
        return ReaderUiEventListener.Orientation.PORTRAIT;
    }

    private void addTocEntries(List<TocViewEntry> tocList, List<TocEntry> entries, int level) {
        for (TocEntry entry : entries) {
            // Page numbers are 1-based here and null while no layout exists. Children follow their
            // parent in the list, one level deeper.
            Integer pageNumber = mPagedViewLayout != null ? mPagedViewLayout.getPageIndexForPositionMarker(entry.getPositionMarker()) + 1 : null;
            tocList.add(new TocViewEntry(entry.getName(), level, pageNumber, new BookPosition.Epub(entry.getPositionMarker())));

            addTocEntries(tocList, entry.getChildren(), level + 1);
        }
    }

    private Swiper.DataSource getOriginDataSource() {
        return new Swiper.DataSource() {
            @Override
            public void setListener(Listener listener) {
            }

            @Override
            public int getPageCount() {
                // With no layout the swiper is told there are zero pages.
                return ReadingInteractor.this.mPagedViewLayout != null ? ReadingInteractor.this.mPagedViewLayout.getPageCount() : 0;
            }

            @Override
            public View getContentForPage(int page, Context context) {
                Assertions.assertTrue(mPageSwiper != null);
                Assertions.assertTrue(mPagedViewLayout != null);

                // Page views are built against the swiper's view; without it no page can be made
                // and null is returned.
                View swiperView = mAdDisplayingDataSource.getSwiperView();
                if (swiperView != null) {
                    return mPagedViewLayout.getViewForPage(mTheme, page, swiperView);
                } else {
                    Log.error("No swiper view.");
                    return null;
                }
            }

            @Override
            public void onDidRemovePage(View view, int page) {
            }
        };
    }

    private Swiper.Delegate getOriginDelegate() {
        return new Swiper.Delegate() {
            @Override
            public void onPan(float percent, int first, int last) {
            }

            @Override
            public void onPageDidAppear(int page) {
                Assertions.assertTrue(mPagedViewLayout != null);

                if (!mIsChangingLayout) {
                    // A page that appears outside a relayout sets the position to that page's
                    // marker and is reported as a navigation. During a relayout both are skipped,
                    // but the page number is still refreshed.
                    mCurrentPositionMarker = mPagedViewLayout.getPositionMarker(page);
                    postPositionChanged();
                }

                postPageNumberChanged();
                if (!mIsChangingLayout) {
                    postNavigatedToPage(page);
                }
            }

            @Override
            public void onPageDidDisappear(int page) {
            }
        };
    }

    private void onLayoutFailed() {
    }

    private void onLayoutFinished(PagedViewLayout pagedViewLayout, int pageIndex) {
        mPagedViewLayout = pagedViewLayout;

        // Suppress position updates and page navigated events while the swiper is repositioned after layout.
        mIsChangingLayout = true;

        // reloadData picks up the new page count before the swiper is moved to the page holding
        // the current marker.
        Assertions.assertTrue(mPageSwiper != null);
        mPageSwiper.reloadData();
        mPageSwiper.setCurrentPageIndex(pageIndex, false);

        mIsChangingLayout = false;

        // Layout and TOC events come after the reposition, so listeners see the new page count and
        // page numbers.
        postLayoutChanged(pageIndex);
        postTocChanged();
    }

    private void onThemeChanged() {
        if (mPageSwiper != null) {
            mPageSwiper.reloadData();
        }
    }

    private void postDismissed() {
        Assertions.assertTrue(mActivity != null);
        mEventListener.onDismissed(mActivity, mBook);
    }

    private void postLayoutChanged(int pageIndex0Based) {
        Assertions.assertTrue(mActivity != null);
        Assertions.assertTrue(mPagedViewLayout != null);

        // Listeners get 1-based page numbers: index 0 of 250 pages is sent as page 1 of 250.
        mEventListener.onLayoutChanged(mActivity, mBook, orientation(), pageIndex0Based + 1, mPagedViewLayout.getPageCount());
    }

    private void postNavigatedToPage(int pageIndex0Based) {
        Assertions.assertTrue(mPagedViewLayout != null);

        // After destroy the activity is null, so late page-appear callbacks are dropped here
        // instead of asserting.
        if (mActivity == null) {
            Log.debug("Activity is being destroyed, ignoring.");
            return;
        }

        mEventListener.onNavigatedToPage(mActivity, mBook, pageIndex0Based + 1, mPagedViewLayout.getPageCount());
    }

    private void postPageNumberChanged() {
        mViewDelegate.onPageNumberChanged();
    }

    private void postPositionChanged() {
        Assertions.assertTrue(mCurrentPositionMarker != null);
        mViewDelegate.onPositionChanged(mCurrentPositionMarker);
    }

    private void postPresented(BookLayoutSpec layoutSpec) {
        Assertions.assertTrue(mActivity != null);
        Assertions.assertTrue(mTheme != null);

        mEventListener.onPresented(mActivity, mBook, mTheme.getIdentifier(), orientation(layoutSpec));
    }

    private void postThemeChanged() {
        Assertions.assertTrue(mActivity != null);
        Assertions.assertTrue(mTheme != null);

        mEventListener.onThemeChanged(mActivity, mBook, mTheme.getIdentifier());
    }

    private void postTocChanged() {
        mViewDelegate.onTocChanged();
    }
}
