/*
 * Wraps a BlueConicProfile so that profile values can be set through News4000BlueConic, and
 * instances can only be obtained through create.
 */
package fi.selbenix.maggio.library.n4k

import android.app.Activity
import fi.selbenix.blueconicanalytics.BlueConicProfile
import fi.selbenix.maggio.library.Dependencies

class News4000StandaloneBlueConic private constructor(
    private val profile: BlueConicProfile,
) : News4000BlueConic {
    override fun setProfileValue(key: String, value: String) {
        profile.setProfileValue(key, value)
    }

    companion object {
        fun create(activity: Activity): News4000StandaloneBlueConic? {
            // Returns null when BlueConic analytics is unavailable, so callers must handle a
            // missing instance.
            if (!Dependencies.hasBlueConicAnalytics) {
                return null
            }
            return News4000StandaloneBlueConic(BlueConicProfile.create(activity))
        }
    }
}
