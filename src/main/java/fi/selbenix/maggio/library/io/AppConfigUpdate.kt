/*
 * Applies an app config JSON on the main thread by parsing it, asking the asset pack downloader
 * for the pack it names, and storing the JSON and etag in legacy preferences only after that
 * download succeeds. configure must run first, because it supplies the context, preferences editor
 * and downloader that setAppConfig checks for. On success, weakly held listeners are notified, and
 * then the caller's completion is posted through the UI thread executor. Listener references whose
 * targets have been collected are pruned during notification.
 */
package fi.selbenix.maggio.library.io

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Applies app config updates, downloading the asset pack named by the JSON property
 * "asset_pack_manifest_url".
 */
enum class AppConfigUpdate {
    /**
     * The single instance holds shared state, so one configure call serves every later
     * setAppConfig call.
     */
    INSTANCE;

    fun interface Listener {
        fun onAppConfigUpdated()
    }

    fun interface ListenerRunnable {
        fun run(listener: Listener)
    }

    /**
     * Weak references mean that registering does not keep a listener alive; cleared references are
     * dropped in updateListeners.
     */
    private val updateListeners = mutableListOf<WeakReference<Listener>>()

    /**
     * Configure this object. This method must be called before calling [setAppConfig].
     */
    @SuppressLint("CommitPrefEdits")
    fun configure(context: Context, assetPackDownloader: AssetPackDownloader) {
        this.context = context
        // The editor is created once here and reused for every later successful save.
        this.editor = AndroidVersionUtils.legacyPreferences(context).edit()
        this.assetPackDownloader = assetPackDownloader
    }

    /**
     * Updates the asset pack and, on success, notifies the update listeners.
     *
     * @param json the app config JSON
     * @param etag the config's etag, if any
     * @param completion fired when the asset pack is downloaded, or when there is no need to
     * download one.
     */
    fun setAppConfig(json: String?, etag: String?, completion: (success: Boolean) -> Unit) {
        Assertions.assertMainThread()

        setAppConfigWithoutNotifying(
            json, etag,
            completion = { success ->
                if (success) {
                    // Listeners are called directly on whichever thread delivers this result; only
                    // the caller's completion is posted through the executor.
                    updateListeners { listener ->
                        listener.onAppConfigUpdated()
                    }
                }

                uiThreadExecutor.execute {
                    completion(success)
                }
            }
        )
    }

    private fun setAppConfigWithoutNotifying(
        json: String?,
        etag: String?,
        completion: (success: Boolean) -> Unit
    ) {
        Assertions.assertMainThread()
        Log.debug("$json")

        // Throws IllegalStateException if configure was never called.
        check(editor != null) { "This class has not been configured" }
        check(assetPackDownloader != null) { "This class has not been configured" }

        // A null or "" config completes with true at once, which still notifies listeners but
        // stores nothing.
        if (json.isNullOrEmpty()) {
            // An empty config is accepted as valid.
            return completion(true)
        }

        try {
            val jsonObject = JSONObject(json)
            // assetPackURL is nullable, and a null value decides the fallback result further down.
            val assetPackURL = jsonObject.optString("asset_pack_manifest_url").ifNotNullOrBlank()

            // Local copies let the smart casts hold for these mutable properties.
            val context = context
            val downloader = assetPackDownloader
            val downloadStarted = if (context != null && downloader != null) {
                downloader.downloadAssetPack(context, assetPackURL) { success ->
                    if (success) {
                        // Saving only on success leaves the previously stored config and etag in
                        // place when the pack download fails.
                        editor?.apply {
                            putString("fi.selbenix.maggio.library.UserProfile.WHO_AM_I", json)
                            putString("fi.selbenix.maggio.library.UserProfile.WHO_AM_I_ETAG", etag)
                            apply()
                        }
                    }

                    completion(success)
                }

                true
            } else {
                false
            }

            // The download only fails to start when context is null; the result is then true if
            // there was no pack URL and false if there was one.
            if (!downloadStarted) {
                // Completion is called even when no asset pack download was started.
                completion(assetPackURL == null)
            }
        } catch (exception: JSONException) {
            // Malformed JSON completes with false, so no listeners run and nothing is stored.
            exception.printStackTrace()
            completion(false)
        }
    }

    // Internals

    private var context: Context? = null
    private var editor: SharedPreferences.Editor? = null
    private var assetPackDownloader: AssetPackDownloader? = null

    private var uiThreadExecutor: UiThreadExecutor = UiThreadExecutor

    private fun updateListeners(updater: ListenerRunnable) {
        synchronized(updateListeners) {
            val obsoleteReferences = mutableListOf<WeakReference<Listener>>()
            // Iterates over a copy, so a listener that calls addUpdateListener does not modify the
            // list being walked, because the lock is reentrant on the same thread.
            updateListeners.toMutableList().forEach { reference ->
                val listener = reference.get()
                if (listener != null) {
                    updater.run(listener)
                } else {
                    obsoleteReferences.add(reference)
                }
            }

            if (obsoleteReferences.isNotEmpty()) {
                Log.debug { "Removing ${obsoleteReferences.size} weak references" }
                updateListeners.removeAll(obsoleteReferences)
            }
        }
    }

    /**
     * Duplicates are not filtered, so adding the same listener twice makes it notified twice.
     */
    fun addUpdateListener(listener: Listener) {
        synchronized(updateListeners) {
            updateListeners.add(WeakReference(listener))
        }
    }
}
