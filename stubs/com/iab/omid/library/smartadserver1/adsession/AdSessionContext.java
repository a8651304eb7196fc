// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. Where a session's ad runs: a web view (HTML) or native views with the OM script.
package com.iab.omid.library.smartadserver1.adsession;

import android.webkit.WebView;

import com.iab.omid.library.smartadserver1.Partner;

import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;
    public final String omidJsScriptContent;
    public final List<VerificationScriptResource> verificationScriptResources;
    public final AdSessionContextType adSessionContextType;

    public AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent, List<VerificationScriptResource> verificationScriptResources, AdSessionContextType adSessionContextType) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = verificationScriptResources;
        this.adSessionContextType = adSessionContextType;
    }
}
