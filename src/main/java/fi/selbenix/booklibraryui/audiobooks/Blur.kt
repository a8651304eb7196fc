/*
 * Blurs an image file off the main thread with RenderScript and returns the result on the main
 * executor. configure must be called before blurImage, because both executors are lateinit and
 * blurImage would throw without them. The callback runs once, either with the blurred bitmap or
 * with null when decoding or blurring fails.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import fi.selbenix.common.Log
import java.io.File
import java.util.concurrent.Executor

internal object Blur {
    private lateinit var mainThreadExecutor: Executor
    private lateinit var backgroundExecutor: Executor

    @Suppress("DEPRECATION")
    fun blurImage(context: Context, file: File, callback: (Bitmap?) -> Unit) {
        backgroundExecutor.execute {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            if (bitmap != null) {
                var rs: RenderScript? = null
                var input: Allocation? = null
                var output: Allocation? = null
                var script: ScriptIntrinsicBlur? = null

                try {
                    rs = RenderScript.create(context)
                    rs.messageHandler = RenderScript.RSMessageHandler()
                    input = Allocation.createFromBitmap(
                        rs,
                        bitmap,
                        Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT
                    )
                    output = Allocation.createTyped(rs, input?.type)
                    script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
                    script.setInput(input)
                    // 25 is the largest radius that ScriptIntrinsicBlur accepts.
                    script.setRadius(25f)
                    script.forEach(output)
                    // The decoded bitmap is overwritten in place, so that same bitmap is passed to
                    // the callback.
                    output.copyTo(bitmap)
                } catch (e: Exception) {
                    Log.error("Error blurring image: ${e.localizedMessage}")
                    mainThreadExecutor.execute { callback(null) }
                    // The finally block still runs after this return and destroys whichever
                    // RenderScript objects were created.
                    return@execute
                } finally {
                    rs?.destroy()
                    input?.destroy()
                    output?.destroy()
                    script?.destroy()
                }

                mainThreadExecutor.execute { callback(bitmap) }
            } else {
                // A file that BitmapFactory cannot decode yields a null callback.
                mainThreadExecutor.execute { callback(null) }
            }
        }
    }

    fun configure(mainThreadExecutor: Executor, backgroundExecutor: Executor) {
        this.mainThreadExecutor = mainThreadExecutor
        this.backgroundExecutor = backgroundExecutor
    }
}
