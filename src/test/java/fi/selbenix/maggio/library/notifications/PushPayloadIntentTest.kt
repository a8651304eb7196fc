package fi.selbenix.maggio.library.notifications

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.os.Bundle
import android.os.Parcelable
import fi.selbenix.common.notifications.NotificationAlertDescription
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.IntentSource
import fi.selbenix.maggio.library.ui.bundleFromIntent
import fi.selbenix.maggio.library.ui.editions.EditionOpeningInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A push payload goes through the app's data handler into a notification; tapping it gives the
 * activity the bundle that IntentChecker routes on (universal link, article, edition page).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushPayloadIntentTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)

    private fun tap(data: Map<String, String>): Bundle? {
        val shown = shadowOf(manager).allNotifications.size
        NotificationDataForwarder(context).handleNotification(
            data, R.string.default_notification_channel_id, R.drawable.issue_download_notification_small_icon, Activity::class.java, 0,
        )
        val notification = shadowOf(manager).allNotifications.drop(shown).singleOrNull() ?: return null
        return bundleFromIntent(shadowOf(notification.contentIntent).savedIntent)
    }

    @Test
    fun eachPayloadReachesTheTappedActivityAsTheKeysItsOpenerRoutesOn() {
        val article = tap(mapOf("title" to "Today", "publisher-item-id" to "a-1"))!!
        assertEquals("a-1", article.getString("publisher-item-id"))
        assertEquals(IntentSource.NOTIFICATION, article.getSerializable("intent-source"))
        assertEquals("a-1", (article.getParcelable<Parcelable>("notification_description") as NotificationAlertDescription).publisherItemId)

        // A link wins over the article, so the universal link opener gets it.
        val link = tap(mapOf("body" to "Read", "url" to "https://news.example/a/1", "publisher-item-id" to "a-2"))!!
        assertEquals("https://news.example/a/1", link.getString("universal-link"))
        assertNull(link.getString("publisher-item-id"))

        val page = tap(mapOf("body" to "New issue", "issue-guid" to "g-7", "issue-page" to "5", "task_id" to "t"))!!
        assertEquals(EditionOpeningInfo.Id("g-7", 5), EditionOpeningInfo.fromBundle(page))

        // An edition named by title and product tag, with no GUID.
        val titled = tap(mapOf("body" to "New issue", "issue-title" to "Sunday", "issue-product-tag" to "paper", "issue-page" to "2", "task_id" to "t"))!!
        assertEquals(EditionOpeningInfo.Title("Sunday", "paper", 2), EditionOpeningInfo.fromBundle(titled))

        // Nothing to show: neither a title nor a body.
        assertNull(tap(mapOf("publisher-item-id" to "a-3")))
    }
}
