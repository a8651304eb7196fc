// Stand-in for the display-ad SDK's ad request (no registry serves the SDK), written from its
// caller: the placement that an ad is asked for.
package com.callara.displaysdk.network

import com.callara.displaysdk.model.SASAdPlacement

internal class SASAdRequestInfo(val adPlacement: SASAdPlacement)
