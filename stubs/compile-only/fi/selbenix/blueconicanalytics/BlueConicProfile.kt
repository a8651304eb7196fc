/*
 * Compile-only stand-in for the optional BlueConic module, which this app is built without: kept off
 * the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.blueconicanalytics

import android.app.Activity

/** The BlueConic profile of the app's user. */
class BlueConicProfile private constructor() : BlueConicAccess {
    /** Sets one attribute of the profile. */
    external override fun setProfileValue(attribute: String, value: String)

    companion object {
        /** The profile for the activity's BlueConic client. */
        external fun create(activity: Activity): BlueConicProfile
    }
}
