// Plain stand-in for the display-ad SDK's interstitial ad view (no registry serves the SDK), written
// from its caller, SASInterstitialActivity: the view it shows full screen, the ad's lifecycle
// controller, the activity's listener, and whether a click on the ad closes it once the user comes
// back.
package com.callara.displaysdk.ad.interstitial

import android.view.View
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController

class SASInterstitialView(val interstitialView: View, val shouldCloseOnClick: Boolean) : SASInterstitialViewHolder {
    @JvmField
    var adLifecycleController: SASAdLifecycleController? = null
    var interstitialViewHolderListener: SASInterstitialViewHolder.InterstitialViewHolderListener? = null

    /** Set when the user clicks the ad. */
    var adWasClicked: Boolean = false
}
