package fi.selbenix.maggio.library.ui.editions

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The view [overlay] of [cell] is shown over the view [cover] in a colour through which the cover shows. */
internal fun assertShownOverCover(cell: View, overlay: Int, cover: Int) {
    val over = cell.findViewById<View>(overlay)!!
    assertTrue(over.isShown)
    val alpha = (over.background as? ColorDrawable)?.color?.let(Color::alpha)
    assertTrue("overlay colour alpha $alpha", alpha != null && alpha in 1..254)
    fun bounds(view: View) = Rect().apply { view.getDrawingRect(this); (cell as ViewGroup).offsetDescendantRectToMyCoords(view, this) }
    val under = bounds(cell.findViewById(cover)!!)
    assertTrue("overlay ${bounds(over)} over the cover $under", !under.isEmpty && bounds(over).contains(under))
}

/** J8: the downloads tab lists the edition on the device, and its edit mode marks the edition selected and deletes it. */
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
        // The header shows its text alone: the unloaded-section indicator is the product page's.
        assertFalse(grid.getChildAt(0).findViewById<View>(R.id.m_section_indicator)!!.isShown)

        tab.requireView().findViewById<TextView>(R.id.m_toolbar_delete_items_button)!!.performClick()
        // The tapped edition is marked selected, over its cover; before the tap it was not.
        assertFalse(grid.getChildAt(1).findViewById<View>(R.id.m_selected_issue_overlay)!!.isShown)
        grid.getChildAt(1).performClick()
        fun cell() = grid.findViewHolderForAdapterPosition(1)?.itemView?.takeIf { !grid.isLayoutRequested }
        waitFor(state = { cell() }) { cell()?.findViewById<View>(R.id.m_selected_issue_overlay)?.isShown == true && cell()!!.findViewById<View>(R.id.m_image)!!.width > 0 }
        assertShownOverCover(cell()!!, R.id.m_selected_issue_overlay, R.id.m_image)
        tab.requireView().findViewById<TextView>(R.id.m_toolbar_delete_items_delete_button)!!.performClick()
        waitFor(state = { titles() }) { titles().isEmpty() }
        assertFalse(folder.exists())
        assertEquals(emptyList<Any>(), backend.requests.filter { it.startsWith("/info/") })
    }
}
