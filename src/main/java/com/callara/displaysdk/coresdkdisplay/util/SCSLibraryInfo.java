/*
 * Lazily builds one shared record of the core SDK's debug flag, version name and revision, read by
 * reflection from a BuildConfig class. Defaults are set first, so they remain if the class or any
 * of its fields cannot be read.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import java.lang.reflect.Field;

public final class SCSLibraryInfo {
    public static SCSLibraryInfo sharedInstance = null;

    public Boolean isCoreSdkInDebug;
    public String coreSdkVersion;
    public String coreSdkRevisionNumber;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SCSLibraryInfo getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SCSLibraryInfo();
            SCSLibraryInfo scsLibraryInfo = sharedInstance;
            scsLibraryInfo.isCoreSdkInDebug = Boolean.FALSE;
            scsLibraryInfo.coreSdkVersion = "Not Applicable";
            scsLibraryInfo.coreSdkRevisionNumber = "16ac05a";
            // All three fields are looked up before any value is assigned, so a missing field
            // leaves every default in place. A failure during the reads keeps the values already
            // copied.
            try {
                Class<?> cls = Class.forName("com.callara.displaysdk.coresdkdisplay.BuildConfig");
                Field declaredField = cls.getDeclaredField("DEBUG");
                Field declaredField2 = cls.getDeclaredField("CORE_VERSION_NAME");
                Field declaredField3 = cls.getDeclaredField("REVISION_NUMBER");
                // An instance is passed because Field.get needs one for instance fields; Java
                // ignores it for static fields.
                Object newInstance = cls.newInstance();
                sharedInstance.isCoreSdkInDebug = (Boolean) declaredField.get(newInstance);
                sharedInstance.coreSdkVersion = (String) declaredField2.get(newInstance);
                sharedInstance.coreSdkRevisionNumber = (String) declaredField3.get(newInstance);
            } catch (Exception ignored) {
            }
        }
        return sharedInstance;
    }

    private SCSLibraryInfo() {
    }
}
