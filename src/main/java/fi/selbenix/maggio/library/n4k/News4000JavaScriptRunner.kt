package fi.selbenix.maggio.library.n4k

import android.os.SystemClock
import fi.selbenix.common.Log
import fi.selbenix.common.javascript.JavaScriptEngine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

/**
 * Runs an N4K layout bundle in a JavaScript engine and returns the layout it produces as JSON.
 *
 * Every pass creates its own engine and closes it afterwards; only the compiled bytecode of the
 * most recent bundle is kept between passes.
 */
class News4000JavaScriptRunner(
    /** Answers the measurement and URL calls a bundle makes. */
    private val host: News4000Host,
    /** Receives bundle print output and layout diagnostics. */
    private val log: (String) -> Unit = { Log.info("N4K: $it") },
    /** When set, Date and Date.now() inside the bundle are pinned to this instant. */
    private val fixedNowMillis: Long? = null,
) {

    /** Everything a bundle consults that isn't the host's measurements. */
    data class Parameters(
        val viewSize: News4000Size,
        val safeAreaInsets: News4000Insets,
        val screenScale: Double,
        val textScale: Double,
        val richieVersion: Int,
        val sharedStateKeys: List<String>,
        val today: String,
        /** Areas passed to the bundle as `reservedAreas`; rects with non-finite values are left out. */
        val reservedAreas: List<News4000Rect> = emptyList(),
    )

    /** The host object a bundle calls through [HOST_GLOBAL]. */
    private class Bridge(
        host: News4000Host,
        private val inputJson: String,
        private val sharedStateKeysJson: String,
        private val today: String,
        private val log: (String) -> Unit,
    ) : News4000HostBridge {

        private val host = host
        private val view = News4000ViewDecoder(log)

        /**
         * Host failures are logged and replaced by [fallback] so that they never reach the
         * JavaScript engine.
         */
        private inline fun <T> safely(operation: String, fallback: T, body: () -> T): T {
            // Only Exception is caught; an Error still propagates.
            return try {
                body()
            } catch (caught: Exception) {
                Log.error("N4K: $operation failed", caught)
                fallback
            }
        }

        /**
         * The input is read through the bridge rather than spliced into the shim, so arbitrary
         * JSON needs no escaping.
         */
        override fun inputJson(): String = inputJson

        override fun sharedStateKeysJson(): String = sharedStateKeysJson

        override fun today(): String = today

        override fun measureTextHeight(json: String, width: Double,
                                       maxLines: Double): DoubleArray =
            safely("measureTextHeight", News4000TextMeasurement.zero) {
                // Non-finite and non-positive line limits mean no limit.
                host.measureTextHeight(view.decodeText(json), width,
                                       if (Math.abs(maxLines) <= Double.MAX_VALUE && maxLines > 0.0) maxLines.toInt() else 0)
            }.let {
                // The order must match the m[0]..m[4] reads in the shim's measureTextHeight. For
                // maxLines, NaN fails the abs check and becomes 0, and 3.7 becomes 3.
                doubleArrayOf(it.width, it.height, it.leading, it.firstBaseline, it.lastBaseline)
            }

        override fun measureTextWidth(json: String, height: Double): DoubleArray =
            safely("measureTextWidth", News4000Size(0.0, 0.0)) {
                host.measureTextWidth(view.decodeText(json), height)
            }.let { doubleArrayOf(it.width, it.height) }

        override fun fontMetrics(name: String, style: String, weight: Double,
                                 size: Double): DoubleArray =
            // style and weight are not passed on to the host.
            safely("fontMetrics", News4000FontMetrics(0.0, size, 0.0)) {
                // The fallback keeps the requested size as pointSize, so text still has a size
                // after a failure.
                host.fontMetrics(name, size)
            }.let { doubleArrayOf(it.capHeight, it.pointSize, it.lineHeight) }

        /**
         * Both a missing image and a failure give null, which the shim returns as null.
         */
        override fun assetImage(name: String): DoubleArray? =
            safely("assetImage", null) { host.assetImageSize(name) }
                ?.let { doubleArrayOf(it.width, it.height) }

        /**
         * On failure the bundle gets an empty string.
         */
        override fun formatDate(time: Double, format: String, localize: Boolean): String =
            safely("formatDate", "") { host.formatDate(time, format, localize) }

        override fun makeCenteredImageUrl(source: String, width: Double,
                                          height: Double): String =
            safely("makeCenteredImageURL", source) {
                host.makeCenteredImageUrl(source, width, height)
            }

        override fun makeScaledImageUrl(source: String, width: Double, height: Double,
                                        mode: String): String =
            safely("makeScaledImageURL", source) {
                // Any mode other than "fit" falls back to fill.
                host.makeScaledImageUrl(source, width, height,
                                        if (mode == "fit") News4000ImageMode.FIT else News4000ImageMode.FILL)
            }

        // On failure the raw source is returned.
        override fun makeAppDataUrl(source: String): String =
            safely("makeAppDataURL", source) { host.makeAppDataUrl(source) }

        /**
         * Calling log(line) here would resolve to this member function and recurse. invoke reaches
         * the lambda property instead.
         */
        override fun log(line: String) = log.invoke(line)
    }

    /**
     * Lays out [inputJson] with the bundle [bundleJs] on the N4K dispatcher.
     *
     * @return the layout as JSON, or null when the bundle could not produce one.
     */
    suspend fun layout(
        bundleJs: String,
        inputJson: String,
        parameters: Parameters,
    ): String? = withContext(News4000Dispatcher.INSTANCE.dispatcher) {
        // The engine is created, used and closed entirely on this dispatcher's thread.
        layoutOnCurrentThread(bundleJs, inputJson, parameters)
    }

    private fun layoutOnCurrentThread(
        bundleJs: String,
        inputJson: String,
        parameters: Parameters,
    ): String? {
        val engine = JavaScriptEngine()
        try {
            // This is 3 × 1024 × 1024 = 3,145,728 bytes.
            engine.setMaxStackSize(News4000Dispatcher.JS_STACK_LIMIT)
            // The keys "a" and "b" become ["a","b"]; the shim reads this back with JSON.parse
            // instead of having it spliced in.
            val sharedStateKeysJson = JsonArray(parameters.sharedStateKeys.map { JsonPrimitive(it) }).toString()
            engine.set(HOST_GLOBAL, News4000HostBridge::class.java,
                       Bridge(host, inputJson, sharedStateKeysJson, parameters.today, log))
            // PRINT_SHIM calls __n4k_host, so it must run after the bridge is set.
            engine.evaluate(PRINT_SHIM, "n4k-print.js")
            // The clock is frozen before the bundle executes, so any Date the bundle captures at
            // load time is already FrozenDate.
            fixedNowMillis?.let { millis -> engine.evaluate(freezeNow(millis), "n4k-clock.js") }

            val evaluateStart = SystemClock.elapsedRealtime()
            // A cache hit skips compilation, so evaluateStart to layoutStart covers compiling
            // (when needed) plus running the bundle's top level.
            val compiled = bytecode(engine, bundleJs) ?: return null
            engine.execute(compiled)
            val layoutStart = SystemClock.elapsedRealtime()

            // Anything other than Boolean true counts as missing, including null or a truthy
            // non-boolean.
            if (engine.evaluate(HAS_ENTRY_POINT, "n4k-check.js") != true) {
                log("the bundle exposes neither layoutObject nor layoutFeed")
                return null
            }
            // JSON.stringify returns undefined for an undefined result, which arrives here as a
            // non-String and becomes null.
            val result = engine.evaluate(layoutShim(parameters), "n4k-layout.js") as? String
            Log.debug {
                "N4K: bundle evaluated in ${layoutStart - evaluateStart} ms, laid out in " +
                    "${SystemClock.elapsedRealtime() - layoutStart} ms"
            }
            if (result == null) log("the layout returned no value")
            return result
        } catch (exception: Exception) {
            Log.error("N4K: layout pass failed", exception)
            return null
        } finally {
            // This runs on every path, including the early returns, so no engine outlives its
            // pass.
            engine.close()
        }
    }

    /** Compiles [source], reusing the bytecode of the previous bundle when the source is unchanged. */
    private fun bytecode(engine: JavaScriptEngine, source: String): ByteArray? {
        val cached = bundleBytecode
        // Only one bundle is cached, shared by every runner instance, so alternating between two
        // bundles compiles on every pass.
        if (cached != null && cached.first == source) return cached.second
        // The source is wrapped in a function so that its top-level declarations stay local. Only
        // what it assigns explicitly on globalThis, such as N4KLayoutApp, survives into the layout
        // shim. The cache key is the unwrapped source.
        val compiled = engine.compile("(function () {\n$source\n})();", "n4k.js") ?: return null
        bundleBytecode = source to compiled
        return compiled
    }

    /** Replaces Date so that `new Date()` and `Date.now()` both return [millis]. */
    private fun freezeNow(millis: Long): String = """
        (function () {
          var RealDate = globalThis.Date;
          class FrozenDate extends RealDate {
            constructor(...args) {
              if (args.length === 0) { super($millis); } else { super(...args); }
            }
            static now() { return $millis; }
          }
          globalThis.Date = FrozenDate;
        })();
    """.trimIndent()

    private fun layoutShim(parameters: Parameters): String {
        // asPoint divides px by this value, so 30 px at scale 3.0 is 10 pt. A non-finite scale is
        // written as 0.
        val scale = javaScriptNumber(parameters.screenScale)
        // sp values are multiplied by this value, so 12 sp at textScale 1.5 is 18 pt.
        val textScale = javaScriptNumber(parameters.textScale)
        val insets = parameters.safeAreaInsets
        val richieVersion = parameters.richieVersion
        val viewWidth = javaScriptNumber(parameters.viewSize.width)
        val viewHeight = javaScriptNumber(parameters.viewSize.height)
        val top = javaScriptNumber(insets.top)
        val bottom = javaScriptNumber(insets.bottom)
        val left = javaScriptNumber(insets.left)
        val right = javaScriptNumber(insets.right)
        val reservedAreas = javaScriptRects(parameters.reservedAreas)

        // Parameter values are spliced into the script; the input and the shared state keys are
        // read back through the bridge.
        return """
            (function () {
              var host = $HOST_GLOBAL;
              var context = {
                assetImage: function (name) {
                  var s = host.assetImage(String(name));
                  if (s == null) { return null; }
                  var size = { width: s[0], height: s[1] };
                  return { name: name, size: function () { return size; } };
                },
                measureTextHeight: function (text, width, lineLimit) {
                  var m = host.measureTextHeight(JSON.stringify(text), Number(width), lineLimit == null ? 0 : Number(lineLimit));
                  return { width: m[0], height: m[1], leading: m[2], firstBaseline: m[3], lastBaseline: m[4] };
                },
                measureTextWidth: function (text, height) {
                  var m = host.measureTextWidth(JSON.stringify(text), Number(height));
                  return { width: m[0], height: m[1] };
                },
                fontMetrics: function (name, style, weight, size) {
                  var m = host.fontMetrics(String(name), String(style), Number(weight), Number(size));
                  return { capHeight: m[0], pointSize: m[1], lineHeight: m[2] };
                },
                formatDate: function (date, format, localize) {
                  return host.formatDate(date.getTime(), String(format), !!localize);
                },
                makeCenteredImageURL: function (sourceURL, centerX, centerY) {
                  return host.makeCenteredImageUrl(String(sourceURL), Number(centerX), Number(centerY));
                },
                makeScaledImageURL: function (sourceURL, width, height, mode) {
                  return host.makeScaledImageUrl(String(sourceURL), Number(width), Number(height), String(mode));
                },
                makeAppDataURL: function (sourceURL) { return host.makeAppDataUrl(String(sourceURL)); },
                platform: "Android",
                richieVersion: $richieVersion,
                today: host.today(),
                scaler: {
                  screenScale: $scale,
                  textScale: $textScale,
                  asPoint: function (value) {
                    switch (value.kind) {
                      case "px": return value.val / $scale;
                      case "pt": return value.val;
                      case "sp": return value.val * $textScale;
                      default: throw new Error("Unknown measurement kind: " + value.kind);
                    }
                  }
                },
                viewSize: { width: $viewWidth, height: $viewHeight },
                safeAreaInsets: {
                  top: $top,
                  bottom: $bottom,
                  left: $left,
                  right: $right
                },
                reservedAreas: $reservedAreas
              };
              var app = globalThis.N4KLayoutApp;
              var input = JSON.parse(host.inputJson());
              var sharedStateKeys = JSON.parse(host.sharedStateKeysJson());
              // A bundle with both entry points is saying the object path is the more general one.
              var result = typeof app.layoutObject === "function"
                ? app.layoutObject(context, { object: input, sharedStateKeys: sharedStateKeys })
                : app.layoutFeed(context, { feed: input, sharedStateKeys: sharedStateKeys });
              return JSON.stringify(result);
            })();
        """.trimIndent()
    }

    /** Non-finite values are written as 0. */
    private fun javaScriptNumber(value: Double): String = if (value in -Double.MAX_VALUE..Double.MAX_VALUE)
        // NaN fails the range check because every comparison with it is false, and infinities lie
        // outside it. For example, 2.5 becomes "2.5" and NaN becomes "0". Large values print as
        // "1.0E10", which is still a valid JavaScript literal.
        value.toString()
    else
        "0"

    // Unlike javaScriptNumber, a rect with any non-finite field is dropped entirely. For example,
    // [(0,0,10,20)] gives "[{ x: 0.0, y: 0.0, width: 10.0, height: 20.0 }]", and an empty list
    // gives "[]".
    private fun javaScriptRects(rects: List<News4000Rect>): String =
        rects.filter { rect -> listOf(rect.x, rect.y, rect.width, rect.height).all { it in -Double.MAX_VALUE..Double.MAX_VALUE } }
            .joinToString(prefix = "[", postfix = "]") { rect ->
                "{ x: ${rect.x}, y: ${rect.y}, width: ${rect.width}, height: ${rect.height} }"
            }

    private companion object {
        /**
         * PRINT_SHIM spells this name out literally, so a rename must change it there too.
         */
        const val HOST_GLOBAL = "__n4k_host"

        /** The most recently compiled bundle, keyed by its source. */
        private var bundleBytecode: Pair<String, ByteArray>? = null

        /** Defines a global print() that forwards its arguments to the host log. */
        val PRINT_SHIM: String = """globalThis.print = function () {
  var parts = [];
  for (var i = 0; i < arguments.length; i++) { parts.push(String(arguments[i])); }
  __n4k_host.log(parts.join(" "));
};"""

        /** Evaluates to true when N4KLayoutApp defines layoutObject or layoutFeed. */
        val HAS_ENTRY_POINT: String = """(function () {
  var app = globalThis.N4KLayoutApp;
  return app != null && (typeof app.layoutObject === "function" || typeof app.layoutFeed === "function");
})();"""
    }
}
