/*
 * A plain stand-in for the JavaScript sandbox that a device's WebView service provides (androidx.javascriptengine binds
 * to it; Robolectric has no WebView): Robolectric shadows of JavaScriptSandbox and JavaScriptIsolate that run each
 * isolate's scripts in Mozilla Rhino. Named data reaches scripts through android.consumeNamedDataAsArrayBuffer, and a
 * promise is settled before its value is answered. Rhino runs no WebAssembly, so a layout module for it is plain
 * JavaScript. Tests name its two classes in @Config(shadows = ...).
 */
package fi.selbenix.editions.reader.reflow

import androidx.javascriptengine.EvaluationFailedException
import androidx.javascriptengine.JavaScriptIsolate
import androidx.javascriptengine.JavaScriptSandbox
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptableObject
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

object JavaScriptSandboxStandIn {
    private const val ANDROID = """var android = { consumeNamedDataAsArrayBuffer: function (name) {
  var bytes = __named.take(name);
  if (bytes == null) return Promise.reject(new Error('no named data ' + name));
  var u = new Uint8Array(bytes.length);
  for (var i = 0; i < bytes.length; i++) u[i] = bytes[i] & 255;
  return Promise.resolve(u.buffer);
} };"""

    /** Typed arrays in the device's byte order (little-endian), as the sandbox's engine keeps them. */
    private val engine = object : ContextFactory() {
        override fun hasFeature(cx: Context, featureIndex: Int) =
            featureIndex == Context.FEATURE_LITTLE_ENDIAN || super.hasFeature(cx, featureIndex)
    }

    private fun <T> enter(block: (Context) -> T): T {
        val context = engine.enterContext()
        context.languageVersion = Context.VERSION_ES6
        try {
            return block(context)
        } finally {
            Context.exit()
        }
    }

    @Implements(JavaScriptSandbox::class)
    class Sandbox {
        companion object {
            @JvmStatic @Implementation fun isSupported() = true

            @JvmStatic @Implementation
            fun createConnectedInstanceAsync(context: android.content.Context): ListenableFuture<JavaScriptSandbox> =
                Futures.immediateFuture(Shadow.newInstance(JavaScriptSandbox::class.java,
                    arrayOf(android.content.Context::class.java, Class.forName("androidx.javascriptengine.JavaScriptSandbox\$ConnectionSetup"),
                        Class.forName("org.chromium.android_webview.js_sandbox.common.IJsSandboxService")),
                    arrayOf(context, null, null)))
        }

        @Implementation
        fun __constructor__(context: android.content.Context, @ClassName("androidx.javascriptengine.JavaScriptSandbox\$ConnectionSetup") setup: Any?,
            @ClassName("org.chromium.android_webview.js_sandbox.common.IJsSandboxService") service: Any?) = Unit

        /** Everything but isolate termination reports, which Rhino does not make. */
        @Implementation fun isFeatureSupported(feature: String) = feature != JavaScriptSandbox.JS_FEATURE_ISOLATE_TERMINATION

        @Implementation
        fun createIsolate(): JavaScriptIsolate =
            Shadow.newInstance(JavaScriptIsolate::class.java, arrayOf(JavaScriptSandbox::class.java), arrayOf(null))

        @Implementation fun close() = Unit
    }

    @Implements(JavaScriptIsolate::class)
    class Isolate {
        private val named = HashMap<String, ByteArray>()
        private lateinit var scope: ScriptableObject

        /** Hands named data to the script once, as the sandbox does. */
        fun take(name: String): ByteArray? = synchronized(named) { named.remove(name) }

        @Implementation
        fun __constructor__(sandbox: JavaScriptSandbox?) = enter { context ->
            scope = context.initStandardObjects()
            ScriptableObject.putProperty(scope, "__named", Context.javaToJS(this, scope))
            context.evaluateString(scope, ANDROID, "android", 1, null)
            Unit
        }

        @Implementation fun provideNamedData(name: String, bytes: ByteArray) {
            synchronized(named) { named[name] = bytes }
        }

        @Implementation
        fun evaluateJavaScriptAsync(code: String): ListenableFuture<String> = enter { context ->
            try {
                ScriptableObject.putProperty(scope, "__value", context.evaluateString(scope, code, "isolate", 1, null))
                val box = context.newObject(scope)
                ScriptableObject.putProperty(scope, "__box", box)
                context.evaluateString(scope, "Promise.resolve(__value).then(function (v) { __box.value = String(v); }," +
                    " function (e) { __box.error = String(e); });", "settle", 1, null)
                context.processMicrotasks()
                val error = ScriptableObject.getProperty(box, "error")
                val value = ScriptableObject.getProperty(box, "value")
                if (value is CharSequence) Futures.immediateFuture(value.toString())
                else Futures.immediateFailedFuture(EvaluationFailedException(error.toString()))
            } catch (e: RhinoException) {
                Futures.immediateFailedFuture(EvaluationFailedException(e.details()))
            }
        }

        @Implementation fun close() = Unit
    }
}
