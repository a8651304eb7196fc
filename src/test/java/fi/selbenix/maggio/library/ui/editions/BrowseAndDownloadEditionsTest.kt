package fi.selbenix.maggio.library.ui.editions

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.Assertions
import fi.selbenix.editions.reader.rendering.NativeRendererStandIn
import fi.selbenix.editions.reader.editions.EditionsReaderActivity
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.editions.EditionsBackend.Companion.waitFor
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.ui.editions.springboard.EditionsSpringboardFragment
import com.google.gson.Gson
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J6: an editions springboard tab shows the covers of the organisation's catalog; a tapped cover is downloaded with the
 * user's entitlement token and opens in the reader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [NativeRendererStandIn.Managers::class])
class BrowseAndDownloadEditionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = EditionsBackend(app, app.cacheDir)

    @After
    fun stop() {
        backend.stop()
        Assertions.setFatal(false)
    }

    private fun ImageView.hasCover() = (drawable as? BitmapDrawable)?.bitmap != null

    @Test
    fun aTappedCoverIsDownloadedWithTheUsersTokenAndOpensInTheReader() {
        // Assertions fatal, as in a debug build: the download's listener asserts that it hears on the main thread.
        Assertions.setFatal(true)
        backend.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val springboard = Gson().fromJson("""{"product_tags": ["daily", "daily/sunday"]}""", SpringboardConfig::class.java)
        val tab = EditionsSpringboardFragment.newInstance(springboard, emptyList(), 0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()

        // The latest edition of each product, in the springboard's order.
        val grid = tab.requireView().findViewById<RecyclerView>(R.id.m_recycler_grid)!!
        fun covers() = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<ImageView>(R.id.m_image)!! }
        waitFor(state = { backend.requests }) { covers().size == 2 && covers().all { it.hasCover() } }
        assertEquals(listOf("daily", "sunday"), (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.m_name)!!.text })
        grid.getChildAt(0).performClick()

        waitFor(state = { backend.requests }) { shadowOf(app).peekNextStartedActivity() != null }
        val reader = shadowOf(app).nextStartedActivity
        assertEquals(EditionsReaderActivity::class.java.name, reader.component?.className)
        // The app has no bookmarks list here: the reader shows the edition all the same.
        assertFalse(Robolectric.buildActivity(EditionsReaderActivity::class.java, reader).setup().get().isFinishing)
        val info = backend.requests.filter { it.startsWith("/info/${backend.monday}.json") }
        assertEquals("the download info is given only with the user's token", listOf("-", "Bearer ${backend.userToken}"), info.map { it.substringAfter(' ') })
        assertTrue(backend.requests.toString(), backend.requests.any { it.startsWith("/issues/${backend.monday}.tar") })
    }
}
