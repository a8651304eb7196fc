/*
 * Checks what ContentDataLoader and PageTextModelLoaderKt build from a page's JSON after the gzip
 * helper compresses it in memory. For links and crosswords, it checks which link entries survive
 * and that crosswords are read. For page text, it checks how the model maps characters to rects,
 * ranges to selection rects and text, and points to words and offsets. Points reach the text model
 * packed into a Long by packed.
 */
package fi.selbenix.editions.reader.loading

import androidx.compose.ui.geometry.Rect
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Links, crosswords and page text as the reader loads them from a page's gzipped JSON. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PageContentLoadingTest {
    /**
     * Compresses the JSON's bytes and wraps the result as a stream; use closes the
     * GZIPOutputStream before toByteArray, so the gzip trailer is in the bytes.
     */
    private fun gzip(json: String) = ByteArrayInputStream(
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(json.toByteArray()) } }.toByteArray()
    )

    @Test
    fun linksKeepValidEntriesAndCrosswordsAreRead() {
        // Only the first of the three links should survive: the second has a zero width and the
        // third's u is not a URL.
        val data = ContentDataLoader().loadContentData(
            gzip(
                """{"links":[{"r":[10,20,30,40],"u":"https://example.org/a"},{"r":[1,2,0,4],"u":"https://x"},
                   {"r":[1,2,3,4],"u":"not a url"}],
                   "feat":{"crosswords":[{"id":"c1","bounds":[0,0,1,1],"boxes":[]}]}}"""
            )
        )!!
        val link = data.links!!.single()
        // r is read as x, y, width, height: 10,20 with width 30 and height 40 gives the RectF
        // 10,20 to 40,60.
        assertEquals(android.graphics.RectF(10f, 20f, 40f, 60f), link.area)
        assertEquals("https://example.org/a", link.url.toString())
        assertEquals("c1", data.crosswords!!.crosswords.single().id)
        // Without links or crosswords a page has no content data.
        assertNull(ContentDataLoader().loadContentData(gzip("""{"feat":{}}""")))
    }

    @Test
    fun aLinkThatIsNotAnObjectIsSkipped() {
        // The number 7 is not an object, so it is skipped and only the object after it becomes a
        // link.
        val data = ContentDataLoader().loadContentData(gzip("""{"links":[7,{"r":[10,20,30,40],"u":"https://example.org/a"}]}"""))!!
        assertEquals("https://example.org/a", data.links!!.single().url.toString())
    }

    @Test
    fun pageTextSelectsByLineAndFindsTheClosestCharacter() {
        // "ab\ncd": "ab" on a line at y 0..10, "cd" on the next line at y 20..30, each 20 wide.
        val model = PageTextModelLoaderKt.loadPageTextModel(
            gzip(
                """{"text":"ab\ncd","paragraphs":[{"r":[0,0,20,30],"words":[
                   {"wi":[0,2],"p":[[0,0,20,0,20,10,0,10]]},
                   {"wi":[3,2],"p":[[0,20,20,20,20,30,0,30]]},
                   {"wi":[4,9],"p":[[0,0,1,0,1,1,0,1]]}]}]}"""
            )
        )!!
        // wi is a start offset and a length; here the first word's 20-wide box splits evenly over
        // offsets 0 and 1, so character 1 gets x 10..20.
        assertEquals(Rect(10f, 0f, 20f, 10f), model.characterRects[1])
        // The range 0..4 gives one rect per line, each spanning that line's characters; the
        // newline at offset 2 adds no rect.
        assertEquals(listOf(Rect(0f, 0f, 20f, 10f), Rect(0f, 20f, 20f, 30f)), model.selectionRects(0..4))
        assertEquals("b\nc", model.text(1..3))
        // The point (5, 25) lies in the second line's box, so the word there, offsets 3..4, is
        // returned.
        assertEquals(3..4, model.wordRangeContaining(packed(5f, 25f)))
        // A point outside every character goes to the nearest word character.
        assertEquals(4, model.closestOffset(packed(100f, 28f)))
        // Offset 2 is the newline, which lies in no word.
        assertNull(model.wordRangeAt(2))
    }

    /**
     * Puts x's float bits in the high 32 bits and y's in the low 32; the mask keeps y's sign bit
     * from spreading into the high half.
     */
    private fun packed(x: Float, y: Float): Long =
        (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
}
