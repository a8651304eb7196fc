/*
 * Loads feed compositions by identifier from an in-memory map, a JSON file on disk, or a download
 * that reuses a stored ETag, and falls back from the preferred source to the other one.
 * composition() builds the chain: a source function yields an Optional, and compositionOf() either
 * unwraps it or calls the fallback. The requests, networkRequests and compositions maps are read
 * and written on the UI scheduler, while file parsing moves to the IO scheduler. A download goes
 * to a ".temp" file and replaces the stored file only after it parses.
 */
package fi.selbenix.booklibraryui.feed

import android.content.SharedPreferences
import androidx.core.content.edit
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.toAndroidUri
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

// Provides access to feed compositions. Requests for the same composition are shared
// while they are in flight.
class CompositionProvider(
  private val compositionDir: File,
  private val prefixUrl: URL,
  private val downloadFactory: UrlDownloadFactory,
  private val downloadQueue: IUrlDownloadQueue,
  private val preferences: SharedPreferences,
  private val networkStateProvider: NetworkStateProvider,
  private val jsonSerialization: Json
) {
  /**
   * Cached chains from composition(), keyed by identifier; each entry is removed by its doFinally
   * once that chain terminates.
   */
  private val requests = mutableMapOf<String, Single<CompositionModel>>()
  /**
   * In-flight downloads from remoteComposition(), so a NETWORK request and a LOCAL request that
   * falls back to the network share one download.
   */
  private val networkRequests = mutableMapOf<String, Single<Optional<CompositionModel>>>()
  /**
   * Memory cache, filled only when trimHtml is true; localComposition() checks it before disk,
   * whatever trimHtml it is given.
   */
  private val compositions = mutableMapOf<String, CompositionModel>()

  fun categoriesComposition(): Single<CompositionModel> {
    return composition("_categories")
  }

  /**
   * With the key gone, the next download sends no ETag, so the server cannot answer NOT_MODIFIED.
   */
  fun clearEtag(identifier: String) {
    preferences.edit {
      remove(preferencesKey(identifier))
    }
  }

  fun composition(
    identifier: String,
    preference: SourcePreference = SourcePreference.LOCAL,
    trimHtml: Boolean = true,
  ): Single<CompositionModel> {
    val existingRequest = requests[identifier]
    // Only LOCAL reuses an in-flight chain; NETWORK always builds a new one and overwrites the map
    // entry.
    if (preference == SourcePreference.LOCAL && existingRequest != null) {
      return existingRequest
    }
    val sourceFunction = when (preference) {
      SourcePreference.NETWORK -> { id: String -> remoteComposition(id, trimHtml) }
      SourcePreference.LOCAL -> { id: String -> localComposition(id, trimHtml) }
    }
    // If the preferred source has nothing, the other source is tried
    val fallbackFunction = when (preference) {
      SourcePreference.NETWORK -> { id: String -> localComposition(id, trimHtml) }
      SourcePreference.LOCAL -> { id: String -> remoteComposition(id, trimHtml) }
    }
    // Example: LOCAL with nothing in memory or on disk gives an empty Optional, so compositionOf()
    // calls remoteComposition(). If that is also empty, the Single fails. cache() lets every
    // subscriber share one run.
    return Single.just(identifier).flatMap { sourceFunction(it) }
      .flatMap { compositionOf(it, identifier, fallbackFunction) }
      .observeOn(UiScheduler.scheduler)
      .cache()
      .doFinally { requests.remove(identifier) } // UI thread
      .also { requests[identifier] = it } // UI thread
  }

  private fun compositionOf(
    optionalModel: Optional<CompositionModel>,
    identifier: String,
    sourceFunction: (String) -> Single<Optional<CompositionModel>>
  ): Single<CompositionModel> {
    val model = optionalModel.value
    return if (model != null) {
      Single.just(model)
    } else {
      // An empty fallback result becomes an error, so a caller never receives a missing model as
      // success.
      sourceFunction(identifier).map { it.value ?: error("could not get composition") }
    }
  }

  private fun compositionFile(
    identifier: String,
    temporary: Boolean = false
  ): File {
    // For "_categories" this gives "_categories.json", or "_categories.json.temp" for the download
    // target.
    return File(compositionDir, identifier + ".json" + if (temporary) ".temp" else "")
  }

  @Throws(MalformedURLException::class)
  private fun compositionUrl(identifier: String): URL {
    // The identifier plus ".json" is appended as one path segment of prefixUrl.
    return URL(
      prefixUrl.toAndroidUri()
        .buildUpon()
        .appendPath("$identifier.json")
        .build()
        .toString()
    )
  }

  // Downloads the composition into a temporary file, using the stored ETag when the
  // composition file already exists.
  private fun createDownload(identifier: String): Single<Optional<CompositionModel>> {
    return Single.create { emitter ->
      val tempFile = compositionFile(identifier, true)
      val file = compositionFile(identifier)
      val etagDownload = EtagDownload(
        downloadFactory.downloadToFile(compositionUrl(identifier), tempFile)!!,
        downloadQueue
      )
      etagDownload.download(
        object : EtagDownload.Delegate {
          override var etag: String?
            get() {
              // The stored ETag is offered only when the file exists, because NOT_MODIFIED is
              // answered by re-parsing that file.
              return if (file.exists()) {
                preferences.getString(preferencesKey(identifier), null)
              } else {
                null
              }
            }
            set(etag) {
              preferences.edit { putString(preferencesKey(identifier), etag) }
            }

          override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
            val model = when (result) {
              EtagDownload.Result.SUCCESS -> {
                val feed = parseComposition(tempFile)
                // If the file fails to parse or the rename fails, the ETag is dropped and the temp
                // file deleted. A later download then cannot get NOT_MODIFIED against a stale or
                // missing file.
                if (feed != null && tempFile.renameTo(file)) {
                  feed
                } else {
                  preferences.edit { remove(preferencesKey(identifier)) }
                  tempFile.delete()
                  null
                }
              }
              EtagDownload.Result.NOT_MODIFIED -> parseComposition(file)
              EtagDownload.Result.FAILED -> null
            }
            // FAILED and unparsable results arrive as an empty Optional rather than an error, so
            // the caller's fallback can run.
            emitter.onSuccessIfNotDisposed(Optional(model))
          }
        }
      )
    }
  }

  fun fetchCompositions(identifiers: Collection<String>): Single<out Collection<CompositionModel>> {
    // Every identifier is requested with NETWORK preference, and the zip fails if any single
    // composition fails.
    return Single.zip(identifiers.map { composition(it, SourcePreference.NETWORK) }) { it.map { it as CompositionModel } }
      .observeOn(UiScheduler.scheduler)
  }

  private fun localComposition(
    identifier: String,
    trimHtml: Boolean
  ): Single<Optional<CompositionModel>> {
    // The memory map is read on the UI thread, like all other map access, and disk reads run on
    // IO.
    return Single.just(identifier).observeOn(UiScheduler.scheduler) // UI thread
      .map { Optional(compositions[it]) }
      .observeOn(Schedulers.io()) // IO thread
      .flatMap {
        if (it.hasValue) {
          Single.just(it)
        } else {
          readComposition(identifier, trimHtml)
        }
      }
  }

  internal fun parseComposition(file: File): CompositionModel? {
    val feedJson = Helpers.loadStringFromDisk(file) ?: return null
    // A decode failure is logged and yields null, just as an unreadable file does.
    val feed = runCatching {
      jsonSerialization.decodeFromString<CompositionFeed>(feedJson)
    }.getOrElse {
      Log.warn(it)
      return null
    }
    // updateExtraProperties() runs on every parsed model before it is returned.
    return feed.data
      .also { it.updateExtraProperties() }
  }

  internal fun preferencesKey(identifier: String): String {
    return "composition_store_etag $identifier"
  }

  private fun readComposition(
    identifier: String,
    trimHtml: Boolean
  ): Single<Optional<CompositionModel>> {
    return Single.just(identifier).observeOn(Schedulers.io()) // IO thread
      .map { Optional(parseComposition(compositionFile(it))) }
      .observeOn(UiScheduler.scheduler) // UI thread
      .map {
        if (trimHtml) {
          // Caching happens back on the UI thread, so the map is only touched there.
          it.value?.let { model -> compositions[identifier] = model }
        }
        return@map it
      }
  }

  private fun remoteComposition(
    identifier: String,
    trimHtml: Boolean
  ): Single<Optional<CompositionModel>> {
    val existingRequest = networkRequests[identifier]
    return if (existingRequest != null) {
      existingRequest
    } else if (!networkStateProvider.isInternetConnectionAvailable) {
      Single.just(Optional(null))
    } else {
      createDownload(identifier)
        .observeOn(UiScheduler.scheduler)
        .map {
          if (trimHtml) {
            // Only downloads made with trimHtml true populate the memory cache.
            it.value?.let { model -> compositions[identifier] = model }
          }
          return@map it
        }
        .cache()
        .doFinally { networkRequests.remove(identifier) }
        .also { networkRequests[identifier] = it } // UI thread
    }
  }
}
