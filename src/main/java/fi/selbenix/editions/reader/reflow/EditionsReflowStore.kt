package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.editions.reader.loading.TarIndex
import fi.selbenix.editions.reader.model.Issue
import fi.selbenix.editions.reader.model.Size
import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * The reflow sidecar tar: asset bytes by path, its manifest, the glyph stores, the layout module,
 * and the label-keyed page geometry. The manifest's `pages` are keyed by page label; each names the
 * package page number it belongs to and the page sizes.
 */
internal class EditionsReflowStore private constructor(
    private val sidecar: TarIndex,
    private val articlesById: Map<String, EditionsReflowArticleMeta>,
    private val orderById: Map<String, Int>,
    private val regionsByLabel: Map<String, List<EditionsReflowPageRegion>>,
    private val spreadByLabel: Map<String, SpreadEntry>,
    private val labelByGuid: Map<UUID, String>,
    private val guidStringByLabel: Map<String, String>,
    private val mdfPathByLabel: Map<String, String>,
    private val pageSizeByLabel: Map<String, Size>,
    private val ptSizeByLabel: Map<String, Size>,
    private val orderByLabel: Map<String, Int>,
    val layoutModuleAvailable: Boolean,
    private val layoutModuleFiles: Pair<String, String>,
    private val commonStoreFile: String,
    private val pageStoreFiles: Map<String, Pair<String?, String?>>, // label → (page, reflow)
    /** Identifies the common glyph store: the sidecar path and installed hash, plus the common store file. */
    val commonStoreId: String,
    /** The installed sidecar's SHA-256, if known. */
    val installedSha256: String?,
) {
    /** The selection outlines, built once by [prepareSelectionOutlines]. */
    var selectionOutlines: EditionsReflowOutlineCache? = null
        private set

    /**
     * Guarded by synchronizing on itself, since several threads may ask for morph data.
     */
    private val morphCache = HashMap<String, Map<String, List<EditionsReflowWordOrigin?>>>()

    /**
     * Builds the selection outlines. Null when they are already built, without the layout module,
     * or for a factor that is not finite and positive.
     */
    fun prepareSelectionOutlines(
        screenPxPerPtX: Double,
        scope: CoroutineScope,
        context: CoroutineContext = CoroutineContexts.cpuPool,
    ): EditionsReflowOutlineCache? {
        // A second call returns null, not the existing cache; read [selectionOutlines] for that.
        if (selectionOutlines != null || !layoutModuleAvailable) return null
        // The negated form also turns away NaN, which fails every comparison.
        if (!(screenPxPerPtX.isFinite() && screenPxPerPtX > 0)) return null
        // Every page whose sizes are known, with only the articles that have a plan.
        val pages = regionsByLabel.mapNotNull { (label, regions) ->
            val screen = pageSizeByLabel[label] ?: return@mapNotNull null
            val pt = ptSizeByLabel[label] ?: return@mapNotNull null
            EditionsReflowOutlineCache.Page(
                label,
                screen.width.toDouble(),
                pt.width.toDouble(),
                regions
                    .filter { articlesById[it.articleId]?.plan != null }
                    .map { EditionsReflowOutlineCache.Article(it.articleId, it.rects) },
            )
        }
        return EditionsReflowOutlineCache(pages, screenPxPerPtX, scope, context)
            .also { selectionOutlines = it }
    }

    fun article(id: String): EditionsReflowArticleMeta? = articlesById[id]

    /** Null on a malformed UUID. */
    fun pageId(label: String): UUID? = guidStringByLabel[label]?.let {
        // UUID.fromString throws on malformed input; runCatching turns that into null.
        runCatching { UUID.fromString(it) }.getOrNull()
    }

    /** Bundle-relative MDF path of the page: the package's own, else the guid's page overlay. */
    fun pageMdfPath(label: String): String? =
        mdfPathByLabel[label] ?: guidStringByLabel[label]?.let { "${it}_p0/page_overlay.mdf" }

    fun label(uuid: UUID): String? = labelByGuid[uuid]

    /** The page's manifest order; [Int.MAX_VALUE] when unknown. */
    fun pageOrder(label: String): Int = orderByLabel[label] ?: Int.MAX_VALUE

    /** The page's screen size in pixels, from the manifest. */
    fun pageScreenSize(label: String): Size? = pageSizeByLabel[label]

    /** Screen pixels per PDF point. Null when either size is missing or the point width is not positive. */
    fun ptToScreenPx(label: String): Double? {
        val screen = pageSizeByLabel[label] ?: return null
        val pt = ptSizeByLabel[label] ?: return null
        // The negated comparison also rejects a NaN width.
        if (!(pt.width > 0f)) return null
        // For example, a 1536 px wide screen page over a 768 pt wide PDF page gives 2.0.
        return screen.width.toDouble() / pt.width.toDouble()
    }

    /** The rects of one article on the page. Empty when it has none there. */
    fun regionRects(articleId: String, label: String): List<ReflowRect> =
        regionsByLabel[label]?.firstOrNull { it.articleId == articleId }?.rects ?: emptyList()

    /**
     * The articles of the spread the page belongs to, from the manifest's `spreads` records.
     * Empty when the page is on no spread or the spread names no known article.
     */
    fun spreadArticles(uuid: UUID): List<EditionsReflowArticleMeta> {
        val label = label(uuid) ?: return emptyList()
        val spread = spreadByLabel[label] ?: return emptyList()
        return spread.articles.mapNotNull { articlesById[it] }
    }

    /**
     * The first article of the page's spread that has a plan and covers the page.
     * `null` without the layout module or when no such article exists.
     */
    fun firstArticle(uuid: UUID): EditionsReflowArticleMeta? {
        val label = label(uuid) ?: return null
        if (!layoutModuleAvailable) return null
        // The article must list this page's label; other pages of the spread do not qualify.
        return spreadArticles(uuid).firstOrNull { it.plan != null && label in it.pages }
    }

    /**
     * The articles that have a plan and at least one page in the package, in manifest order with
     * the id as tiebreak. Empty without the layout module.
     */
    val orderedArticles: List<EditionsReflowArticleMeta>
        get() {
            if (!layoutModuleAvailable) return emptyList()
            return articlesById.values
                .filter { it.plan != null && it.pages.any { label -> pageId(label) != null } }
                .sortedWith(compareBy<EditionsReflowArticleMeta> { orderById[it.id] ?: Int.MAX_VALUE }.thenBy { it.id })
        }

    /**
     * Hit test against the page's regions, with [HIT_SLOP] of tolerance around each rect. When rects
     * overlap, the smallest containing rect wins, so the answer does not depend on region order.
     */
    fun hitTest(x: Double, y: Double, uuid: UUID): EditionsReflowHit? {
        if (!layoutModuleAvailable) return null
        val label = label(uuid) ?: return null
        val regions = regionsByLabel[label] ?: return null
        var bestArea = Double.MAX_VALUE
        var best: EditionsReflowPageRegion? = null
        for (region in regions) {
            for (rect in region.rects) {
                // Each edge is widened by HIT_SLOP, and the far edges stay exclusive. A rect at x
                // = 100 with width 50 takes x from 84 up to but not including 166.
                val inside = x >= rect.x - HIT_SLOP && x < rect.x + rect.width + HIT_SLOP &&
                    y >= rect.y - HIT_SLOP && y < rect.y + rect.height + HIT_SLOP
                if (!inside) continue
                val area = rect.width * rect.height
                // The strict comparison keeps the first of two equally sized rects. Regions are
                // sorted by manifest article order at parse time, so that order breaks ties.
                if (area < bestArea) { bestArea = area; best = region }
            }
        }
        val hit = best ?: return null
        return EditionsReflowHit(uuid, hit.articleId, hit.rects)
    }

    /** Raw article bytes, from the sidecar tar. */
    fun articleData(meta: EditionsReflowArticleMeta): ByteArray? = bytes(meta.file)

    fun assetData(path: String): ByteArray? = bytes(path)

    /** A plan sidecar's raw bytes. */
    fun planData(meta: EditionsReflowArticleMeta): ByteArray? =
        meta.plan?.let { bytes(it) }

    /** A page store, keyed by label (bare or `<label>/reflow`). */
    fun pageStore(label: String): ByteArray? {
        // "12/reflow" selects the reflow store of page "12"; a bare "12" selects its page store.
        val base = label.removeSuffix("/reflow")
        val files = pageStoreFiles[base] ?: return null
        val path = if (label.endsWith("/reflow")) files.second else files.first
        return path?.let { bytes(it) }
    }

    fun commonStore(): ByteArray? = bytes(commonStoreFile)

    /** The layout module bytes: `(wasm, glue js)`, or null if it is unavailable. */
    fun layoutModule(): Pair<ByteArray, String>? {
        if (!layoutModuleAvailable) return null
        val wasm = bytes(layoutModuleFiles.first) ?: return null
        val glue = bytes(layoutModuleFiles.second) ?: return null
        // The glue is decoded as UTF-8, with malformed bytes replaced.
        return wasm to glue.decodeToString()
    }

    /** The word origins of one article's morph file, cached for a few articles at a time. */
    fun morphWordOrigins(articleId: String): Map<String, List<EditionsReflowWordOrigin?>> {
        // The lookup, the read and the store are separate steps, so two threads asking for the
        // same uncached id may both read and parse the file. The second store replaces the first,
        // and both callers get equal content.
        val cached = synchronized(morphCache) { morphCache[articleId] }
        if (cached != null) return cached
        // An id's slashes become underscores, so "a/b" reads "morph/a_b.json". A missing entry
        // parses to an empty map, and that empty map is cached like any other.
        val origins = readMorphWordOrigins(bytes("morph/" + articleId.replace('/', '_') + ".json"))
        synchronized(morphCache) {
            // When the cache already holds MORPH_CACHE_LIMIT ids and this id is new, every entry
            // is dropped rather than one. Re-storing an id that is already present never clears
            // the cache.
            if (morphCache.size >= MORPH_CACHE_LIMIT && !morphCache.containsKey(articleId)) {
                morphCache.clear()
            }
            morphCache[articleId] = origins
        }
        return origins
    }

    private fun bytes(name: String): ByteArray? =
        EditionsReflowSidecarFetcher.entry(sidecar, name)?.let { sidecar.entryBytes(it) }

    /** A package page: its guid and portrait MDF path. */
    data class PackagePage(val guid: String, val mdfPath: String?)

    /** A manifest spread: its page labels and article ids. */
    private data class SpreadEntry(val pages: List<String>, val articles: List<String>)

    companion object {
        /** Hit-test tolerance around each region rect. */
        const val HIT_SLOP = 16.0

        private const val MORPH_CACHE_LIMIT = 8

        private const val STATE_NAME = "state.json"

        /** The parsed sidecar of an issue directory, or null when it is missing, unreadable, or for another package version. */
        fun open(file: File, issue: Issue): EditionsReflowStore? {
            // A missing sidecar file ends here before any tar parsing.
            val sidecar = EditionsReflowSidecarFetcher.sidecarTar(file)
            if (!sidecar.isFile) return null
            val index = TarIndex.create(sidecar, null, null) ?: return null
            val manifest = manifest(index) ?: return null
            val issueVersion = packageVersion(issue)
            val sidecarVersion = sidecarPackageVersion(manifest)
            // A mismatch rejects the sidecar only when both versions are known. If either is null,
            // the sidecar is accepted.
            if (issueVersion != null && sidecarVersion != null && issueVersion != sidecarVersion) {
                Log.error(
                    "reflow: the sidecar is for package version $sidecarVersion, " +
                        "the issue is $issueVersion — not this rendition's"
                )
                return null
            }
            val installedSha256 = EditionsReflowSidecarFetcher.installedSha256(file)
            return parse(
                sidecar = index,
                root = manifest,
                packagePages = packagePagesByNumber(issue),
                identity = listOfNotNull(sidecar.path, installedSha256).joinToString("@"),
                installedSha256 = installedSha256,
            )
        }

        /** The issue's non-ad pages that have a guid, numbered from 1 in spread order. */
        internal fun packagePagesByNumber(issue: Issue): Map<Int, PackagePage> {
            val map = HashMap<Int, PackagePage>()
            var number = 0
            for (spread in issue.spreads) {
                // An ad spread is skipped whole, and pages without a guid are skipped too. Neither
                // advances the number: a guid page, then an ad spread, then two guid pages are
                // numbered 1, 2, 3.
                if (spread.firstPage?.isAdPage == true) continue
                for (page in listOfNotNull(spread.leftPage, spread.rightPage)) {
                    val guid = page.guid ?: continue
                    number++
                    val mdf = page.portraitPageOrientation?.pageFileReference?.mdfPath
                    map[number] = PackagePage(guid, mdf)
                }
            }
            return map
        }

        /** The issue's package version, or null when it is not positive. */
        fun packageVersion(issue: Issue): String? = issue.packageVersion.takeIf { it > 0 }?.toString()

        private fun sidecarPackageVersion(root: JsonObject): String? =
            ((root["production"] as? JsonObject)?.get("package_version") as? JsonPrimitive)?.content

        /** The package version in the issue directory's state file, or null when it is not positive. */
        fun packageVersion(file: File): String? {
            val state = File(file, STATE_NAME)
            if (!state.isFile) return null
            val parsed = runCatching {
                Json.decodeFromString(JsonElement.serializer(), state.readText())
            }.getOrNull() as? JsonObject ?: return null
            return (parsed["archiveVersion"] as? JsonPrimitive)?.intOrNull?.takeIf { it > 0 }?.toString()
        }

        /** The sidecar's own package version, for callers that hold only the issue directory. */
        fun sidecarPackageVersion(file: File): String? {
            val sidecar = EditionsReflowSidecarFetcher.sidecarTar(file)
            if (!sidecar.isFile) return null
            val index = TarIndex.create(sidecar, null, null) ?: return null
            return sidecarPackageVersion(manifest(index) ?: return null)
        }

        private fun manifest(index: TarIndex): JsonObject? {
            val bytes = EditionsReflowSidecarFetcher.entry(index, "manifest.json")
                ?.let { index.entryBytes(it) } ?: return null
            return runCatching {
                // Malformed JSON or a non-object root gives null.
                Json.parseToJsonElement(bytes.decodeToString()) as? JsonObject
            }.getOrNull()
        }

        /** A rect from an `[x0, y0, x1, y1]` array of four numbers. */
        private fun rect(element: JsonElement?): ReflowRect? {
            val values = (element as? JsonArray)?.map { value ->
                (value as? JsonPrimitive)?.takeIf { !it.isString }?.content?.toDoubleOrNull()
            }
            if (values == null || values.size != 4 || values.any { it == null }) return null
            return ReflowRect(
                values[0]!!,
                values[1]!!,
                values[2]!! - values[0]!!,
                values[3]!! - values[1]!!,
            )
        }

        private fun size(width: Double?, height: Double?): Size? {
            if (width == null || height == null) return null
            // The sizes are narrowed from Double to Float.
            return Size(width.toFloat(), height.toFloat())
        }

        /**
         * Word origins per block and satellite id. A word without a text or a well-formed rect is null;
         * missing or unreadable data gives an empty map.
         */
        internal fun readMorphWordOrigins(data: ByteArray?): Map<String, List<EditionsReflowWordOrigin?>> {
            if (data == null) return emptyMap()
            val root = runCatching {
                Json.decodeFromString(JsonElement.serializer(), String(data, Charsets.UTF_8))
            }.getOrNull() as? JsonObject ?: return emptyMap()
            val result = HashMap<String, List<EditionsReflowWordOrigin?>>()
            // Blocks and satellites share one map, so a satellite id equal to a block id replaces
            // that block's list.
            for (key in listOf("blocks", "satellites")) {
                val elements = (root[key] as? JsonObject) ?: continue
                for ((id, value) in elements) {
                    val words = value as? JsonArray ?: continue
                    // Malformed words stay as nulls rather than being dropped, so word positions
                    // keep matching the source array.
                    result[id] = words.map { word ->
                        val pair = word as? JsonArray
                        val text = (pair?.getOrNull(0) as? JsonPrimitive)?.takeIf { it.isString }?.content

                        // A word is its text followed by the four rect numbers.
                        val wordRect = pair?.takeIf { it.size == 5 }?.let { rect(JsonArray(it.drop(1))) }
                        if (text != null && wordRect != null) {
                            EditionsReflowWordOrigin(text, wordRect)
                        } else {
                            null
                        }
                    }
                }
            }
            return result
        }

        internal fun parse(
            sidecar: TarIndex,
            root: JsonObject,
            packagePages: Map<Int, PackagePage>,
            identity: String,
            installedSha256: String?,
        ): EditionsReflowStore {
            val articles = HashMap<String, EditionsReflowArticleMeta>()
            val orderById = HashMap<String, Int>()
            // The order is the index in the manifest's `articles` array, counting entries skipped
            // for a missing id or file, so orders can have gaps. A repeated id replaces both the
            // earlier meta and the earlier order.
            for ((order, obj) in root.objects("articles").withIndex()) {
                val id = obj.string("id") ?: continue
                val file = obj.string("file") ?: continue
                val blocks = obj.objects("blocks").mapNotNull { block ->
                    val blockId = block.string("id") ?: return@mapNotNull null
                    val blockKind = block.string("kind") ?: return@mapNotNull null
                    val boxes = block.objects("boxes").mapNotNull sequence@{ box ->
                        val page = box.string("page") ?: return@sequence null
                        val of = box.string("of") ?: return@sequence null
                        // A box without a well-formed rect is dropped from its block.
                        EditionsReflowMorphBox(page, of, rect(box["r"]) ?: return@sequence null)
                    }
                    EditionsReflowMorphBlock(blockId, blockKind, boxes)
                }
                articles[id] = EditionsReflowArticleMeta(
                    id,
                    obj.string("title").orEmpty(),
                    obj.string("kind"),
                    file,
                    obj.string("plan"),
                    obj.strings("pages"),
                    blocks,
                )
                orderById[id] = order
            }

            // Reader mode needs a layout module that speaks ABI 1.
            val module = root["layout_module"] as? JsonObject
            val moduleAbi = (module?.get("abi") as? JsonPrimitive)
                ?.takeIf { !it.isString }?.content?.toDoubleOrNull()?.toInt() ?: -1
            val moduleAvailable = module != null && moduleAbi == 1
            if (!moduleAvailable) {
                val reason = if (module == null) "carries no layout module"
                             else "speaks ABI $moduleAbi, this app speaks 1"
                Log.error("reflow: the sidecar $reason — no reader mode")
            }

            val stores = root["stores"] as? JsonObject
            if (stores == null) {
                Log.error("reflow: the sidecar carries no glyph stores — no glyph will resolve")
            }
            // Without stores there are no page stores, and the common store falls back to its
            // default path.
            val pageStores = stores?.get("pages") as? JsonObject ?: emptyMap<String, JsonElement>()
            val pageStoreFiles = pageStores.keys.mapNotNull { label ->
                val pair = pageStores[label] as? JsonObject ?: return@mapNotNull null
                label to (pair.string("page") to pair.string("reflow"))
            }.toMap()
            val commonStoreFile = stores?.string("common") ?: "stores/common.bitmap"

            // Each page's regions, ordered by the manifest's article order.
            val regions = HashMap<String, List<EditionsReflowPageRegion>>()
            for ((label, value) in root["regions"] as? JsonObject ?: emptyMap<String, JsonElement>()) {
                val items = value as? JsonArray ?: emptyList<JsonElement>()
                val pageRegions = items.mapNotNull { item ->
                    val obj = item as? JsonObject ?: return@mapNotNull null
                    val articleId = obj.string("article") ?: return@mapNotNull null
                    val rects = (obj["rects"] as? JsonArray ?: emptyList<JsonElement>()).mapNotNull { rect(it) }
                    // A region with no well-formed rect is dropped, so every kept region has at
                    // least one rect.
                    if (rects.isEmpty()) null else EditionsReflowPageRegion(articleId, rects)
                }
                // Regions of unknown articles sort last, and sortedBy is stable, so equal orders
                // keep manifest order.
                regions[label] = pageRegions.sortedBy { orderById[it.articleId] ?: Int.MAX_VALUE }
            }

            // Pages whose number the package does not carry are logged together.
            val labelByGuid = HashMap<UUID, String>()
            val guidStringByLabel = HashMap<String, String>()
            val mdfPathByLabel = HashMap<String, String>()
            val pageSizeByLabel = HashMap<String, Size>()
            val ptSizeByLabel = HashMap<String, Size>()
            val orderByLabel = HashMap<String, Int>()
            val missing = mutableListOf<String>()
            for (label in (root["pages"] as? JsonObject)?.keys.orEmpty()) {
                // The cast cannot fail, because the labels were just taken from this same object.
                val entry = (root["pages"] as JsonObject)[label] as? JsonObject ?: continue
                // The manifest number selects a page from packagePagesByNumber, which counts from
                // 1. A fractional number is truncated by toInt.
                val hit = entry.number("number")?.let { packagePages[it.toInt()] }
                val uuid = hit?.guid?.let { runCatching { UUID.fromString(it) }.getOrNull() }
                if (hit != null && uuid != null) {
                    labelByGuid[uuid] = label
                    guidStringByLabel[label] = hit.guid
                    hit.mdfPath?.let { mdfPathByLabel[label] = it }
                } else {
                    // Pages with no package match or with a malformed guid land here, yet their
                    // sizes and order are still recorded below.
                    missing += "$label (number ${entry["number"]})"
                }
                size(entry.number("screen_w"), entry.number("screen_h"))?.let { pageSizeByLabel[label] = it }
                size(entry.number("w_pt"), entry.number("h_pt"))?.let { ptSizeByLabel[label] = it }
                (entry["order"] as? JsonPrimitive)?.takeIf { !it.isString }?.intOrNull?.let {
                    orderByLabel[label] = it
                }
            }
            if (missing.isNotEmpty()) {
                Log.error(
                    "reflow: ${missing.size} pages are not in the package — no reader mode on them: " +
                        missing.joinToString(),
                )
            }

            val spreads = root.objects("spreads").mapNotNull { entry ->
                if (entry["pages"] as? JsonArray == null) return@mapNotNull null
                val labels = entry.strings("pages")
                val articles = entry.strings("articles")
                SpreadEntry(labels, articles)
            }
            // A label that appears in several spreads maps to the last of them, since toMap keeps
            // the later pair.
            val spreadByLabel = spreads.flatMap { spread ->
                spread.pages.map { it to spread }
            }.toMap()

            // Missing names fall back to "layout.wasm" and "layout.js".
            val layoutFiles = (module?.string("file") ?: "layout.wasm") to
                (module?.string("glue") ?: "layout.js")

            return EditionsReflowStore(
                sidecar = sidecar,
                articlesById = articles,
                orderById = orderById,
                regionsByLabel = regions,
                spreadByLabel = spreadByLabel,
                labelByGuid = labelByGuid,
                guidStringByLabel = guidStringByLabel,
                mdfPathByLabel = mdfPathByLabel,
                pageSizeByLabel = pageSizeByLabel,
                ptSizeByLabel = ptSizeByLabel,
                orderByLabel = orderByLabel,
                layoutModuleAvailable = moduleAvailable,
                layoutModuleFiles = layoutFiles,
                commonStoreFile = commonStoreFile,
                pageStoreFiles = pageStoreFiles,
                commonStoreId = "$identity#$commonStoreFile",
                installedSha256 = installedSha256,
            )
        }
    }
}
