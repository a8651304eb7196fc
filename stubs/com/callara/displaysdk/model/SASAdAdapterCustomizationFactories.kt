// Stand-in for the display-ad SDK's adapter customization factories type (no registry serves the
// SDK): the adapters' loadAd takes it, and its only caller hands in none, so it has no members.
package com.callara.displaysdk.model

class SASAdAdapterCustomizationFactories
