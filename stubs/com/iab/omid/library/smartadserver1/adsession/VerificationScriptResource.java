// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. A verification vendor's script, with its vendor key and parameters.
package com.iab.omid.library.smartadserver1.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    public final URL resourceUrl;
    public final String vendorKey;
    public final String verificationParameters;

    public VerificationScriptResource(URL resourceUrl, String vendorKey, String verificationParameters) {
        this.resourceUrl = resourceUrl;
        this.vendorKey = vendorKey;
        this.verificationParameters = verificationParameters;
    }
}
