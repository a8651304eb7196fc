/*
 * Checks that LocalNewsFeedsMerger runs a JavaScript merge function, supplied by a lambda, over
 * the articles arrays of the given feeds and returns the result as an object under "articles".
 */
package fi.selbenix.maggio.library.localnews

import android.app.Application
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalNewsFeedsMergerTest {
    /**
     * The function concatenates the arrays, so the merged order follows the order of the input
     * feeds.
     */
    private val concatenating = LocalNewsFeedsMerger {
        "function merge(feeds) { return feeds.reduce(function(all, f) { return all.concat(f) }, []) }"
    }

    @Test
    fun theArticlesOfEachFeedGoThroughTheMergeFunctionAndBrokenFeedsAreSkipped() {
        // The middle feed is not JSON and is skipped; feed "a" keeps its nested tags array after
        // passing through the script.
        val merged = concatenating.merge(
            listOf(
                """{"articles": [{"id": "a", "tags": ["x"], "extra": null}]}""",
                "not json",
                """{"articles": [{"id": "b"}]}""",
            )
        )

        val articles = JSONObject(merged!!).getJSONArray("articles")
        assertEquals(2, articles.length())
        assertEquals("a", articles.getJSONObject(0).getString("id"))
        assertEquals("x", articles.getJSONObject(0).getJSONArray("tags").getString(0))
        assertEquals("b", articles.getJSONObject(1).getString("id"))
    }

    @Test
    fun noFeedsOrNoMergeFunctionGivesNoMergedFeed() {
        // An empty feed list gives null, and so does a supplier that returns no merge function.
        assertNull(concatenating.merge(emptyList()))
        assertNull(LocalNewsFeedsMerger { null }.merge(listOf("""{"articles": []}""")))
    }
}
