/*
 * Launches the app, finds the messaging service that the manifest registers, and hands it a data
 * message. It then follows the posted notification's tap back into the app until the app starts a
 * browser view of the message's link.
 */
package fi.selbenix.maggio.library.notifications

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J13: a push message reaches the app's messaging service, which posts a notification; its tap opens the app, which routes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class)
class PushMessageJobTest {
    private val app = RunningApp("""{"analytics_configuration": {}}""")

    @After
    fun stop() = app.close()

    @Test
    fun aMessageBecomesANotificationWhoseTapTheAppRoutes() {
        app.launch()
        val context = RuntimeEnvironment.getApplication()
        // The service that the manifest registers for FCM's messages.
        val registered = context.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT"), 0)
            .single().serviceInfo.name
        // single() fails unless exactly one service handles the messaging action; Robolectric
        // builds and creates it so its onCreate runs before any message.
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(registered) as Class<out Service>).create().get() as FirebaseMessagingService

        // A data-only message: the title becomes the notification's title and external-browser-url
        // the link to open.
        service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setData(mapOf("title" to "Breaking", "external-browser-url" to "https://news.example/live"))
                .build()
        )
        val manager = context.getSystemService(NotificationManager::class.java)
        // Waits until exactly one notification is shown.
        val notification = waitFor("the notification") { shadowOf(manager).allNotifications.singleOrNull() }
        assertEquals("Breaking", shadowOf(notification).contentTitle)

        // The tap starts the app's activity with the notification's intent; the app opens the link.
        val tap = shadowOf(notification.contentIntent).savedIntent
        // The tap's intent, taken from the notification's PendingIntent, must target the app's
        // activity.
        assertEquals(LibraryActivity::class.java.name, tap.component!!.className)
        val tapped = app.launch(tap).get()
        // The activity that the tapped activity starts next; the app routes the link to it with
        // ACTION_VIEW.
        val opened = waitFor("the link") { shadowOf(tapped).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://news.example/live", opened.dataString)
    }
}
