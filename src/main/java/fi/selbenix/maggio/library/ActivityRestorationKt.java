/*
 * Restarts the library screen as the root of a fresh task whenever the calling activity is being
 * recreated from saved state.
 */
package fi.selbenix.maggio.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fi.selbenix.maggio.library.ui.LibraryActivity;

public final class ActivityRestorationKt {
    /**
     * A non-null bundle means recreation from saved state, so the activity is replaced by a new
     * LibraryActivity and closed. A fresh start with a null bundle is left alone.
     */
    public static final void restartLibraryActivityIfNeeded(Activity activity, Bundle bundle) {
        if (bundle != null) {
            startLibraryActivity(activity);
            activity.finish();
        }
    }

    public static final void startLibraryActivity(Context context) {
        Intent intent = new Intent(context, LibraryActivity.class);
        // NEW_TASK with CLEAR_TASK wipes the existing task, so LibraryActivity starts as its only
        // activity.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
