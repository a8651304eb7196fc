/*
 * Checks that a books appconfig parses its book URL and content compositions, and that
 * AppconfigAlertPresenter shows the config's alert before running the continuation. A "once" alert
 * is not shown a second time. store() loads JSON into a ConfigStore backed by SharedPreferences
 * whose file name includes the JSON's hash code, so different configs don't share a preferences
 * file.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppconfigAlertPresenterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun store(json: String) =
        ConfigStore(BooksConfig.serializer(), activity.getSharedPreferences("books-config-${json.hashCode()}", Context.MODE_PRIVATE))
            .apply { setConfig(json) }

    @Test
    fun theBooksConfigAlertIsShownOnceBeforeTheLibraryContinues() {
        val config = store(
            """{"book_prefix_url": "https://books.example/b/", "app_content_compositions": ["featured", "podcasts"],
               "alert": {"identifier": "maintenance", "title": "Service break", "nag_type": "once",
                         "buttons": [{"title": "OK"}]}}""",
        ).config!!
        assertEquals("https://books.example/b/", config.bookPrefixUrl.toString())
        assertEquals(listOf("featured", "podcasts"), config.appContentCompositions)

        var continued = 0
        // The continuation must not run while the dialog is open. Clicking its first item and
        // idling the main looper runs it exactly once.
        AppconfigAlertPresenter.presentAlert(activity, config) { continued++ }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        assertEquals(0, continued)
        Shadows.shadowOf(dialog as AlertDialog).clickOnItem(0)
        ShadowLooper.idleMainLooper()
        assertEquals(1, continued)

        // A "once" alert is not shown again, and a config without one continues at once.
        ShadowAlertDialog.reset()
        AppconfigAlertPresenter.presentAlert(activity, config) { continued++ }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        AppconfigAlertPresenter.presentAlert(activity, store("{}").config!!) { continued++ }
        assertEquals(3, continued)
    }
}
