package com.callara.displaysdk.coresdkdisplay.util.location;

import androidx.compose.runtime.CancelledCoroutineContext;

import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity;

/**
 * Plain holder whose fields stay null until they are assigned.
 */
public final class SCSLocationManagerImpl {
    public CancelledCoroutineContext.Key dataSource;
    public SCSIdentity identity;
}
