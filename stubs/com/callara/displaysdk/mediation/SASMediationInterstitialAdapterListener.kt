// Stand-in for the display-ad SDK's mediation interstitial adapter listener type (no registry
// serves the SDK; the tree's copy names it only in its minified form): a mediation interstitial
// adapter holds one. Nothing in the tree calls its callbacks, so it declares none.
package com.callara.displaysdk.mediation

interface SASMediationInterstitialAdapterListener
