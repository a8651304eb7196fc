package fi.selbenix.maggio.library.ui.config;

import unnamed.mgd;
import unnamed.w04;

public enum TopBarButtonAlignment {
    TOP("top"),
    CENTER("center"),
    BOTTOM("bottom");

    /**
     * Built once from values(), so getEntries returns the same object on every call.
     */
    private static final w04 $ENTRIES = mgd.b(values());
    private final String stringValue;

    TopBarButtonAlignment(String stringValue) {
        this.stringValue = stringValue;
    }

    public static w04 getEntries() {
        return $ENTRIES;
    }

    /**
     * The lowercase form of the constant name, so CENTER gives "center".
     */
    public final String getStringValue() {
        return this.stringValue;
    }
}
