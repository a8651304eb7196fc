// Stand-in for the display-ad SDK's TCF consent string (the tree's copy of the SDK lacks it; no
// registry serves the SDK), written from its callers: ids may be sent when the user consented to
// purpose 1 (store and access information on a device). The string is decoded by the IAB's
// iabtcf-decoder.
package com.callara.displaysdk.coresdkdisplay.util.tcfstring;

import android.content.Context;

import com.callara.displaysdk.coresdkdisplay.util.gppstring.SCSGppString;
import com.iabtcf.decoder.TCString;

public final class SCSTcfString {

    /** The TCF purpose "Store and/or access information on a device". */
    private static final int STORAGE_PURPOSE = 1;

    public final String tcString;
    /** True when the string is the EU TCF section of a GPP string. */
    public final boolean isGppSection;

    public SCSTcfString(String tcString, boolean isGppSection) {
        this.tcString = tcString;
        this.isGppSection = isGppSection;
    }

    public boolean canSendIds(Context context) throws SCSGppString.WrongCMPImplementationException {
        TCString decoded;
        try {
            decoded = TCString.decode(tcString);
        } catch (Exception e) {
            throw new SCSGppString.WrongCMPImplementationException(
                    (isGppSection ? "Invalid TCF section in the GPP string: " : "Invalid TCF string: ") + e.getMessage());
        }
        return decoded.getPurposesConsent().contains(STORAGE_PURPOSE);
    }
}
