/*
 * Runs a JavaScript parse function through UniversalLinkParser and checks how each kind of
 * returned object maps to a UniversalLinkParserResult. An article match gives its id, a book id
 * gives a Guid, and an audio object with a title gives LiveAudio with its cover as a URL. A null
 * return, an empty book id, an audio object without a title and a script that does not compile all
 * come back as None rather than throwing.
 */
package fi.selbenix.maggio.library.util

import fi.selbenix.common.Guid
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URL

class UniversalLinkParserTest {
    // A parser script in the form the appconfig ships: parse(url) returns an object or null.
    private val script = """
        function parse(url) {
            var m;
            if ((m = /\/article\/(\w+)/.exec(url))) return { result_type: "article", id: m[1] };
            if ((m = /\/book\/([\w-]*)/.exec(url))) return { result_type: "book", book_id: m[1] };
            if (url.indexOf("/radio") >= 0) return { result_type: "audio", url: "https://stream.example/live", is_live: true, title: "Radio", cover_art_url: "https://img.example/c.png" };
            if (url.indexOf("/untitled") >= 0) return { result_type: "audio", url: "https://stream.example/live" };
            return null;
        }
    """.trimIndent()

    @Test
    fun parsesTheScriptsResultsAndTurnsEveryFailureIntoNone() {
        UniversalLinkParser(script).use { parser ->
            assertEquals("a1", (parser.parse("https://news.example/article/a1") as UniversalLinkParserResult.Article).id)
            val guid = "0f8fad5b-d9cb-469f-a165-70867728950e"
            // The id text is turned into a Guid, so equality compares Guids rather than strings.
            assertEquals(UniversalLinkParserResult.Book(Guid.newGuid(guid)!!), parser.parse("https://news.example/book/$guid"))
            // The empty id matches the script but still yields None.
            assertEquals(UniversalLinkParserResult.None, parser.parse("https://news.example/book/"))
            assertEquals(
                UniversalLinkParserResult.LiveAudio("https://stream.example/live", true, false, "Radio", null, "Radio", URL("https://img.example/c.png")),
                parser.parse("https://news.example/radio")
            )
            // A missing required title throws inside and comes back as None, as does no match.
            assertEquals(UniversalLinkParserResult.None, parser.parse("https://news.example/untitled"))
            assertEquals(UniversalLinkParserResult.None, parser.parse("https://news.example/other"))
        }
        // A script that fails to compile still builds a parser, whose parse gives None.
        assertEquals(UniversalLinkParserResult.None, UniversalLinkParser("syntax error (").use { it.parse("https://x.example/") })
    }
}
