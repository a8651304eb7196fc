/*
 * Parses issue XML built from string templates with IssueXMLParser and checks the IssueViewModel
 * built from it. The checks cover spreads built from the spread elements, the pages and thumbnails
 * they reach, the zoom factor, and the articles listed for the table of contents. A page without
 * an orientation element must make parsing throw XMLParsingException.
 */
package fi.selbenix.editions.reader.model

import fi.selbenix.editions.reader.model.view.IssueViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J7: an issue's metadata becomes the reader's spreads: a lone cover, then page pairs, and its table of contents. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IssueXMLParserTest {
    /**
     * Each page gets one orientation with value 1, read back below as portraitPageOrientation, and
     * one thumbnail; the index is appended to the guid and file paths so each page's values
     * differ.
     */
    private fun page(index: Int) =
        """<page indexInIssue="$index" guid="00000000-0000-0000-0000-00000000000$index">
             <orientation orientation="1" width="800" height="1100" filePath="p$index.jpg">
               <thumbnail width="80" height="110" filePath="t$index.jpg"/></orientation></page>"""

    private fun parse(body: String) =
        IssueXMLParser().parse("""<issue id="i1" title="Monday" maximumZoomFactor="3">$body</issue>""".byteInputStream())

    @Test
    fun spreadsPairPagesAndArticlesPointAtTheirFirstPage() {
        val issue = parse(
            page(0) + page(1) + page(2) +
                """<spread rightPageIndex="0"/><spread leftPageIndex="1" rightPageIndex="2"/>
                   <article title="News" pageIndexes="1 2"/>""",
        )
        val model = IssueViewModel(issue)

        // A spread with only rightPageIndex is the cover, and the second pairs pages 1 and 2, so
        // there are two spreads.
        assertEquals(2, model.spreadCount())
        val cover = model.getSpread(0)
        assertNull(cover.leftPage)
        // With no left page, the cover's first page is its right page itself.
        assertSame(cover.rightPage, cover.firstPage)
        assertEquals(0, cover.firstPage.indexInIssue)
        val second = model.getSpread(1)
        assertEquals(2, second.pageCount)
        assertEquals(listOf(1, 2), second.pages.map { it.indexInIssue })
        assertEquals("t2.jpg", second.rightPage.page.portraitPageOrientation.thumbnails[0].fileReference.filePath)
        assertEquals(3f, issue.maximumZoomFactor)
        // pageIndexes is a space-separated list, so the article starts on page 1, and page 1
        // refers back to that same article object.
        val article = model.articlesForToc.single()
        assertEquals(1, article.firstPage.indexInIssue)
        assertSame(article, second.leftPage.page.article)
    }

    @Test(expected = XMLParsingException::class)
    fun aPageWithoutAnOrientationIsRejected() {
        parse("""<page indexInIssue="0" guid="g"/><spread rightPageIndex="0"/>""")
    }
}
