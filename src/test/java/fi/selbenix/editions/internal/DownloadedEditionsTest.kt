/*
 * Checks two views of issues kept on internal storage. The first test writes a catalog database
 * with rows for two of the three ids. It makes an issue folder for each id and a marker file in
 * two of them, then lets OnDiskEditionsProvider refresh while the main looper is pumped.
 * DownloadedEditionsProviderImpl, built on that provider, is then asked which editions are
 * downloaded. The second test writes files of known sizes and collects per-edition and total disk
 * usage through callbacks.
 */
package fi.selbenix.editions.internal

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import fi.selbenix.editions.internal.util.DataStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.UUID

/**
 * J8: the downloaded editions are the issue folders whose download completed, with their catalog data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadedEditionsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each id covers one case: complete has a catalog row and a marker, partial has a row but no
     * marker, and notInCatalog has a marker but no row.
     */
    private val complete = UUID.fromString("6f1b2c3d-0000-4000-8000-000000000001")
    private val partial = UUID.fromString("6f1b2c3d-0000-4000-8000-000000000002")
    private val notInCatalog = UUID.fromString("6f1b2c3d-0000-4000-8000-000000000003")

    /**
     * Creates news.sqlite3 in the internal catalog directory, with an issues table and rows for
     * complete and partial only, so notInCatalog is unknown to the catalog.
     */
    private fun writeCatalog() {
        val dir = DataStorage.catalogDatabaseDir(context, StorageOption.INTERNAL)!!
        SQLiteDatabase.openOrCreateDatabase(File(dir, "news.sqlite3"), null).use { db ->
            db.execSQL("CREATE TABLE issues (uuid TEXT, published_at TEXT, name TEXT, description TEXT, product_name TEXT," +
                " org_tag TEXT, product_tag TEXT, is_available_free, master_cover TEXT, metadata_version INTEGER, package_version INTEGER)")
            // The rows differ only in uuid and name, and the name is what the first test expects
            // as the edition's title.
            for ((uuid, name) in listOf(complete to "Mon 5.3.", partial to "Sun 4.3.")) {
                db.execSQL("INSERT INTO issues VALUES ('$uuid', '2024-03-05T06:00:00+02:00', '$name', NULL, 'News', 'news', 'news', 1," +
                    " '{\"width\": 600, \"height\": 900, \"url\": \"https://covers.test/a.jpg\"}', 1, 1)")
            }
        }
    }

    @Test
    fun onlyCompleteDownloadsKnownToTheCatalogAreListed() {
        writeCatalog()
        // Every id gets a folder, but only complete and notInCatalog get the
        // readyToBePreparedForPresentation marker, so partial looks like an unfinished download.
        val issues = DataStorage.issuesCacheDir(context, StorageOption.INTERNAL)!!
        for (uuid in listOf(complete, partial, notInCatalog)) File(issues, uuid.toString()).mkdirs()
        File(issues, "$complete/readyToBePreparedForPresentation").createNewFile()
        File(issues, "$notInCatalog/readyToBePreparedForPresentation").createNewFile()

        // The organization list holds "news", the same org_tag the catalog rows carry.
        val catalog = EditionsDatabaseListProvider(
            File(context.filesDir, "CatalogDB").absolutePath, "https://catalog.test/{{org}}.sqlite3", listOf("news"),
            AppdataNetworkingImpl(context),
        )
        // The lambda executor runs its work on the calling thread.
        val onDisk = OnDiskEditionsProvider(context, UiThreadExecutor, { it.run() }, StorageOption.INTERNAL, EditionProviderImpl(catalog))
        onDisk.refresh()
        // Refreshing finishes through the main looper, so the loop idles it until two on-disk
        // editions are listed or 5000 ms have passed.
        val deadline = System.currentTimeMillis() + 5000
        while (onDisk.onDiskEditions.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val downloaded = DownloadedEditionsProviderImpl(onDisk)
        // Only complete is listed: partial lacks the marker and notInCatalog lacks a catalog row.
        assertEquals(listOf(complete), downloaded.downloadedEditions().map { it.edition.id })
        assertEquals("Mon 5.3.", downloaded.downloadedEditions().single().edition.title)
        assertTrue(downloaded.isEditionDownloaded(complete))
        assertFalse(downloaded.isEditionDownloaded(partial))
        assertFalse(downloaded.isEditionDownloaded(notInCatalog))
    }

    @Test
    fun diskUsageIsTheEditionFolderOrTheWholeIssuesFolder() {
        val issues = DataStorage.issuesCacheDir(context, StorageOption.INTERNAL)!!
        File(issues, "$complete/pages").mkdirs()
        File(issues, "$complete/pages/1.mdf").writeBytes(ByteArray(300))
        File(issues, "$partial").mkdirs()
        File(issues, "$partial/archive.tar").writeBytes(ByteArray(50))
        // Both executors run work inline, so each callback has already added its value before the
        // next call, and results keeps call order.
        val usage = EditionsDiskUsageProviderImpl(context, StorageOption.INTERNAL, { it.run() }, { it.run() })

        val results = mutableListOf<Long>()
        usage.diskUsageByDownloadedEdition(complete) { results += it }
        usage.diskUsageByDownloadedEdition(notInCatalog) { results += it }
        usage.totalDiskUsageByDownloadedEditionsInBytes { results += it }
        // complete holds one 300-byte file, notInCatalog has no folder in this test and so counts
        // 0, and the whole issues folder sums 300 + 50 = 350.
        assertEquals(listOf(300L, 0L, 350L), results)
    }
}
