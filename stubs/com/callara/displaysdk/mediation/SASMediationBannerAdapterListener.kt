// Stand-in for the display-ad SDK's mediation banner adapter listener type (no registry serves the
// SDK; the tree's copy names it only in its minified form): a mediation banner adapter holds one.
// Nothing in the tree calls its callbacks, so it declares none.
package com.callara.displaysdk.mediation

interface SASMediationBannerAdapterListener
