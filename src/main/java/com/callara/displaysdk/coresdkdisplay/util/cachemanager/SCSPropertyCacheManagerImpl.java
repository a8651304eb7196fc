/*
 * Keeps the Context given at construction in a public final field and has no other behavior.
 */
package com.callara.displaysdk.coresdkdisplay.util.cachemanager;

import android.content.Context;

import androidx.annotation.NonNull;

public final class SCSPropertyCacheManagerImpl {
    public final Context context;

    public SCSPropertyCacheManagerImpl(@NonNull Context context) {
        this.context = context;
    }
}
