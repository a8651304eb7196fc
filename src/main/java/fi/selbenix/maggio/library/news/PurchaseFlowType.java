package fi.selbenix.maggio.library.news;

import unnamed.mgd;
import unnamed.w04;

/**
 * getValue gives the lowercase string form, e.g. SIGN_IN gives "signin".
 */
public enum PurchaseFlowType {
    PAYWALL("paywall"),
    SIGN_IN("signin"),
    PURCHASE("purchase"),
    REGISTER("register");

    private final String value;
    private static final w04 entries = mgd.b(values());

    PurchaseFlowType(String str) {
        this.value = str;
    }

    public static w04 getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
