// Plain stand-in for the display-ad SDK's HTML ad renderer (no registry serves the SDK, and a
// renderer is not rebuilt), written from its callers: what the close button and the MRAID
// controller reach through it, the ad's lifecycle controller and the MRAID controller of its web view.
package com.callara.displaysdk.adrenderer

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adrenderer.util.SASMraidControllerImpl

class SASHtmlAdRenderer {
    var adLifecycleController: SASAdLifecycleController? = null
    internal var mraidController: SASMraidControllerImpl? = null
}
