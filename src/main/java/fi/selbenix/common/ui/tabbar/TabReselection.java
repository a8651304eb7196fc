package fi.selbenix.common.ui.tabbar;

/**
 * Notified of a tab being tapped even if it is already selected.
 */

public interface TabReselection {
    /**
     * Called on every tap of the already-selected tab.
     */
    void onTabReselected();
}
