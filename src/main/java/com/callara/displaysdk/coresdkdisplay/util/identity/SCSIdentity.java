/*
 * Decides, from a weakly held Context, whether advertising IDs may be sent and whether limited ad
 * tracking is on. Consent data comes from the default SharedPreferences under IAB keys. canSendIDs
 * checks a GPP string first, then a TCF string, then the IABTCF_gdprApplies flag. The
 * limited-tracking flag comes from the reflective proxy stored in SCSUtil, and it is false
 * whenever the proxy, the Context or the call is unavailable.
 */
package com.callara.displaysdk.coresdkdisplay.util.identity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString;

import java.lang.ref.WeakReference;

public final class SCSIdentity {
    /**
     * Held weakly so the Context is not kept alive by this object. It must be set before any
     * method runs, because each method dereferences it.
     */
    public WeakReference<Context> contextWeakReference;
    public String advertisingId;
    public int idType;

    public boolean isTrackingLimited() {
        boolean trackingLimited = false;
        Context context = this.contextWeakReference.get();
        if (context != null) {
            // Locks the SCSUtil class object, so the proxy is read and invoked under the same
            // monitor as any other code that synchronizes on that class.
            synchronized (SCSUtil.class) {
                if (SCSUtil.platformServicesApiProxy != null) {
                    try {
                        // getDeclaredMethod only finds a method declared on the proxy's own class.
                        // Any failure is logged at debug level and leaves the result false,
                        // including a missing method, an invocation error, or a null result that
                        // fails to unbox.
                        trackingLimited = (Boolean) SCSUtil.platformServicesApiProxy.getClass()
                                .getDeclaredMethod("isLimitAdTrackingEnabled", Context.class)
                                .invoke(SCSUtil.platformServicesApiProxy, context);
                    } catch (Exception e) {
                        SCSLog.getSharedInstance().logDebug("SCSUtil", "Can not retrieve limited ad tracking flag due to Exception: " + e);
                    }
                }
            }
        }
        return trackingLimited;
    }

    /**
     * Order matters. A valid GPP string decides first, and if its CMP check throws, the check
     * falls through to TCF. A TCF failure denies. With neither string present, IDs are denied
     * once the context has been collected, and otherwise may be sent unless IABTCF_gdprApplies
     * is exactly 1; a missing key counts as -1.
     */
    public boolean canSendIDs() {
        Context context = this.contextWeakReference.get();
        SCSGppString gppString = this.getGppString();
        if (gppString != null && gppString.isValid) {
            try {
                return gppString.canSendIds(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                // Logs a warning and then falls through to the TCF check rather than deciding
                // here.
                SCSLog.getSharedInstance().log(SCSLog.WARNING, e.getMessage() + "");
            }
        }
        SCSTcfString tcfString = this.getTcfString();
        if (tcfString != null) {
            try {
                return tcfString.canSendIds(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                return false;
            }
        }
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If the value is stored as something other than an int, getInt throws ClassCastException,
        // which is not caught here.
        return preferences.getInt("IABTCF_gdprApplies", -1) != 1;
    }

    public SCSGppString getGppString() {
        SCSGppString gppString = null;

        Context context = this.contextWeakReference.get();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int version = -1;
            try {
                // The version may be stored as a string or an int. "2" parses to 2. A missing key
                // makes valueOf(null) throw, and getInt then returns -1. An int value makes
                // getString throw, and getInt then reads it. A non-numeric string fails both reads
                // and leaves -1.
                version = Integer.valueOf(preferences.getString("IABGPP_HDR_Version", null));
            } catch (Exception e1) {
                try {
                    version = preferences.getInt("IABGPP_HDR_Version", -1);
                } catch (Exception e2) {
                }
            }
            String gppStringString = preferences.getString("IABGPP_HDR_GppString", null);
            String gppSidString = preferences.getString("IABGPP_GppSID", null);
            // The header string and the SID must both be present; the version alone is not
            // required and may stay -1.
            if (gppStringString != null && gppSidString != null) {
                gppString = new SCSGppString(gppStringString, gppSidString, version);
            }
        }
        return gppString;
    }

    public SCSTcfString getTcfString() {
        SCSTcfString tcfString = null;

        Context context = this.contextWeakReference.get();
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            String tcString = preferences.getString("IABTCF_TCString", null);
            // Falls back to the older IABConsent_ConsentString key only when IABTCF_TCString is
            // absent. An empty string counts as present.
            if (tcString == null) {
                tcString = preferences.getString("IABConsent_ConsentString", null);
            }
            if (tcString != null) {
                tcfString = new SCSTcfString(tcString, false);
            }
        }

        return tcfString;
    }
}
