/*
 * Keeps device keys for each book and content positions in two JSON files, reading and writing
 * them on a background scheduler and delivering results on the main scheduler. Device keys are
 * loaded lazily through one cached read and then kept in memory, as state moves from Initial to
 * LoadStarted to Updated. Each public method returns an Effect that, when run, may send a
 * PositionSyncCommand back.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.Gson

import fi.selbenix.common.Helpers
import fi.selbenix.common.reducerstore.Effect
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers

import java.io.File
import java.util.Objects
import java.util.concurrent.Executor

class PositionSyncLocalStore(
  backgroundExecutor: Executor,
  private val keysFile: File,
  private val contentPositionsFile: File,
  private val gson: Gson,
  mainExecutor: Executor,
) {
  private val mainScheduler = Schedulers.from(mainExecutor)
  private val backgroundScheduler = Schedulers.from(backgroundExecutor)

  /**
   * State only moves forward: once it is Updated, reads come from memory and the disk is not read
   * again.
   */
  private var loadState: LoadState = Initial

  private fun load(): Single<StoredData> =
    when (val loadState = loadState) {
      // The first caller starts the read, and later callers during loading share the same cached
      // Single.
      Initial ->
        loadFromDisk().also { loadFromDisk ->
          this.loadState = LoadStarted(loadFromDisk)
        }
      is LoadStarted -> loadState.future
      is Updated -> Single.just(loadState.storedData)
    }

  private fun loadFromDisk(): Single<StoredData> =
    Single
      .fromCallable {
        val storedData =
          Helpers.loadStringFromDisk(keysFile).let {
            try {
              // Unparsable JSON is treated like missing data.
              gson.fromJson(it, StoredData::class.java)
            } catch (_: Exception) {
              null
            }
          }
        storedData ?: PositionSyncLocalStoreKt.emptyData
      }.cache()
      .subscribeOn(backgroundScheduler)
      .observeOn(mainScheduler)

  private fun saveToDisk(storedData: StoredData) {
    Single
      .fromCallable {
        Helpers.saveStringToDisk(keysFile, gson.toJson(storedData))
      }.subscribeOn(backgroundScheduler)
      .subscribeBy()
  }

  /**
   * Reads the saved content positions and sends them as if they were server state, with the other
   * fields null.
   */
  fun loadContentPositions(): Effect<PositionSyncCommand> =
    Effect { send ->
      Single
        .fromCallable {
          Helpers.loadStringFromDisk(contentPositionsFile).let {
            gson.fromJson(it, ContentPositions::class.java)
          }
        }.subscribeOn(backgroundScheduler)
        .observeOn(mainScheduler)
        .subscribeBy(
          onSuccess = { contentPositions ->
            send(
              UpdateWithServerState(
                ServerState(
                  Objects.requireNonNull(contentPositions),
                  null,
                ),
                null,
              ),
            )
          },
        )
    }

  fun readStoredKeys(): Effect<PositionSyncCommand> =
    Effect { send ->
      load()
        .subscribe { storedData ->
          send(UpdateWithStoredKeys(storedData?.deviceKeys ?: emptyMap()))
        }.ignoreDisposable()
    }

  fun removeLocalContent(): Effect<PositionSyncCommand> =
    Effect {
      // Memory is cleared before the files are deleted, so reads that follow see empty data at
      // once.
      loadState = Updated(PositionSyncLocalStoreKt.emptyData)
      Single
        .fromCallable {
          keysFile.delete()
          contentPositionsFile.delete()
        }.subscribeOn(backgroundScheduler)
        .subscribeBy()
    }

  fun saveContentPositions(json: String): Effect<PositionSyncCommand> =
    Effect {
      Single
        .fromCallable {
          Helpers.saveStringToDisk(contentPositionsFile, json)
        }.subscribeOn(backgroundScheduler)
        .subscribeBy()
    }

  fun saveDeviceKey(
    primaryBook: String,
    savedDeviceKey: String,
  ): Effect<PositionSyncCommand> =
    Effect {
      load()
        .subscribe { storedData: StoredData? ->
          var deviceKeys = LinkedHashMap(((loadState as? Updated)?.storedData ?: storedData)?.deviceKeys ?: emptyMap())
          deviceKeys[primaryBook] = savedDeviceKey
          val aCopy = StoredData(deviceKeys)
          // Keep the updated keys in memory so later reads don't wait for the disk
          loadState = Updated(aCopy)
          saveToDisk(aCopy)
        }.ignoreDisposable()
    }
}
