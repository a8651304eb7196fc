/*
 * Checks that LocalNewsEditorJavascriptInterface parses the JSON messages posted by the editor
 * page. Only a save_local_feed_id_list message with a feed_id_list array is forwarded to its
 * listener, and that call is posted to the main looper instead of running inside postMessage.
 */
package fi.selbenix.maggio.library.localnews

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalNewsEditorJavascriptInterfaceTest {
    /**
     * Each delivered array is stored as a list, so that assertEquals compares contents instead of
     * array identity.
     */
    private val saved = mutableListOf<List<String>>()
    private val bridge = LocalNewsEditorJavascriptInterface(object : LocalNewsEditorJavascriptInterface.Listener {
        override fun onSaveIdList(idList: Array<String>) {
            saved += idList.toList()
        }
    })

    @Test
    fun saveLocalFeedIdListReachesTheListenerOnTheMainLooper() {
        bridge.postMessage("""{"name":"save_local_feed_id_list","payload":{"feed_id_list":["helsinki","espoo"]}}""")
        // Nothing is delivered until the main looper runs.
        assertEquals(emptyList<List<String>>(), saved)
        // Runs the tasks queued on the main looper, which is where the listener call happens.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf("helsinki", "espoo")), saved)
    }

    @Test
    fun otherMessagesAndBrokenPayloadsAreDropped() {
        // These cover a wrong message name, a payload without feed_id_list, no payload at all, and
        // text that is not JSON. None of them throws out of postMessage, and none reaches the
        // listener.
        bridge.postMessage("""{"name":"close_editor","payload":{"feed_id_list":["x"]}}""")
        bridge.postMessage("""{"name":"save_local_feed_id_list","payload":{}}""")
        bridge.postMessage("""{"name":"save_local_feed_id_list"}""")
        bridge.postMessage("not json")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<List<String>>(), saved)
    }
}
