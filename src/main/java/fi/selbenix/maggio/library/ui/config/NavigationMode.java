package fi.selbenix.maggio.library.ui.config;

import unnamed.mgd;
import unnamed.w04;

public enum NavigationMode {
    AUTO,
    TABBED,
    MENU,
    WITH_BUTTONS;

    /**
     * Built once from values(), so getEntries returns the same object on every call.
     */
    private static final w04 $ENTRIES = mgd.b(values());

    public static w04 getEntries() {
        return $ENTRIES;
    }

}
