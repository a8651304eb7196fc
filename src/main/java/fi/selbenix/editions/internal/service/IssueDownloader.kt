package fi.selbenix.editions.internal.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.common.IOUtils
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.editions.IssueDownloaderConfigProvider
import fi.selbenix.editions.IssueEventListener
import fi.selbenix.editions.OpenError
import fi.selbenix.editions.internal.entitlements.DownloadInfo
import fi.selbenix.editions.internal.entitlements.EditionsDownloadInfoProvider
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.editions.reader.AnalyticsListener
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.LibraryIssue
import fi.selbenix.editions.reader.editions.ReadingProgressStore
import fi.selbenix.editions.reader.loading.CryptorDataProcessor
import fi.selbenix.editions.reader.loading.DataProcessor
import fi.selbenix.rxjava.disposables.Disposable
import java.io.File
import java.util.UUID

/**
 * Downloads issues into the issues folder (one folder per uuid) through the reader's LibraryIssue,
 * after fetching each issue's download info (the archive and metadata URLs and the key), and opens
 * a downloaded issue in the reader. How a download goes is broadcast through [eventListener].
 * Runs on the main thread.
 */
class IssueDownloader(
    private val context: Context,
    private val storageLocation: StorageOption,
    private val configProvider: IssueDownloaderConfigProvider,
    private val eventListener: IssueEventListener,
    private val callback: (UUID, LibraryIssue) -> Unit,
    private val errorCallback: (Throwable) -> Unit,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
    private val issueMetadataInfoProvider: EditionsDownloadInfoProvider,
    private val eventWriter: AnalyticsListener,
) : LibraryIssue.LoadDelegate {
    private val issues = mutableMapOf<UUID, LibraryIssue>()
    private val downloadInfos = mutableMapOf<UUID, DownloadInfo>()
    private val pendingDownloadInfos = mutableMapOf<UUID, Disposable>()

    private fun issueDir(uuid: UUID): File? = DataStorage.issuesCacheDir(context, storageLocation)?.let { File(it, uuid.toString()) }

    private fun uuidOf(issue: LibraryIssue): UUID? = issues.entries.firstOrNull { it.value === issue }?.key

    fun isDownloading(uuid: UUID): Boolean = uuid in pendingDownloadInfos || issues[uuid]?.isLoading == true

    /**
     * Starts, or continues, the download of the issue. A download already running is left alone;
     * an issue already downloaded is only reported ready.
     */
    fun downloadIssue(uuid: UUID) {
        if (isDownloading(uuid)) return
        eventListener.downloadStarting(context, uuid)
        pendingDownloadInfos[uuid] = issueMetadataInfoProvider.downloadInfo(uuid.toString(), true)
            .observeOn(UiScheduler.scheduler)
            .subscribe({ info ->
                pendingDownloadInfos.remove(uuid)
                downloadInfos[uuid] = info
                withIssue(uuid) { issue -> load(uuid, issue, info) }
            }, { error ->
                pendingDownloadInfos.remove(uuid)
                failed(uuid, error)
            })
    }

    private fun load(uuid: UUID, issue: LibraryIssue, info: DownloadInfo) {
        issue.setLoadDelegate(this)
        when {
            issue.isDownloadStartable -> issue.startDownload(
                info.archiveUrl, info.metadataUrl, info.archiveVersion, info.metadataVersion,
                info.variantName ?: DEFAULT_VARIANT, (info.iv ?: info.dataIv) != null,
            )
            issue.isDownloadContinuable -> issue.continueDownload()
            issue.isProcessingContinuable -> issue.continueProcessing()
            else -> libraryIssueLoadSucceeded(issue)
        }
    }

    /**
     * Opens the downloaded issue in the reader, at [page] when given (the reader starts at the
     * page its progress store holds). [onError] hears why it could not be opened.
     */
    fun openIssue(uuid: UUID, context: Context, page: Int?, onError: (OpenError) -> Unit) {
        withIssue(uuid) { issue ->
            if (!issue.isReadyToBePreparedForPresentation) {
                onError(OpenError.EDITION_NOT_DOWNLOADED)
                return@withIssue
            }
            issue.startPreparingForPresentation(object : LibraryIssue.PreparationListener {
                override fun onLibraryIssuePrepared(issue: LibraryIssue) {
                    val intent = issue.intentForReadingActivity(context, eventWriter) ?: return onError(OpenError.OPEN_FAILED)
                    page?.let { ReadingProgressStore(context).storeCurrentIndex(uuid, it - 1) }
                    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }

                override fun onLibraryIssuePreparationFailed(issue: LibraryIssue, e: Exception?) {
                    Log.error("Preparing issue $uuid failed", e)
                    onError(OpenError.OPEN_FAILED)
                }
            })
        }
    }

    /**
     * Hands [block] the issue's LibraryIssue: the one already known, the one whose saved state is
     * in its folder, or a new one.
     */
    private fun withIssue(uuid: UUID, block: (LibraryIssue) -> Unit) {
        issues[uuid]?.let { return block(it) }
        val dir = issueDir(uuid) ?: return failed(uuid, IllegalStateException("No folder for issues"))
        val reader = EditionsReader.getInstance()
        if (!File(dir, "state.json").exists()) {
            dir.mkdirs()
            block(reader.createLibraryIssue(uuid.toString(), dir).also { issues[uuid] = it })
            return
        }
        reader.loadLibraryIssue(uuid.toString(), dir, object : EditionsReader.LibraryIssueAdditionListener {
            override fun onLoadedLibraryIssue(libraryManager: EditionsReader, issue: LibraryIssue, basePath: File) {
                issues[uuid] = issue
                block(issue)
            }

            override fun onFailedLoadingLibraryIssue(manager: EditionsReader, issueId: String, basePath: File, e: Exception) {
                // A folder whose state can't be read is started over.
                Log.warn("Issue $issueId starts over: $e")
                IOUtils.deleteDirQuietly(basePath)
                basePath.mkdirs()
                block(manager.createLibraryIssue(issueId, basePath).also { issues[uuid] = it })
            }
        })
    }

    private fun failed(uuid: UUID, error: Throwable) {
        Log.error("Issue $uuid failed (download info from ${configProvider.issueMetadataUrl})", error)
        eventListener.issueOpenFailed(context, uuid, error)
        errorCallback(error)
    }

    /** Stops and deletes the issue, its folder included. */
    fun deleteIssue(uuid: UUID) {
        pendingDownloadInfos.remove(uuid)?.dispose()
        downloadInfos.remove(uuid)
        issues.remove(uuid)?.let { issue ->
            issue.cancel()
            EditionsReader.getInstance().deleteLibraryIssue(issue)
            eventListener.stopped(context, uuid)
        } ?: issueDir(uuid)?.let { IOUtils.deleteDirQuietly(it) }
        onDiskEditionsProvider.refresh()
    }

    /** Deletes every issue that this downloader knows; [notifyStopped] also broadcasts each as stopped. */
    fun deleteAllIssues(notifyStopped: Boolean) {
        pendingDownloadInfos.values.forEach { it.dispose() }
        pendingDownloadInfos.clear()
        downloadInfos.clear()
        val deleted = issues.toMap()
        issues.clear()
        deleted.forEach { (uuid, issue) ->
            issue.cancel()
            EditionsReader.getInstance().deleteLibraryIssue(issue)
            if (notifyStopped) eventListener.stopped(context, uuid)
        }
        onDiskEditionsProvider.refresh()
    }

    /** Empties the issues folder. */
    fun cleanIssueCacheDir(context: Context) {
        deleteAllIssues(true)
        DataStorage.issuesCacheDir(context, storageLocation)?.listFiles()?.forEach { IOUtils.deleteDirQuietly(it) }
        onDiskEditionsProvider.refresh()
    }

    /** Deletes the issue's folder and its ads in the background, then calls [completion]. */
    fun cleanIssueDownloadDir(context: Context, uuid: String, adManager: AdManager, completion: IOUtils.DeleteCompletion) {
        val dir = DataStorage.issuesCacheDir(context, storageLocation)?.let { File(it, uuid) }
        if (dir == null) {
            completion.onDeletionCompleted()
            return
        }
        InternalAccessor.deleteContainerInternal(adManager, File(dir, "ads"))
        IOUtils.deleteDirQuietlyInBackground(dir) {
            onDiskEditionsProvider.refresh()
            completion.onDeletionCompleted()
        }
    }

    /**
     * The issue's data is decrypted with the key and IV of its download info when it has an IV;
     * otherwise it is read as it comes.
     */
    override fun dataProcessorForLibraryIssue(issue: LibraryIssue, dataNeedsProcessing: Boolean): DataProcessor {
        val info = uuidOf(issue)?.let { downloadInfos[it] }
        val iv = info?.iv ?: info?.dataIv
        if (dataNeedsProcessing && info != null && iv != null) {
            return CryptorDataProcessor.newAESPKCS5PaddingDecryptor(iv, info.decryptKey)
        }
        return PlainData
    }

    override fun libraryIssueDownloadProgressed(issue: LibraryIssue, totalBytesDownloaded: Long, expectedTotalBytes: Long) {
        uuidOf(issue)?.let { eventListener.downloadProgress(context, it, totalBytesDownloaded, expectedTotalBytes) }
    }

    override fun libraryIssueDownloadCompleted(issue: LibraryIssue) {
        uuidOf(issue)?.let { eventListener.downloadCompleted(context, it) }
    }

    override fun libraryIssueReadyForPresentationPreparation(issue: LibraryIssue) {
        onDiskEditionsProvider.refresh()
    }

    override fun libraryIssueLoadSucceeded(issue: LibraryIssue) {
        val uuid = uuidOf(issue) ?: return
        // The issue is told ready once the downloaded editions hold it, so that it can be opened at once.
        onDiskEditionsProvider.refresh {
            eventListener.issueReady(context, uuid)
            callback(uuid, issue)
        }
    }

    override fun libraryIssueLoadFailed(issue: LibraryIssue, e: Exception) {
        uuidOf(issue)?.let { failed(it, e) }
    }

    override fun libraryIssueLoadCancelled(issue: LibraryIssue) {
        uuidOf(issue)?.let { eventListener.stopped(context, it) }
    }

    override fun libraryIssueFinishedProcessing(issue: LibraryIssue) = Unit

    override fun libraryIssueReceivedRequiredArchiveDownloadSize(issue: LibraryIssue, requiredArchiveDownloadSize: Long) = Unit

    override fun libraryIssueReceivedResponse(issue: LibraryIssue, resumed: Boolean, bytesBeforeResume: Long) = Unit

    override fun libraryIssueResumedDownload(issue: LibraryIssue) = Unit

    override fun libraryIssueStartedDownload(issue: LibraryIssue) = Unit

    /** Data that needs no processing: handed on as it is, with no key or IV to keep. */
    private object PlainData : DataProcessor {
        override val key: String? = null
        override val iv: String? = null

        override fun process(encrypted: ByteArray, offset: Int, length: Int, processedOffsetAndLength: IntArray): ByteArray {
            processedOffsetAndLength[0] = offset
            processedOffsetAndLength[1] = length
            return encrypted
        }

        override fun processFinal(): ByteArray = ByteArray(0)

        override fun processOnlyChunk(data: ByteArray): ByteArray = data
    }

    private companion object {
        const val DEFAULT_VARIANT = "default"
    }
}
