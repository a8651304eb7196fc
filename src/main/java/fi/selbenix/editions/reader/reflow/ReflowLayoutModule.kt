package fi.selbenix.editions.reader.reflow

import androidx.javascriptengine.IsolateTerminatedException
import androidx.javascriptengine.JavaScriptIsolate
import androidx.javascriptengine.JavaScriptSandbox
import androidx.javascriptengine.SandboxDeadException
import androidx.javascriptengine.TerminationInfo
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.editions.reader.reflow.EditionsReflowPlanKt.reflowInkRGB
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.concurrent.CancellationException

/**
 * Runs the reflow layout engine inside a JavaScript isolate and decodes its answers into
 * [ReflowLayoutResult]s.
 */
class ReflowLayoutModule private constructor(
    private val isolate: JavaScriptIsolate,
    /** Invoked at most once, when the isolate is lost because its sandbox died. */
    private val onSandboxDead: () -> Unit,
) : Closeable {
    /** Counter that makes each named data blob handed to the isolate unique. */
    private var dataCount: Int = 0
    /** Set once the isolate is known to be terminated; volatile because the termination callback
     *  runs on another thread. */
    @Volatile var isTerminated: Boolean = false
        private set
    /** Serializes all calls into the isolate; [keyCache] is only touched while holding it. */
    private val mutex = Mutex()
    /**
     * Key id → key string, as answered by the module's `key()`. Filled by [layout] for the ids it
     * needs and cleared on [load].
     */
    private val keyCache = HashMap<Int, String>()

    /** Hands [bytes] to the isolate as named data and returns the name the script can consume. */
    private fun provide(bytes: ByteArray): String {
        // Each call yields a new name, so no name is handed to the isolate twice.
        val name = "reflow-${dataCount++}"
        isolate.provideNamedData(name, bytes)
        return name
    }

    private data class Parsed(
        val height: Double,
        val ops: DoubleArray,
        val boxes: DoubleArray,
        val words: DoubleArray,
    )

    /**
     * Marks the module terminated; [onSandboxDead] is called only on the first termination and
     * only when [wasDisposed] is true.
     */
    private fun terminated(wasDisposed: Boolean) {
        val alreadyTerminated = synchronized(this) {
            val was = this.isTerminated
            this.isTerminated = true
            was
        }
        /**
         * The flag makes onSandboxDead fire only on the first termination that is a disposal.
         */
        if (!alreadyTerminated && wasDisposed) {
            this.onSandboxDead()
        }
    }

    /** Marks the module terminated when [error] says the isolate or its sandbox is gone; other
     *  errors are ignored. */
    private fun terminatedBy(error: Exception) {
        val disposed = error is SandboxDeadException
        // An isolate-only termination marks the module terminated without calling onSandboxDead.
        if (disposed || error is IsolateTerminatedException) this.terminated(disposed)
    }

    override fun close() {
        this.isolate.close()
    }

    /**
     * Lays the loaded plan out at body size [pt] for view width [vw] and decodes the result.
     * Returns null when the module fails.
     */
    suspend fun layout(pt: Double, vw: Double): ReflowLayoutResult? = this.mutex.withLock {
        try {
            val raw = this.isolate.evaluateJavaScriptAsync("ReflowHost.layout($pt, $vw)").await() as String
            // The base64 vectors are decoded on the CPU pool.
            val parsed = withContext(CoroutineContexts.cpuPool) {
                val env = JSONObject(raw)
                Parsed(
                    height = env.getDouble("height"),
                    ops = ReflowLayoutModule.doubles(env.getString("ops")),
                    boxes = ReflowLayoutModule.doubles(env.getString("boxes")),
                    words = ReflowLayoutModule.doubles(env.getString("words")),
                )
            }
            val needed = ReflowLayoutModule.neededKeyIds(parsed.ops, parsed.boxes, parsed.words)
            // The ids in misses are sent in this order, which fixes the position of each key in
            // the answer.
            val misses = needed.filter { !this.keyCache.containsKey(it) }
            if (misses.isNotEmpty()) {
                // Fetches the keys of all uncached ids in one call and caches them by position.
                val keysEnv = JSONArray(this.isolate.evaluateJavaScriptAsync("ReflowHost.keys(${JSONArray(misses)})").await() as String)
                // Answers are matched to ids by their position in misses. An entry missing from
                // the answer is cached as "".
                misses.forEachIndexed { i, id -> this.keyCache[id] = if (keysEnv.isNull(i)) "" else keysEnv.optString(i, "") }
            }
            withContext(CoroutineContexts.cpuPool) {
                // The cache is read on the CPU pool, but the mutex is still held, so no load or
                // layout can change it meanwhile.
                ReflowLayoutModule.decode(parsed.ops, parsed.boxes, parsed.words, parsed.height) { id -> this@ReflowLayoutModule.keyCache[id] ?: "" }
            }
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            this.terminatedBy(e)
            Log.error("reflow: the layout module failed to lay out: $e")
            null
        }
    }

    /**
     * Hands the plan [bytes] to the module and clears [keyCache].
     * Returns false when the module refuses the plan or the call fails.
     */
    suspend fun load(bytes: ByteArray): Boolean = this.mutex.withLock {
        try {
            val dataName = this.provide(bytes)
            val majorStr = this.isolate.evaluateJavaScriptAsync("ReflowHost.load('$dataName')").await() as String
            // A non-integer answer throws here and is reported as a refusal. A negative major also
            // means the plan was refused.
            val major = majorStr.toInt()
            // The cache is cleared only after the plan is accepted. Key ids refer to the loaded
            // plan, so a failed load keeps the old keys.
            this.keyCache.clear()
            major >= 0
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            this.terminatedBy(e)
            Log.error("reflow: the layout module refused a plan: $e")
            false
        }
    }

    companion object {
        /** The host ABI version of this module. */
        const val ABI: Int = 1

        /**
         * The host shim evaluated in the isolate after the glue:
         *
         * - `instantiate(name)` / `load(name)` — consume the named data and resolve to the
         *                                        stringified result of `ReflowLayout`'s call.
         * - `layout(bodyPt, viewWidth)`        — JSON string of { height, ops, boxes, words },
         *                                        the three vectors as base64 of their
         *                                        `Float64Array` bytes.
         * - `keys(ids)`                        — JSON array of the keys, `null` where `key()` threw.
         */
        private const val HOST_SCRIPT: String = """
var ReflowHost = (function () {
  var B64 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';
  function b64(f64) {
    var u = new Uint8Array(f64.buffer, f64.byteOffset, f64.byteLength), out = [], i, n = u.length;
    for (i = 0; i + 2 < n; i += 3) {
      var t = (u[i] << 16) | (u[i + 1] << 8) | u[i + 2];
      out.push(B64[t >> 18 & 63] + B64[t >> 12 & 63] + B64[t >> 6 & 63] + B64[t & 63]);
    }
    if (i < n) {
      var r = (u[i] << 16) | ((i + 1 < n ? u[i + 1] : 0) << 8);
      out.push(B64[r >> 18 & 63] + B64[r >> 12 & 63] + (i + 1 < n ? B64[r >> 6 & 63] : '=') + '=');
    }
    return out.join('');
  }
  function consume(name, use) {
    return android.consumeNamedDataAsArrayBuffer(name).then(function (buffer) {
      return String(use(new Uint8Array(buffer)));
    });
  }
  return {
    instantiate: function (name) { return consume(name, ReflowLayout.instantiate); },
    load: function (name) { return consume(name, ReflowLayout.load); },
    layout: function (bodyPt, viewWidth) {
      ReflowLayout.layout(bodyPt, viewWidth);
      return JSON.stringify({
        height: ReflowLayout.height(),
        ops: b64(ReflowLayout.ops()),
        boxes: b64(ReflowLayout.boxes()),
        words: b64(ReflowLayout.words())
      });
    },
    keys: function (ids) {
      return JSON.stringify(ids.map(function (id) {
        try { return ReflowLayout.key(id); } catch (e) { return null; }
      }));
    }
  };
})();
'ok';
"""

        /** Decodes base64 of little-endian doubles into a `DoubleArray`. */
        internal fun doubles(b64: String): DoubleArray {
            val buf = ByteBuffer.wrap(Base64.getDecoder().decode(b64))
                .order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer()
            // asDoubleBuffer drops trailing bytes that do not fill a double, so 20 decoded bytes
            // give 2 values. Malformed base64 throws, and layout reports that as a failure.
            return DoubleArray(buf.remaining()).also { buf.get(it) }
        }

        /** A wire double as an index: finite, non-negative and below 2^31, truncated to an `Int`;
         *  null otherwise. */
        private fun index(value: Double): Int? = if (value.isFinite() &&
            value >= 0.0 && value < 2147483648.0) value.toInt() else null

        /** A rect from four wire doubles, or null when any of them is not finite. */
        private fun rect(x: Double, y: Double, w: Double, h: Double): ReflowRect? {
            if (x.isFinite() &&
                y.isFinite() &&
                w.isFinite() &&
                h.isFinite()) {
                return ReflowRect(x, y, w, h)
            }

            return null
        }

        /** The colour for ink id [index], parsed from its key once and then taken from [colorCache]. */
        private fun decodeInkColor(colorCache: HashMap<Int, Int>, key: (Int) -> String, index: Int): Int =
            colorCache.getOrPut(index) { reflowInkRGB(key(index)) }

        /**
         * Decodes one layout answer into a [ReflowLayoutResult]. [key] maps the ids in the vectors to
         * their key strings. Records with an invalid value are skipped; returns null when [height]
         * is not finite or negative.
         */
        fun decode(
            ops: DoubleArray,
            boxes: DoubleArray,
            words: DoubleArray,
            height: Double,
            key: (Int) -> String,
        ): ReflowLayoutResult? {
            if (!height.isFinite() || height < 0.0) {
                Log.error("reflow: the layout module answered a height of $height")
                return null
            }
            val glyphKeyCache = HashMap<Int, ReflowGlyphKey>() // one parse per distinct key id
            val inkCache = HashMap<Int, Int>()                 // one parse per distinct ink id
            // Each 7-value record yields at most one op.
            val out = ArrayList<ReflowDrawOp>(ops.size / 7)
            // Ops: `[code, id, x, y, w, h, ink]` — code 0 is a glyph, 1 an image, anything else a fill.
            var i = 0
            // Only whole 7-value records are read. For 15 values, two ops are decoded and the
            // trailing value is ignored.
            while (i + 6 < ops.size) {
                val code = index(ops[i])
                val quad = if (code != null) ReflowLayoutModule.rect(ops[i + 2], ops[i + 3], ops[i + 4], ops[i + 5]) else null
                when {
                    // A null code also leaves quad null, so this branch covers invalid codes as
                    // well.
                    quad == null -> {} // an invalid code or rect
                    code == 0 -> {
                        val idx = index(ops[i + 1])
                        // The ink is read only when the key id is valid.
                        val color = idx?.let { index(ops[i + 6]) }
                        if (idx != null && color != null) {
                            // Only successful parses are cached. An id whose key does not parse is
                            // parsed again each time it appears, and its glyph is skipped every
                            // time.
                            val kl = glyphKeyCache[idx] ?: ReflowGlyphKey.parse(key(idx))
                            if (kl != null) {
                                glyphKeyCache[idx] = kl
                                out += ReflowDrawOp.Glyph(kl, quad, ReflowLayoutModule.decodeInkColor(inkCache, key, color))
                            }
                        }
                    }
                    code == 1 -> {
                        index(ops[i + 1])?.let { out += ReflowDrawOp.Image(key(it), quad) }
                    }
                    else -> {
                        index(ops[i + 6])?.let { color ->
                            out += ReflowDrawOp.Fill(quad, ReflowLayoutModule.decodeInkColor(inkCache, key, color))
                        }
                    }
                }
                i += 7
            }
            // Block boxes: `[id, a, b, x, y, w, h, count, count * 4 rect values]`. The walk stops at the
            // first invalid record, since its count is needed to find the next one.
            val blockBoxes = ArrayList<ReflowBlockBox>()
            var j = 0
            while (j + 7 < boxes.size) {
                // The count is checked first, because without it the next record cannot be found.
                val cols = index(boxes[j + 7]) ?: break
                // Checks that the whole record fits before any of it is read. The record is 8
                // values plus 4 per column, so a count of 2 needs 16 doubles from j.
                if (j + 8 + (cols shl 2) > boxes.size) break
                val id = index(boxes[j]) ?: break
                val bounds = ReflowLayoutModule.rect(boxes[j + 3], boxes[j + 4], boxes[j + 5], boxes[j + 6]) ?: break
                if (!boxes[j + 1].isFinite() || !boxes[j + 2].isFinite()) break
                val widths = ArrayList<ReflowRect>()
                for (col in 0 until cols) {
                    val base = j + 8 + (col shl 2)
                    // An invalid column rect is dropped without stopping the walk, since the count
                    // already fixes where the next record starts.
                    ReflowLayoutModule.rect(boxes[base], boxes[base + 1], boxes[base + 2], boxes[base + 3])?.let { widths += it }
                }
                blockBoxes += ReflowBlockBox(key(id), boxes[j + 1], boxes[j + 2], bounds, widths)
                j += 8 + (cols shl 2)
            }
            // Words: `[id, line, x, y, w, h]`, grouped by the id's key and then by line.
            val wordBoxes = HashMap<String, HashMap<Int, ReflowRect>>()
            var k = 0
            while (k + 5 < words.size) {
                val id = index(words[k])
                val line = index(words[k + 1])
                if (id != null && line != null)
                    ReflowLayoutModule.rect(words[k + 2], words[k + 3], words[k + 4], words[k + 5])?.let {
                        // A later word with the same key and line replaces the earlier rect.
                        wordBoxes.getOrPut(key(id)) { HashMap() }[line] = it
                    }
                k += 6
            }
            return ReflowLayoutResult(out, height, blockBoxes, wordBoxes)
        }

        /**
         * The ids whose keys [decode] will look up, under the same validity rules as [decode]. Used by
         * [layout] to fetch the missing keys in one batch.
         */
        fun neededKeyIds(ops: DoubleArray, boxes: DoubleArray, words: DoubleArray): Set<Int> {
            val out = HashSet<Int>()
            var i = 0
            while (i + 6 < ops.size) {
                val code = index(ops[i])
                if (code != null &&
                        ReflowLayoutModule.rect(ops[i + 2], ops[i + 3], ops[i + 4], ops[i + 5]) != null) when (code) {
                    // A glyph needs both its own key and its ink's key, because decode calls key()
                    // for the ink id too. This must mirror decode: any id missed here decodes
                    // against "" later.
                    0    -> index(ops[i + 1])?.let { id -> index(ops[i + 6])?.let { color -> out += id; out += color } }
                    1    -> index(ops[i + 1])?.let(out::add)
                    else -> index(ops[i + 6])?.let(out::add)
                }
                i += 7
            }
            var j = 0
            while (j + 7 < boxes.size) {
                val cols = index(boxes[j + 7]) ?: break
                if (j + 8 + (cols shl 2) > boxes.size) break
                val id = index(boxes[j]) ?: break
                if (ReflowLayoutModule.rect(boxes[j + 3], boxes[j + 4], boxes[j + 5], boxes[j + 6]) == null ||
                    !boxes[j + 1].isFinite() || !boxes[j + 2].isFinite()) break
                out += id
                j += 8 + (cols shl 2)
            }
            var k = 0
            while (k + 5 < words.size) {
                val id = index(words[k])
                if (id != null && index(words[k + 1]) != null &&
                        ReflowLayoutModule.rect(words[k + 2], words[k + 3], words[k + 4], words[k + 5]) != null) out += id
                k += 6
            }
            return out
        }

        /**
         * Creates an isolate in [sandbox], evaluates [glue] and the host shim in it, and instantiates
         * the module from [reflowBytes]. Returns null when any step fails.
         */
        suspend fun open(
            sandbox: JavaScriptSandbox,
            reflowBytes: ByteArray,
            glue: String,
            onSandboxDead: () -> Unit,
        ): ReflowLayoutModule? {
            val isolate = try {
                sandbox.createIsolate()
            } catch (e: Exception) {
                Log.error("reflow: no isolate for the layout module: $e")
                return null
            }
            val module = ReflowLayoutModule(isolate, onSandboxDead)
            // Where the sandbox reports isolate termination, it marks this module terminated.
            if (sandbox.isFeatureSupported(JavaScriptSandbox.JS_FEATURE_ISOLATE_TERMINATION)) {
                // The callback is set before anything is evaluated, so a termination during setup
                // is also recorded.
                isolate.addOnTerminatedCallback(ExecutorPool.cpuPoolExecutor) { info: TerminationInfo ->
                    module.terminated(info.status == TerminationInfo.STATUS_SANDBOX_DEAD)
                }
            }
            return try {
                // Evaluating the glue and the typeof check together runs the glue and tests what
                // it defined in one call. The "\n;" keeps a trailing line comment or missing
                // semicolon in the glue from swallowing the check.
                val exposed = isolate.evaluateJavaScriptAsync("$glue\n;typeof ReflowLayout").await() as String
                if (exposed != "object") throw IllegalStateException("the glue defines no ReflowLayout ($exposed)")
                // The shim ends with 'ok', so its evaluation resolves to a string.
                isolate.evaluateJavaScriptAsync(HOST_SCRIPT).await()
                val name = module.provide(reflowBytes)
                // Awaiting makes a throw inside the module's instantiate surface here as an
                // exception.
                isolate.evaluateJavaScriptAsync("ReflowHost.instantiate('$name')").await()
                module
            } catch (e: CancellationException) {
                // The isolate is closed before rethrowing, so a cancelled open leaks nothing and
                // still propagates cancellation.
                isolate.close()
                throw e
            } catch (e: Exception) {
                // A dead sandbox during setup can invoke onSandboxDead even though no module is
                // returned.
                module.terminatedBy(e)
                Log.error("reflow: the layout module did not instantiate: $e")
                isolate.close()
                null
            }
        }
    }
}
