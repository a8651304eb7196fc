// Stand-in for the display-ad SDK's context info (no registry serves the SDK), written from its
// callers: what the ad call, adapters and renderers learn of the user, the identity (advertising id
// and consent).
package com.callara.displaysdk.model

import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity

class SASContextInfo(val identity: SCSIdentity)
