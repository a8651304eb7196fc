/*
 * Inflates one layout from the reader UI module and one from the standalone app through their
 * generated binding classes, in an AppCompat-themed context. It checks that each bound field is a
 * view inside the binding's root rather than one elsewhere.
 */
package fi.selbenix.maggio.library.standalone

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import fi.selbenix.booklibraryui.databinding.BookSettingsLayoutBinding
import fi.selbenix.maggio.library.standalone.databinding.MActivityLaunchBinding
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Inflates one screen's layout of each module through its binding class, as the screens do. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutBindingTest {

    private val inflater = LayoutInflater.from(
        ContextThemeWrapper(
            RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar,
        )
    )

    private fun assertInside(root: View, view: View) {
        var parent: Any? = view.parent
        // The walk stops at root or when the parents run out; ending at null means the view lies
        // outside root, so assertSame fails.
        while (parent != null && parent !== root) parent = (parent as View).parent
        assertSame(root, parent)
    }

    @Test
    fun readerBookSettingsBindsItsViews() {
        val parent = FrameLayout(inflater.context)
        // attachToParent true puts the root into parent, so it must be parent's first child.
        val binding = BookSettingsLayoutBinding.inflate(inflater, parent, true)

        assertSame(binding.root, parent.getChildAt(0))
        for (view in listOf(binding.fontSizeButtonContainer, binding.fontSizeButtonScrollView,
                binding.fontSizeLabel, binding.themeButtonContainer, binding.themesLabel)) {
            assertInside(binding.root, view)
        }
        assertTrue(binding.fontSizeLabel.id == fi.selbenix.booklibraryui.R.id.fontSizeLabel)
    }

    @Test
    fun launchScreenBindsItsViews() {
        // No parent here, so the binding's root stands alone and only the parent walk links views
        // to it.
        val binding = MActivityLaunchBinding.inflate(inflater)

        assertInside(binding.root, binding.launchActivityConnectionError)
        assertInside(binding.root, binding.launchActivityProgressBar)
        assertTrue(binding.launchActivityProgressBar.id == R.id.launch_activity_progress_bar)
    }
}
