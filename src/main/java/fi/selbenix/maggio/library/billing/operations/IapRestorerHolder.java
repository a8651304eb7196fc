/*
 * Holds one process-wide IapRestorer, which is either built by configure from the restore flag and
 * purchase manager or set directly.
 */
package fi.selbenix.maggio.library.billing.operations;

import android.app.Activity;

import fi.selbenix.maggio.library.billing.PurchaseManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class IapRestorerHolder {

    private static IapRestorer iapRestorer;

    public static final IapRestorerHolder INSTANCE = new IapRestorerHolder();

    private IapRestorerHolder() {}

    public final void configure(
            boolean isRestoreIapEnabled,
            PurchaseManager purchaseManager,
            Function0<Activity> activityProvider
    ) {
        // The activity provider must be non-null, but only the flag and the purchase manager reach
        // the restorer.
        Intrinsics.checkNotNullParameter(activityProvider, "activityProvider");

        // Each configure call replaces any restorer set earlier.
        iapRestorer = new IapRestorer(
                isRestoreIapEnabled,
                purchaseManager
        );
    }

    public final void setIapRestorer(IapRestorer iapRestorer) {
        // There is no null check here, so this replaces whatever configure built and can also
        // clear it with null.
        IapRestorerHolder.iapRestorer = iapRestorer;
    }

    public final IapRestorer getIapRestorer() {
        // Returns null until configure or setIapRestorer has supplied a restorer.
        return iapRestorer;
    }
}
