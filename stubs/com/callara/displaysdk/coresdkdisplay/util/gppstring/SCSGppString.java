// Stand-in for the display-ad SDK's GPP consent string (the tree's copy of the SDK lacks it; no
// registry serves the SDK), written from its caller SCSIdentity: a GPP string as a CMP stores it
// (IABGPP_HDR_GppString, IABGPP_GppSID, IABGPP_HDR_Version). Where the EU TCF v2 section (SID 2)
// applies, its section string (IABGPP_2_String) decides as a TCF string; otherwise nothing here
// forbids sending ids.
package com.callara.displaysdk.coresdkdisplay.util.gppstring;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;

import com.callara.displaysdk.coresdkdisplay.util.tcfstring.SCSTcfString;

import java.util.ArrayList;
import java.util.List;

public final class SCSGppString {

    /** The section id of the EU TCF v2 section in a GPP string. */
    private static final int TCF_EU_V2_SECTION_ID = 2;

    /** Thrown when the CMP's stored consent data does not fit together. */
    public static final class WrongCMPImplementationException extends Exception {
        public WrongCMPImplementationException(String message) {
            super(message);
        }
    }

    public final String gppString;
    public final List<Integer> applicableSections = new ArrayList<>();
    /** True for a version 1 string with a header and applicable section ids that all parse. */
    public final boolean isValid;

    public SCSGppString(String gppString, String sid, int version) {
        this.gppString = gppString;
        boolean sectionsParse = true;
        for (String section : sid.split("_")) {
            try {
                applicableSections.add(Integer.parseInt(section.trim()));
            } catch (NumberFormatException e) {
                sectionsParse = false;
            }
        }
        this.isValid = version == 1 && sectionsParse && !gppString.split("~")[0].isEmpty();
    }

    public boolean canSendIds(Context context) throws WrongCMPImplementationException {
        if (!applicableSections.contains(TCF_EU_V2_SECTION_ID)) {
            return true;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tcfSection = preferences.getString("IABGPP_" + TCF_EU_V2_SECTION_ID + "_String", null);
        if (tcfSection == null || tcfSection.isEmpty()) {
            throw new WrongCMPImplementationException("GPP section " + TCF_EU_V2_SECTION_ID + " applies but its string is missing");
        }
        return new SCSTcfString(tcfSection, true).canSendIds(context);
    }
}
