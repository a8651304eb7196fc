/*
 * Decodes a JSON view tree with News4000ViewDecoder and tells failures at the root apart from
 * failures in subviews. A subview that is malformed or of an unknown kind is dropped, and each
 * drop is reported through the warning callback. Its valid siblings stay in place. A root that is
 * broken, or a top-level value that is not a view object, makes decode throw
 * News4000DecodingException.
 */
package fi.selbenix.maggio.library.n4k

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class News4000ViewDecoderTest {
    private val warnings = mutableListOf<String>()
    /**
     * Every warning the decoder raises is appended here, so the test can count the problems it
     * tolerated.
     */
    private val decoder = News4000ViewDecoder { warnings += it }

    /**
     * Builds a JSON "frame" member that is 320 wide, with the given y origin and height, for
     * splicing into the view literals.
     */
    private fun frame(y: Int, height: Int) =
        """"frame":{"origin":{"x":0,"y":$y},"size":{"width":320,"height":$height}}"""

    @Test
    fun aLaidOutTreeDecodesAndOnlyItsMalformedSubviewsAreDropped() {
        val json = """
            {${frame(0, 200)}, "backgroundColor":{"red":1,"green":1,"blue":1},
             "subviews":[
               {"kind":"textView", ${frame(0, 40)},
                "text":{"spans":[{"text":"Headline","style":{"size":17,"color":{"dark":{"red":1,"green":1,"blue":1},"light":{"red":0,"green":0,"blue":0}},
                  "font":{"file":"Serif","style":"bold","weight":700},"lineLimit":2}}]},
                "tapTargets":[{"kind":"article","publisher_id":"a1","original_index":3},{"kind":"bogus"}]},
               {"kind":"imageView", ${frame(40, 160)}, "source":{"kind":"remote","url":"https://example.invalid/i.jpg"}, "mode":"fit"},
               {"kind":"textView", "text":{"spans":[]}},
               {"kind":"hologram", ${frame(0, 1)}}
             ]}
        """.trimIndent()

        val root = decoder.decode(json)

        assertEquals(News4000Rect(0.0, 0.0, 320.0, 200.0), root.frame)
        assertEquals(News4000Content.Container, root.content)
        assertEquals(News4000Color.Single(News4000Rgba(1.0, 1.0, 1.0, 1.0)), root.backgroundColor)
        // The subview without a frame and the unknown kind are dropped; their siblings stay.
        assertEquals(2, root.subviews.size)
        val text = root.subviews[0]
        val span = (text.content as News4000Content.Text).text.spans.single()
        assertEquals("Headline", span.text)
        assertEquals(2, span.style.lineLimit)
        // The text JSON sets no vertical alignment, so CENTER here is the value the decoder fills
        // in by default.
        assertEquals(News4000Alignment.CENTER, (text.content as News4000Content.Text).verticalAlignment)
        // The tap target of kind "bogus" is dropped, and the article keeps its original_index of
        // 3. The two flags and the null are what the decoder gives when the JSON has nothing for
        // them.
        assertEquals(listOf(News4000TapTarget.Article("a1", 3, null, false, false)), text.tapTargets)
        val image = root.subviews[1].content as News4000Content.Image
        // The remote source JSON carries only a url, so the second field decodes to null.
        assertEquals(News4000ImageSource.Remote("https://example.invalid/i.jpg", null), image.source)
        assertEquals(News4000ImageMode.FIT, image.mode)
        // Three warnings: one for the bogus tap target, one for the text view without a frame, and
        // one for the "hologram" kind.
        assertEquals(3, warnings.size)
    }

    @Test
    fun aBrokenRootFailsTheWholeDecode() {
        // The root here has no frame. Unlike a subview, it is not dropped with a warning; the
        // whole decode fails.
        assertThrows(News4000DecodingException::class.java) { decoder.decode("""{"kind":"view"}""") }
        assertThrows(News4000DecodingException::class.java) {
            // The cornerRadius kind "em" is rejected. On the root, that rejection fails the whole
            // decode as well.
            decoder.decode("""{${frame(0, 10)}, "cornerRadius":{"kind":"em","val":2}}""")
        }
        // A top-level JSON array is not a view object, so it also throws.
        assertThrows(News4000DecodingException::class.java) { decoder.decode("""[1,2]""") }
    }
}
