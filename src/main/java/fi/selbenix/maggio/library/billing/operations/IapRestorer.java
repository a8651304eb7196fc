/*
 * Restores in-app purchases when the news paywall is enabled. Otherwise it tells the user that
 * restoring failed, through a toast.
 */
package fi.selbenix.maggio.library.billing.operations;

import android.app.Activity;

import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.billing.PurchaseManager;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.util.ForegroundToastPoster;

public final class IapRestorer {
    public static final int $stable = 8;
    /**
     * Fixed at construction and decides which branch every restorePurchases call takes.
     */
    private final boolean isNewsPaywallEnabled;
    private final PurchaseManager purchaseManager;

    public IapRestorer(boolean isNewsPaywallEnabled, PurchaseManager purchaseManager) {
        this.isNewsPaywallEnabled = isNewsPaywallEnabled;
        this.purchaseManager = purchaseManager;
    }

    /**
     * Looked up from the global Provider on each use rather than held by this object.
     */
    private final ForegroundToastPoster getToastPoster() {
        return Provider.INSTANCE.getStatic().getToastPoster();
    }

    public final void restorePurchases(Activity activity) {
        PurchaseManager purchaseManager;
        String string;
        activity.getClass();
        if (this.isNewsPaywallEnabled) {
            purchaseManager = this.purchaseManager;
            // With no purchase manager, the call does nothing and shows no toast either.
            if (purchaseManager != null) {
                purchaseManager.restorePurchases();
            }
        } else {
            ForegroundToastPoster toastPoster = getToastPoster();
            // The activity is needed here only to resolve the error message string.
            string = activity.getString(R.string.ui_detail_error_restore);
            string.getClass();
            toastPoster.post(string, 1);
        }
    }
}
