/*
 * Intercepts clicks on a media route button so that, on API 37 and above, local network permission
 * is requested before the route chooser opens. The flow only engages after
 * setUpLocalNetworkPermission supplies an activity and launcher, and the launcher's result must be
 * passed back to onLocalNetworkPermissionResult. A grant replays the click, while a denial is
 * stored in private shared preferences. A stored denial with no rationale to show counts as final,
 * so later clicks fall through to the plain button behaviour.
 */
package fi.selbenix.booklibraryui.sharedaudio

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton

/**
 * An extension of MediaRouteButton for handling permission requests.
 */
class CastButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MediaRouteButton(context, attrs) {
    private var activity: Activity? = null
    private var localNetworkPermissionLauncher: ActivityResultLauncher<String>? = null

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences("richie_cast_button", Context.MODE_PRIVATE)

    /**
     * Without an activity the rationale check cannot run, so this reports false; a stored denial
     * alone is not final, because a true rationale flag means the system still lets the app ask
     * again.
     */
    private fun isLocalNetworkPermissionDeniedForGood(): Boolean {
        val activity: Activity? = this.activity
        if (activity == null) {
            return false
        }

        return preferences.getBoolean(localNetworkPermissionDeniedPreference, false) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    localNetworkPermission,
                )
    }

    private fun needsLocalNetworkPermission(): Boolean {
        // Below API 37 no check is made, so clicks go straight to the route chooser.
        if (Build.VERSION.SDK_INT < 37) {
            return false
        }

        return ContextCompat.checkSelfPermission(
            context,
            localNetworkPermission,
        ) != PackageManager.PERMISSION_GRANTED
    }

    fun onLocalNetworkPermissionResult(granted: Boolean) {
        if (granted) {
            // Replays the click; with the permission now granted, performClick falls through to
            // super.performClick.
            performClick()
        } else {
            // Persisted so that isLocalNetworkPermissionDeniedForGood can tell a final denial
            // apart from a first one.
            val editor = preferences.edit()
            editor.putBoolean(localNetworkPermissionDeniedPreference, true)
            editor.apply()
        }
    }

    override fun performClick(): Boolean {
        val localNetworkPermissionLauncher = localNetworkPermissionLauncher
        // Every condition must hold to divert the click; without setUpLocalNetworkPermission the
        // button acts like a plain MediaRouteButton.
        if (
            localNetworkPermissionLauncher != null &&
            needsLocalNetworkPermission() &&
            !isLocalNetworkPermissionDeniedForGood()
        ) {
            localNetworkPermissionLauncher.launch(localNetworkPermission, null)
            // Reports the click as handled, since the real click is replayed from
            // onLocalNetworkPermissionResult once the user answers.
            return true
        }

        return super.performClick()
    }

    fun setUpLocalNetworkPermission(
        activity: Activity,
        localNetworkPermissionLauncher: ActivityResultLauncher<String>,
    ) {
        // Must be called before the first click for the permission prompt to appear.
        this.activity = activity
        this.localNetworkPermissionLauncher = localNetworkPermissionLauncher
    }

    companion object {
        @RequiresApi(37)
        const val localNetworkPermission: String = "android.permission.ACCESS_LOCAL_NETWORK"

        private const val localNetworkPermissionDeniedPreference =
            "local_network_permission_denied"
    }
}
