package fi.selbenix.booklibraryui.imagetransformations

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/** Blurs a bitmap with RenderScript; throws RSRuntimeException where RenderScript is not available. */
@Suppress("DEPRECATION")
object RSBlur {
    /** Blurs bitmap in place with radius (1..25) and returns it. */
    fun blur(context: Context, bitmap: Bitmap, radius: Int): Bitmap {
        val rs = RenderScript.create(context)
        try {
            val input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
            val output = Allocation.createTyped(rs, input.type)
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setInput(input)
            script.setRadius(radius.coerceIn(1, 25).toFloat())
            script.forEach(output)
            output.copyTo(bitmap)
            return bitmap
        } finally {
            rs.destroy()
        }
    }
}
