/*
 * Checks that LocalNewsFeedIdListManager keeps its id list in SharedPreferences and announces each
 * later save on updatedIdsObservable.
 */
package fi.selbenix.maggio.library.localnews

import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalNewsFeedIdListManagerTest {
    /**
     * Both managers in the test share this named preferences file, which is what lets the second
     * one read the first one's save.
     */
    private val preferences = RuntimeEnvironment.getApplication()
        .getSharedPreferences("local-news-test", Context.MODE_PRIVATE)

    @Test
    fun savedEditorIdsArePersistedAndAnnouncedToLaterSubscribersOnly() {
        val manager = LocalNewsFeedIdListManager(preferences)
        // With nothing stored yet, the ids are an empty array.
        assertArrayEquals(emptyArray<String>(), manager.ids)
        // This save happens before the subscription and is not replayed to it, so the subscriber
        // sees only the second save.
        manager.save(arrayOf("before"))

        val seen = mutableListOf<List<String>>()
        manager.updatedIdsObservable.subscribe { seen += it }
        manager.save(arrayOf("helsinki", "espoo"))

        assertEquals(listOf(listOf("helsinki", "espoo")), seen)
        // A manager made later over the same preferences reads the same list.
        assertArrayEquals(arrayOf("helsinki", "espoo"), LocalNewsFeedIdListManager(preferences).ids)
    }
}
