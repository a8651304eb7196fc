/*
 * Drives a drawer that holds a RecyclerView of tab titles. The constructor wires in an adapter, a
 * group-spacing decoration and itself as the drawer listener, then locks the drawer closed.
 * Picking a row runs the callback with that row's position and then closes the drawer. openDrawer
 * scrolls the list to the current tab before opening it. The list view itself is the view passed
 * to isDrawerOpen, openDrawer and closeDrawer, so listView has to be the drawer view of
 * drawerLayout.
 */
package fi.selbenix.maggio.library.ui.tabs;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import androidx.recyclerview.widget.RecyclerView.State;

import fi.selbenix.maggio.library.standalone.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class TabListManager implements DrawerListener {
    public static final int $stable = 8;

    @NotNull
    private final RecyclerView listView;

    @NotNull
    private final DrawerLayout drawerLayout;

    @NotNull
    private final TabTitleProvider tabTitleProvider;

    @NotNull
    private final Function1<? super Integer, Unit> callback;

    @NotNull
    private final TabListAdapter listAdapter;

    public TabListManager(@NotNull RecyclerView listView, @NotNull DrawerLayout drawerLayout, @NotNull TabTitleProvider tabTitleProvider, @NotNull LayoutInflater inflater, @NotNull Function1<? super Integer, Unit> callback) {
        this.listView = listView;
        this.drawerLayout = drawerLayout;
        this.tabTitleProvider = tabTitleProvider;
        this.callback = callback;
        // Row taps reach onTabPicked through this lambda, which captures this before the
        // constructor finishes; taps can only arrive once the adapter is attached below.
        this.listAdapter = new TabListAdapter(tabTitleProvider, inflater, position -> onTabPicked(this, position));
        // Adding the decoration only when the list has none keeps a second manager built on the
        // same RecyclerView from adding the group spacing twice.
        if (listView.getItemDecorationCount() == 0) {
            listView.addItemDecoration(new ItemDecoration() {
                public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull State state) {
                    int start = parent.getChildAdapterPosition(view);
                    // The last row, and any position at or past count-1, gets no offset, because
                    // it has no next row to compare with.
                    if (start >= TabListManager.this.tabTitleProvider.getCount() - 1) {
                        return;
                    }
                    // Extra spacing below the last item of a tab group
                    TabGroup before = TabListManager.this.tabTitleProvider.getTabGroup(start);
                    TabGroup tabGroup = TabListManager.this.tabTitleProvider.getTabGroup(start + 1);
                    // Groups are compared by reference. For rows 0..3 in groups A,A,B,B, only row
                    // 1 differs from the row after it, so only row 1 gets the spacing.
                    if (before != tabGroup) {
                        Resources resources = parent.getContext().getResources();
                        outRect.bottom = (int) resources.getDimension(R.dimen.m_list_news_toc_vertical_group_spacing_margin);
                    } else {
                        outRect.bottom = 0;
                    }
                }
            });
        }
        listView.setAdapter(this.listAdapter);
        drawerLayout.addDrawerListener(this);
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed against swipes, so it opens only through openDrawer.
        // onDrawerOpened unlocks it so it can be swiped shut, and onDrawerClosed locks it
        // again.
        setAllowSwipe(false);
    }

    /**
     * The callback runs before the drawer closes, so it sees the drawer still open; closeDrawer
     * does nothing if the drawer is already shut.
     */
    private static final Unit onTabPicked(TabListManager manager, int position) {
        manager.callback.invoke(Integer.valueOf(position));
        manager.closeDrawer();
        return Unit.INSTANCE;
    }

    private final void setAllowSwipe(boolean allow) {
        if (allow) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void onDrawerStateChanged(int newState) {
    }

    public void onDrawerSlide(@NotNull View drawerView, float slideOffset) {
    }

    public void onDrawerOpened(@NotNull View drawerView) {
        setAllowSwipe(true);
    }

    public void onDrawerClosed(@NotNull View drawerView) {
        setAllowSwipe(false);
    }

    private final void closeDrawer() {
        if (this.drawerLayout.isDrawerOpen(this.listView)) {
            this.drawerLayout.closeDrawer(this.listView);
        }
    }

    public final void openDrawer(int currentIndex) {
        // The list scrolls first so the current tab's row is visible as the drawer slides in. The
        // open call is skipped when the drawer is already open, but the scroll still happens.
        this.listView.scrollToPosition(currentIndex);
        if (!this.drawerLayout.isDrawerOpen(this.listView)) {
            this.drawerLayout.openDrawer(this.listView);
        }
    }
}
