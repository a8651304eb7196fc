/*
 * Compile-only stand-in for the optional BlueConic module, which this app is built without: kept off
 * the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.blueconicanalytics

import android.app.Activity
import androidx.compose.runtime.Immutable

/**
 * The BlueConic profile of the app's user. Marked immutable (it holds no state of its own) so that
 * the Compose compiler gives its holders a fixed stability: otherwise they read this class's
 * stability field when they load, which fails while the module is absent.
 */
@Immutable
class BlueConicProfile private constructor() : BlueConicAccess {
    /** Sets one attribute of the profile. */
    external override fun setProfileValue(attribute: String, value: String)

    companion object {
        /** The profile for the activity's BlueConic client. */
        external fun create(activity: Activity): BlueConicProfile
    }
}
