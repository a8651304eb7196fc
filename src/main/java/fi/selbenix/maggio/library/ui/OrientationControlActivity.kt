package fi.selbenix.maggio.library.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities that control their screen orientation. By default a phone (smallest
 * width under 600dp) stays in portrait and a larger screen follows the device; full orientation
 * support, for a fullscreen video or a photo gallery, lets any screen rotate until the default is
 * set again.
 */
abstract class OrientationControlActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultOrientationSupport()
    }

    fun enableFullOrientationSupport() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    fun setDefaultOrientationSupport() {
        requestedOrientation = if (resources.configuration.smallestScreenWidthDp < LARGE_SCREEN_MIN_WIDTH_DP) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    protected fun hideActionBar() {
        supportActionBar?.hide()
    }

    private companion object {
        const val LARGE_SCREEN_MIN_WIDTH_DP = 600
    }
}
