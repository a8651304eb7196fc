package fi.selbenix.editions.internal

import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * After each catalog update, replaces the downloaded editions that the update changed: one whose
 * metadata or package version changed is closed, deleted and downloaded again; one that left the
 * catalog is closed and deleted.
 */
class OnDiskEditionsUpdater(
    private val editionsProvider: EditionsDatabaseListProvider,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
    private val downloadedEditionsManager: DownloadedEditionsManagerImpl,
    private val editionPresenter: EditionPresenterImpl,
    private val closeEditionReader: (Set<UUID>) -> Unit,
) {
    init {
        editionsProvider.addUpdateListener { MainScope().launch { updateOnDiskEditions() } }
    }

    suspend fun updateOnDiskEditions() {
        val changed = mutableMapOf<UUID, Boolean>()
        for (onDisk in onDiskEditionsProvider.onDiskEditions.values) {
            val downloaded = onDisk.edition
            val current = editionsProvider.edition(downloaded.id)
            if (current == null) {
                changed[downloaded.id] = false
            } else if (current.metadataVersion != downloaded.metadataVersion || current.packageVersion != downloaded.packageVersion) {
                changed[downloaded.id] = true
            }
        }
        if (changed.isEmpty()) return
        closeEditionReader(changed.keys)
        changed.forEach { (uuid, downloadAgain) ->
            downloadedEditionsManager.deleteEdition(uuid) {
                if (downloadAgain) editionPresenter.download(uuid)
            }
        }
    }
}
