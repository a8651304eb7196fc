/*
 * Loads ad packages into container directories and reports each load stage to listeners on the
 * main thread. It also runs slot ads: a selector script is read from disk or downloaded, the ads
 * it lists are loaded into a dedicated container, and slot listeners are told once every listed
 * load has ended. Construction starts reading the saved ad states. Calls that need those states
 * are queued until the reading completes. Analytics events are collected and passed to an
 * uploader.
 */
package fi.selbenix.ads

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import fi.selbenix.ads.interfaces.AdManagerListening
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader
import fi.selbenix.ads.interfaces.PersistentListener
import fi.selbenix.ads.interfaces.SlotAdSelectorDownloaderListener
import fi.selbenix.ads.interfaces.SlotAds
import fi.selbenix.common.Helpers
import fi.selbenix.common.KeyValueStore
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.interfaces.Clock
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.appconfig.UrlProvider
import java.io.File
import java.net.URL
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the app's ad packages into containers, tells listeners of each load, and runs the slot
 * ads: the ad selector script, downloaded from the ads service, picks the ad for each slot.
 * Create it through [InternalAccessor.createAdManager]; the last one created is [instance].
 */
class AdManager internal constructor(
    context: Context,
    private val applicationIdentifier: String,
    storageLocation: StorageOption,
    private val appdataNetworking: AppdataNetworking,
) : AdManagerListening, SlotAds {

    /** The AdLoader's form of [fi.selbenix.ads.interfaces.PersistentListener]. */
    interface PersistentListener : fi.selbenix.ads.interfaces.PersistentListener

    /**
     * Persistent listener events are posted through this handler, so listeners always run on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val mainExecutor = Executor { mainHandler.post(it) }
    /**
     * Shared by the ad states, slot ad files, key-value store and analytics uploader. A
     * single-thread executor runs the tasks given to it one at a time, in order.
     */
    private val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()
    /**
     * Removes any trailing slash, so the paths appended later do not produce a double slash.
     */
    private val endpoint = UrlProvider.distributionServiceEndpoint(context).trimEnd('/')

    /**
     * Uses external storage only when it is requested and sdCardFilesDir returns a directory;
     * otherwise falls back to the internal files directory.
     */
    private val adsDir = File(
        (if (storageLocation == StorageOption.EXTERNAL) StorageOption.sdCardFilesDir(context) else null) ?: context.filesDir,
        "ads",
    )
    private val slotAdsContainer = File(adsDir, "slotads")
    /**
     * The file name is the prefix, the SDK version and ".js" joined together.
     */
    private val mraidFiles = MraidFiles(adsDir, "mraid-", RichieConstants.SDK_VERSION + ".js")
    private val adStates = AdStates(backgroundExecutor)
    private val adOperations = AdOperations(this, adStates, appdataNetworking)
    private val adInfoGateway = AdInfoGateway(endpoint, applicationIdentifier, appdataNetworking)
    private val slotAdFiles = SlotAdFiles(
        mainExecutor,
        backgroundExecutor,
        File(adsDir, "adselector.js"),
        File(adsDir, "adselector.etag"),
        File(adsDir, "adselector.state"),
    )
    private val keyValueStore = KeyValueStore(File(adsDir, "keyvalues.json"), backgroundExecutor, object : Clock {
        override fun getCurrentDate(): Date = Date()
    })

    /** The analytics events of the app and its ads, uploaded with the user token of this app. */
    private val analyticsUploader = AnalyticsUploader(
        applicationIdentifier,
        AnalyticsUserTokenDownloader(serviceUrl("usertoken"), appdataNetworking),
        mainExecutor,
        backgroundExecutor,
        serviceUrl("events"),
        appdataNetworking,
    )

    /**
     * A set, so a listener added twice is still called only once per event.
     */
    private val persistentListeners = mutableSetOf<fi.selbenix.ads.interfaces.PersistentListener>()
    /**
     * notifySlotListeners empties this list, so each listener hears one completion and must be
     * added again for the next.
     */
    private val slotListeners = mutableListOf<AdManagerListening.SlotListener>()

    /** Calls made before the saved ad states are read run once they are. */
    private var started = false
    /**
     * Holds the calls deferred by whenStarted until the start callback drains them.
     */
    private val pendingCalls = mutableListOf<() -> Unit>()

    private var usesSlotAds = false
    private var slotAdSelector: SlotAdSelector? = null
    private var slotAdSelectorDownloader: SlotAdSelectorDownloader? = null
    private val loadingSlotAds = mutableSetOf<String>()

    init {
        instance = this
        adsDir.mkdirs()
        mraidFiles.removeOldMraidFiles()
        analyticsUploader.start(context)
        analyticsUploader.resume()
        adStates.startManager(adsDir, object : AdStates.StartCompletionHandler {
            override fun loadingCompleted() {
                // Set before the queued calls run, so any call they make through whenStarted runs
                // at once instead of being queued again.
                started = true
                adStates.verifyAllAds()
                // The list is copied and cleared before the calls run, so a queued call cannot
                // change the list while it is being walked.
                pendingCalls.toList().also { pendingCalls.clear() }.forEach { it() }
            }
        })
    }

    private fun whenStarted(call: () -> Unit) {
        if (started) call() else pendingCalls.add(call)
    }

    // Loading

    fun loadAd(identifier: String, packageUrl: URL, expectedSize: Int, containerDir: File) {
        // This form has no ad uuid: the package url names the content, so the same url shares one
        // copy across containers.
        loadAd(UUID.nameUUIDFromBytes(packageUrl.toString().toByteArray()), identifier, packageUrl, containerDir)
    }

    /**
     * Deferred until the saved states are read.
     */
    fun loadAd(uuid: UUID, identifier: String, packageUrl: URL, containerDir: File) =
        whenStarted { adOperations.loadAd(uuid, identifier, packageUrl, containerDir) }

    fun adInfo(identifier: String, callback: (ResultCompat<AdInfo>) -> Unit) {
        adInfoGateway.adInfo(identifier, callback)
    }

    /**
     * Returns null until the start completes, so hasLoadedAd and isLoadingAd both report false
     * until then.
     */
    fun getAd(identifier: String, containerDir: File): Ad? = if (started) adOperations.getAd(identifier, containerDir) else null

    fun hasLoadedAd(identifier: String, containerDir: File): Boolean = getAd(identifier, containerDir) != null

    fun isLoadingAd(identifier: String, containerDir: File): Boolean =
        started && adOperations.isLoadingAd(identifier, containerDir)

    /**
     * Deletion is deferred until the start completes, like loading.
     */
    fun deleteAd(identifier: String, containerDir: File) = whenStarted { adOperations.deleteAd(identifier, containerDir) }

    fun deleteContainer(containerDir: File) = whenStarted { adOperations.deleteContainer(containerDir) }

    fun addPersistentListener(listener: fi.selbenix.ads.interfaces.PersistentListener?) {
        // Null listeners are ignored; removePersistentListener ignores null the same way.
        listener?.let { persistentListeners.add(it) }
    }

    fun removePersistentListener(listener: fi.selbenix.ads.interfaces.PersistentListener?) {
        listener?.let { persistentListeners.remove(it) }
    }

    private fun post(event: (fi.selbenix.ads.interfaces.PersistentListener) -> Unit) {
        // The listener set is copied when the posted task runs, so a listener can remove itself
        // during dispatch. Even a post made from the main thread runs later, never inline.
        mainHandler.post { persistentListeners.toList().forEach(event) }
    }

    fun postOnLoadStarted(identifier: String, containerDir: File) =
        post { it.onLoadStarted(identifier, containerDir) }

    fun postOnDownloadStarted(identifier: String, containerDir: File) =
        post { it.onDownloadStarted(identifier, containerDir) }

    fun postOnDownloadProgress(identifier: String, containerDir: File, downloadedBytes: Long, expectedSize: Long) =
        post { it.onDownloadProgress(identifier, containerDir, downloadedBytes, expectedSize) }

    fun postOnLocalCopyStarted(identifier: String, containerDir: File) =
        post { it.onLocalCopyStarted(identifier, containerDir) }

    fun postOnLoaded(identifier: String, containerDir: File) {
        post { it.onLoaded(identifier, containerDir) }
        // Only loads in the slot ads container count toward the slot ads round; the selector
        // enables the ad before the round's count goes down.
        if (containerDir == slotAdsContainer) {
            slotAdSelector?.enableAd(identifier)
            slotAdLoadEnded(identifier)
        }
    }

    fun postOnLoadFailed(identifier: String, containerDir: File) {
        post { it.onLoadFailed(identifier, containerDir) }
        // A failed load also ends its part of the round, so slot listeners are not left waiting
        // for it.
        if (containerDir == slotAdsContainer) slotAdLoadEnded(identifier)
    }

    /** Copies the MRAID script, when there is one, into the unpacked ad [uuid] in [tempDir]. */
    fun copyMraid(uuid: String, tempDir: File): Boolean {
        val mraidFile = mraidFiles.mraidFile
        // Returns false when there is no MRAID file or the copy fails. The copy goes to
        // tempDir/uuid/mraid.js.
        return mraidFile.exists() && Helpers.copyFile(mraidFile, File(File(tempDir, uuid), "mraid.js"))
    }

    // Slot ads

    fun setUsesSlotAds() {
        // Only the first call sets up the selector; later calls return here.
        if (usesSlotAds) return
        usesSlotAds = true
        val download = appdataNetworking.urlDownloadFactory
            .downloadToMemory(URL("$endpoint/ads/v2/adSelector?app_identifier=$applicationIdentifier"))
        slotAdSelectorDownloader = SlotAdSelectorDownloader(appdataNetworking, download).apply {
            setListener(object : SlotAdSelectorDownloaderListener {
                override fun onAdSelectorDownloaded(script: String, etag: String?) {
                    slotAdFiles.saveAdSelector(script, etag)
                    startSlotAdSelector(script)
                }
            })
        }
        // The etag is handed on only together with a saved script, so a saved etag without a saved
        // script is not used for the download.
        slotAdFiles.loadAdSelector { script, etag ->
            // The saved selector runs until the download brings a newer one.
            script?.let { startSlotAdSelector(it) }
            slotAdSelectorDownloader?.setEtag(if (script != null) etag else null)
            slotAdSelectorDownloader?.download()
        }
    }

    private fun startSlotAdSelector(script: String) {
        // The old selector is released before the new one replaces it.
        slotAdSelector?.release()
        val selector = SlotAdSelector(script, keyValueStore)
        slotAdSelector = selector
        // State loads asynchronously. If another selector has started by the time it arrives, the
        // callback returns without using the state.
        slotAdFiles.loadState { state ->
            if (slotAdSelector !== selector) return@loadState
            state?.let { selector.setState(it) }
            val ads = selector.getAdList().orEmpty()
            // With no ads listed, no load will ever end the round, so listeners are told now.
            if (ads.isEmpty()) {
                notifySlotListeners()
                return@loadState
            }
            // Every identifier is in the set before any load starts, so the set cannot empty after
            // just the first load.
            loadingSlotAds.addAll(ads.map { it.identifier })
            ads.forEach { loadAd(it.uuid, it.identifier, it.url, slotAdsContainer) }
        }
    }

    private fun slotAdLoadEnded(identifier: String) {
        // Notifies only when the identifier was awaited and was the last one. For example, with
        // three ads listed, the first two loads leave one identifier, and the third empties the
        // set and notifies. Unknown or repeated identifiers make remove return false, so no
        // notification fires.
        if (loadingSlotAds.remove(identifier) && loadingSlotAds.isEmpty()) notifySlotListeners()
    }

    private fun notifySlotListeners() {
        // Listeners added during the callbacks wait for the next round.
        slotListeners.toList().also { slotListeners.clear() }.forEach { it.onSlotAdsLoaded() }
    }

    /** True while the slot ads that the selector lists are loading. */
    fun isDownloadingSlotAds(): Boolean = loadingSlotAds.isNotEmpty()

    override fun addSlotListener(listener: AdManagerListening.SlotListener) {
        slotListeners.add(listener)
    }

    /**
     * Asks the selector for the slot's next ad. Null without a selector, when it picks none, or
     * when its ad is not loaded; that ad is then reported as not shown.
     */
    override fun nextFlightForSlot(slotName: String): SlotAdFlight? {
        val selector = slotAdSelector ?: return null
        // The selector returns a JSON string. Malformed JSON, a missing id or an empty id all end
        // the call with null.
        val identifier = selector.getAd(slotName)
            ?.let { runCatching { JSONObject(it).optString("id") }.getOrNull() }
            ?.takeIf { it.isNotEmpty() }
            ?: return null
        // This is also null before the start completes, which reports the ad as not displayed.
        val ad = getAd(identifier, slotAdsContainer)
        if (ad == null) {
            adDidNotDisplay(identifier, slotName)
            return null
        }
        return SlotAdFlight(ad, slotName)
    }

    internal fun adDidDisplay(identifier: String, slotName: String) {
        slotAdSelector?.let { selector ->
            selector.adDidDisplay(identifier, slotName)
            // The selector's state is saved after every report; startSlotAdSelector reads it back
            // through loadState.
            selector.state?.let { slotAdFiles.saveState(it) }
        }
    }

    internal fun adDidNotDisplay(identifier: String, slotName: String) {
        slotAdSelector?.let { selector ->
            selector.adDidNotDisplay(identifier, slotName)
            selector.state?.let { slotAdFiles.saveState(it) }
        }
    }

    // Analytics

    /** An `<endpoint>/ads/v2/<name>` address of the ads service for this app. */
    private fun serviceUrl(name: String): String = Uri.parse(endpoint).buildUpon()
        .appendPath("ads")
        .appendPath("v2")
        .appendPath(name)
        .appendQueryParameter("app_identifier", applicationIdentifier)
        .build()
        .toString()

    /** Where the MRAID web views send their ads' analytics events. */
    @JvmName("analyticsLogger")
    internal fun analyticsLogger(): IAnalyticsLogger = analyticsUploader

    /** Stores an event named by [type] followed by the parts of [name], for the next upload. */
    internal fun addAnalyticsEvent(type: String, name: JSONArray, parameters: JSONObject?) {
        // The type comes first, then each part of the name. For example, type "open" and name
        // ["a","b"] give ["open","a","b"].
        val fullName = JSONArray().put(type)
        for (i in 0 until name.length()) fullName.put(name.get(i))
        val event = Event(fullName, parameters)
        // The event is handed to the uploader on the main thread.
        mainExecutor.execute { analyticsUploader.addAnalyticsEvent(event) }
    }

    // Reached by reflection from the app's AdsPrivateApi classes.

    private fun getUserToken(tokenListener: IAnalyticsUserTokenDownloader.TokenListener) =
        analyticsUploader.getUserToken(tokenListener)

    private fun getMraidFile(): File = mraidFiles.mraidFile

    private fun getAppdataNetworking(): AppdataNetworking = appdataNetworking

    /**
     * The same networking object also serves as the request queue.
     */
    private fun getNativeRequestQueue(): IUrlDownloadQueue = appdataNetworking

    private fun getApplicationIdentifier(): String = applicationIdentifier

    companion object {
        /** The last AdManager created in this process. */
        @JvmStatic
        var instance: AdManager? = null
            /**
             * Only the init block assigns this, so it holds the most recently constructed manager.
             */
            private set
    }
}
