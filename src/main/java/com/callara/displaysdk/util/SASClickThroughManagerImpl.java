package com.callara.displaysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Base click through manager implementation.
 */
public final class SASClickThroughManagerImpl {

    @NonNull
    public final Object context;

    public SASClickThroughManagerImpl(@NonNull final Object context) {
        this.context = context;
    }

    /**
     * Open the given URL in a browser.
     *
     * @param uriString URL to be opened.
     */
    public void open(@NonNull final String uriString) {
        // The cast sits outside the try, so an object that is not a Context throws
        // ClassCastException to the caller.
        Context context = (Context) this.context;
        Uri uri = Uri.parse(uriString);
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            if (!(context instanceof Activity)) {
                //we force the start of the activity with a new task if context is not activity for Custom Tabs.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Any Throwable here, including missing Custom Tabs support, falls back to a plain
            // ACTION_VIEW intent.
            customTabsIntent.launchUrl(context, uri);
        } catch (Throwable e) {
            //we fallback on default browser to open the URL if Custom Tabs fail.
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof Activity)) {
                launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // This call is not guarded; if no activity handles the intent,
            // ActivityNotFoundException reaches the caller.
            context.startActivity(launchBrowser);
        }

    }
}
