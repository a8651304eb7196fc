/*
 * Checks template expansion: every exact {{query}} is replaced with the form-encoded text. A space
 * becomes "+", "&" becomes %26, and "ä" becomes its UTF-8 bytes %C3%A4. The case-differing
 * {{QUERY}} is left as it stands.
 */
package fi.selbenix.maggio.library.news

import org.junit.Assert.assertEquals
import org.junit.Test

class SearchFeedURLProviderTest {
    @Test
    fun everyQueryPlaceholderGetsTheFormEncodedText() {
        val provider = SearchFeedURLProvider("https://search.test/feed?q={{query}}&echo={{query}}&x={{QUERY}}")
        assertEquals(
            "https://search.test/feed?q=a+b%26c%C3%A4&echo=a+b%26c%C3%A4&x={{QUERY}}",
            provider.getUrl("a b&cä")
        )
    }
}
