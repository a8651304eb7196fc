/*
 * Builds an AppCompatActivity in the reader theme, sets the library screen's layout and inflates a
 * reader UI list item. It checks that the action bar exists, that the bottom navigation has
 * Material's default icon size, and that the item's cover holds ConstraintLayout params and a
 * shape model.
 */
package fi.selbenix.maggio.library.standalone

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.imageview.ShapeableImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An AppCompat activity in the app's theme shows Material and ConstraintLayout views from the app's layouts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryResourcesTest {

    @Test
    fun appCompatActivityInflatesMaterialAndConstraintLayoutViews() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Set before setup creates the activity, so its window and views take the reader theme.
        controller.get().setTheme(R.style.Theme_Maggio_Reader)
        val activity = controller.setup().get()

        activity.setContentView(R.layout.m_activity_library)
        assertNotNull(activity.supportActionBar)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.m_bottom_navigation_bar)!!
        // This equals the Material design dimension only while nothing in the theme or layout sets
        // another icon size.
        assertEquals(activity.resources.getDimensionPixelSize(
                com.google.android.material.R.dimen.design_bottom_navigation_icon_size), navigation.itemIconSize)

        // With a null root, inflate returns the inflated root itself, here the item's
        // ConstraintLayout.
        val item = activity.layoutInflater.inflate(
                fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_podcast_item, null) as ConstraintLayout
        val cover = item.findViewById<ShapeableImageView>(
                fi.selbenix.booklibraryui.R.id.booklibraryui_detail_music_item_cover)!!
        assertTrue(cover.layoutParams is ConstraintLayout.LayoutParams)
        assertNotNull(cover.shapeAppearanceModel)
    }
}
