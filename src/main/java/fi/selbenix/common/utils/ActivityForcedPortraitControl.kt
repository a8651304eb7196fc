package fi.selbenix.common.utils

import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * Keeps a phone's activity (smallest width under 600dp) in portrait; a larger screen follows the
 * device.
 */
object ActivityForcedPortraitControl {
    private const val LARGE_SCREEN_MIN_WIDTH_DP = 600

    @JvmStatic
    fun onCreate(activity: Activity) {
        activity.requestedOrientation = if (activity.resources.configuration.smallestScreenWidthDp < LARGE_SCREEN_MIN_WIDTH_DP) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
