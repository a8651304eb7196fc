package fi.selbenix.maggio.library.ui.editions

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.editions.EditionsBackend.Companion.waitFor
import fi.selbenix.maggio.library.ui.editions.downloads.DownloadedEditionsFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** J8: the downloads tab lists the edition on the device, and its edit mode deletes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadedEditionsTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = EditionsBackend(app, app.cacheDir)

    @After
    fun stop() = backend.stop()

    @Test
    fun theDownloadedEditionIsListedAndDeleted() {
        // The Monday edition is on the device, downloaded by an earlier run.
        val folder = File(DataStorage.issuesCacheDir(app, StorageOption.INTERNAL), backend.monday.toString())
        folder.mkdirs()
        File(folder, "readyToBePreparedForPresentation").createNewFile()
        backend.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tab = DownloadedEditionsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()

        val grid = tab.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        fun titles() = (1 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.m_name)!!.text.toString() }
        waitFor(state = { titles() }) { titles() == listOf("daily 4.3.") }

        tab.requireView().findViewById<TextView>(R.id.m_toolbar_delete_items_button)!!.performClick()
        grid.getChildAt(1).performClick()
        tab.requireView().findViewById<TextView>(R.id.m_toolbar_delete_items_delete_button)!!.performClick()
        waitFor(state = { titles() }) { titles().isEmpty() }
        assertFalse(folder.exists())
        assertEquals(emptyList<Any>(), backend.requests.filter { it.startsWith("/info/") })
    }
}
