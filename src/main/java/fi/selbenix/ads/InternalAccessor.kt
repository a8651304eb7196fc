/*
 * Static bridge for Java callers to reach AdManager calls that are not public. Every function
 * takes the manager first and forwards straight to it, returning the manager's result unchanged.
 * createAdManager is the only one that builds a manager; the others need one already made.
 */
package fi.selbenix.ads

import android.content.Context
import fi.selbenix.ads.interfaces.PersistentListener
import fi.selbenix.common.StorageOption
import fi.selbenix.common.interfaces.AppdataNetworking
import java.io.File
import java.net.URL
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** The app's entry to the AdManager calls that are not part of its public surface. */
object InternalAccessor {
    /**
     * The manager receives the application context rather than the given one, so a passed activity
     * is not kept by it.
     */
    @JvmStatic
    fun createAdManager(
        context: Context,
        applicationIdentifier: String,
        storageLocation: StorageOption,
        appdataNetworking: AppdataNetworking,
    ): AdManager = AdManager(context.applicationContext, applicationIdentifier, storageLocation, appdataNetworking)

    @JvmStatic
    fun setUsesSlotAdsInternal(adManager: AdManager) = adManager.setUsesSlotAds()

    @JvmStatic
    fun addPersistentListenerInternal(adManager: AdManager, listener: PersistentListener?) =
        adManager.addPersistentListener(listener)

    @JvmStatic
    fun removePersistentListenerInternal(adManager: AdManager, listener: PersistentListener?) =
        adManager.removePersistentListener(listener)

    /**
     * An ad is named by its identifier together with its container directory. The same pair is
     * used by the loading, deleting and listener calls.
     */
    @JvmStatic
    fun hasLoadedAdInternal(adManager: AdManager, identifier: String, containerDir: File): Boolean =
        adManager.hasLoadedAd(identifier, containerDir)

    @JvmStatic
    fun isLoadingAdInternal(adManager: AdManager, identifier: String, containerDir: File): Boolean =
        adManager.isLoadingAd(identifier, containerDir)

    @JvmStatic
    fun deleteAdInternal(adManager: AdManager, identifier: String, containerDir: File) =
        adManager.deleteAd(identifier, containerDir)

    /**
     * Unlike deleteAdInternal, this takes no identifier and acts on the whole container directory.
     */
    @JvmStatic
    fun deleteContainerInternal(adManager: AdManager, containerDir: File) = adManager.deleteContainer(containerDir)

    /**
     * Java sees the callback as a Kotlin Function1 returning Unit. It receives either
     * ResultCompat.Success with the AdInfo or Failure with the exception.
     */
    @JvmStatic
    fun adInfoInternal(adManager: AdManager, identifier: String, callback: (ResultCompat<AdInfo>) -> Unit) =
        adManager.adInfo(identifier, callback)

    @JvmStatic
    fun loadAdInternal(adManager: AdManager, uuid: UUID, identifier: String, packageUrl: URL, containerDir: File) =
        adManager.loadAd(uuid, identifier, packageUrl, containerDir)

    /**
     * The parameters may be null; the type travels separately from the name array.
     */
    @JvmStatic
    fun addAnalyticsEventInternal(adManager: AdManager, type: String, name: JSONArray, parameters: JSONObject?) =
        adManager.addAnalyticsEvent(type, name, parameters)
}
