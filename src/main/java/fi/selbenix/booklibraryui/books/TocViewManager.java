/*
 * Drives a table-of-contents drawer. The adapter shows the entries, and a tap reports that entry's
 * book position to the listener and closes the drawer. openDrawer first scrolls the list to the
 * entry that matches the current reading position. Swiping is locked while the drawer is closed
 * and unlocked while it is open, so the drawer can be swiped shut but is opened only from code.
 */
package fi.selbenix.booklibraryui.books;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import fi.selbenix.booklibraryui.bookscommon.BookPosition;

import java.util.List;

import org.readium.r2.shared.publication.Locator;

public class TocViewManager implements DrawerLayout.DrawerListener {

    public interface Listener {
        void onTocItemClicked(BookPosition bookPosition);
    }

    private final TocViewAdapter mTocViewAdapter;
    private final ListView mTocView;
    private final DrawerLayout mDrawerLayout;

    public TocViewManager(final ListView tocView, final DrawerLayout drawerLayout, final Listener listener) {
        mTocViewAdapter = new TocViewAdapter(LayoutInflater.from(tocView.getContext()));

        mTocView = tocView;
        mTocView.setAdapter(mTocViewAdapter);
        mTocView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TocViewEntry entry = (TocViewEntry) mTocViewAdapter.getItem(position);
                listener.onTocItemClicked(entry.getBookPosition());
                closeDrawer();
            }
        });

        mDrawerLayout = drawerLayout;
        // Starts locked closed. The DrawerListener callbacks below unlock it once it is open, but
        // they run only if this object is registered as the drawer's listener.
        setAllowSwipe(false);
    }

    private void setAllowSwipe(boolean allowSwipe) {
        if (allowSwipe) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            // LOCK_MODE_LOCKED_CLOSED blocks swipes, but DrawerLayout still lets openDrawer open
            // the drawer from code.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public boolean canDrawerOpen() {
        return (mTocViewAdapter.getCount() > 0);
    }

    public void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(mTocView)) {
            mDrawerLayout.closeDrawer(mTocView);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mTocView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setAllowSwipe(false);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setAllowSwipe(true);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Ignore
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Ignore
    }

    public void openDrawer(BookPosition bookPosition) {
        if (bookPosition instanceof BookPosition.Epub) {
            PositionMarker positionMarker = ((BookPosition.Epub)bookPosition).getPositionMarker();
            // The loop runs from last to first and each match calls setSelection, so the lowest
            // matching index is selected last and wins: with matches at 3 and 7, row 7 is selected
            // and then row 3. The cast assumes every entry holds the same position subtype as the
            // argument.
            for (int i = mTocViewAdapter.getCount() - 1; i >= 0; i--) {
                TocViewEntry entry = (TocViewEntry) mTocViewAdapter.getItem(i);
                BookPosition.Epub tocItemBookPosition = (BookPosition.Epub) entry.getBookPosition();
                if (tocItemBookPosition.getPositionMarker().compareTo(positionMarker) == 0) {
                    mTocView.setSelection(i);
                }
            }
        } else if (bookPosition instanceof BookPosition.Epub3) {
            Locator locator = ((BookPosition.Epub3)bookPosition).getLocator();
            for (int i = mTocViewAdapter.getCount() - 1; i >= 0; i--) {
                TocViewEntry entry = (TocViewEntry) mTocViewAdapter.getItem(i);
                BookPosition.Epub3 tocItemBookPosition = (BookPosition.Epub3) entry.getBookPosition();
                Locator tocLocator = tocItemBookPosition.getLocator();
                // EPUB 3 entries match on an equivalent href only, so every entry in the same
                // resource matches and the first of them is shown.
                if (locator.getHref().isEquivalent(tocLocator.getHref())) {
                    mTocView.setSelection(i);
                }
            }
        }

        // Positions of any other kind skip the search and only open the drawer.
        if (!mDrawerLayout.isDrawerOpen(mTocView)) {
            mDrawerLayout.openDrawer(mTocView);
        }
    }

    public void setTocList(List<TocViewEntry> tocList) {
        mTocViewAdapter.setTocEntries(tocList);
    }

    public void updateViews(Theme theme) {
        mTocView.setBackgroundColor(theme.getPageColor());
        mTocViewAdapter.setTheme(theme);
    }
}
