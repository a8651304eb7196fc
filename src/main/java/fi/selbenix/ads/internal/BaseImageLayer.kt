/*
 * Shows a bitmap decoded from a file as a native content layer. Construction starts the load on
 * the main scope, and decoding runs on the file-system context. Dispose clears the image and
 * cancels any pending load.
 */
package fi.selbenix.ads.internal

import android.content.Context
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import androidx.appcompat.widget.AppCompatImageView
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.coroutines.withOuterScopeContext
import java.io.File
import kotlinx.coroutines.Job

open class BaseImageLayer(context: Context, file: File) : AppCompatImageView(context), NativeContentLayer {
    private var loadJob: Job? = null

    init {
        loadImage(file)
    }

    private fun loadImage(file: File) = launchWithOuterScope(Scopes.main) {
        // A missing file gives a null bitmap, so the view stays empty.
        val imageBitmap = when {
            file.exists() -> withOuterScopeContext(CoroutineContexts.fs) {
                BitmapFactory.decodeFile(
                    file.absolutePath,
                    BitmapFactory.Options().apply {
                        // Reading the file as xxhdpi (480 dpi) makes decoding scale it to the
                        // screen. A 240 dpi device gets half the width and height.
                        inDensity = DisplayMetrics.DENSITY_XXHIGH
                        inTargetDensity = resources.displayMetrics.densityDpi
                    }
                )
            }

            else -> null
        }

        setImageBitmap(imageBitmap)
        requestLayout()
    }.also {
        loadJob = it
    }

    override fun dispose() {
        setImageDrawable(null)
        // Cancelling stops an unfinished load from setting a bitmap after disposal.
        loadJob?.cancel()
        loadJob = null
    }
}
