/*
 * Holds a data-source object and an SCSIdentity in public fields, with no behavior.
 */
package com.callara.displaysdk.coresdkdisplay.util.location;

import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity;

public final class SCSLocationManagerImpl {
    public Object dataSource;
    public SCSIdentity identity;
}
