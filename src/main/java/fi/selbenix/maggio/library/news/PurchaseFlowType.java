/*
 * Four purchase flows, each carrying a fixed lowercase string from getValue; getEntries returns
 * Kotlin EnumEntries built once from values().
 */
package fi.selbenix.maggio.library.news;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PurchaseFlowType {
    PAYWALL("paywall"),
    SIGN_IN("signin"),
    PURCHASE("purchase"),
    REGISTER("register");

    private final String value;
    private static final EnumEntries<PurchaseFlowType> entries = EnumEntriesKt.enumEntries(values());

    PurchaseFlowType(String str) {
        this.value = str;
    }

    public static EnumEntries<PurchaseFlowType> getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
