// Stand-in for the display-ad SDK's VAST <Verification> model (no registry serves the SDK), written
// from the ad response parser that builds it and the Open Measurement session that reads it.
package com.callara.displaysdk.coresdkdisplay.vast

/** One verification vendor with its script resources and its tracking events. */
class SCSVastAdVerification(
    @JvmField val vendor: String?,
    @JvmField val resources: ArrayList<SCSVastAdVerificationResource>,
    @JvmField val trackingEvents: ArrayList<SCSVastAdVerificationEvent>,
    @JvmField val verificationParameters: String?,
)

/**
 * One verification resource. Type 1 is a JavaScript resource (the only kind that is executed);
 * the VAST attributes apiFramework and browserOptional, and an executable's own type, ride along.
 */
class SCSVastAdVerificationResource(
    @JvmField val type: Int,
    @JvmField val url: String,
    @JvmField val apiFramework: String?,
    @JvmField val browserOptional: Boolean,
    @JvmField val executableType: String?,
)

/** A verification tracking event, such as "verificationNotExecuted", and its pixel URL. */
class SCSVastAdVerificationEvent(@JvmField val name: String, @JvmField val url: String)
