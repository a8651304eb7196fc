/*
 * Runs n4k JavaScript bundles straight through News4000JavaScriptRunner, with no view, and decodes
 * the returned layout with News4000ViewDecoder. One bundle stacks measured headlines into tappable
 * rows. The other tests check that a missing entry point or a thrown error gives null, and that
 * measuring text under a height limit wraps it narrower. All tests share one runner and one set of
 * parameters: a 320 by 640 view at screen scale 2.
 */
package fi.selbenix.maggio.library.n4k

import fi.selbenix.maggio.library.n3k.AssetAccess
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class News4000LayoutPassTest {
    private val assets = AssetAccess({ null }, { null }, { null }, { 1 })
    private val runner = News4000JavaScriptRunner(News4000AndroidHost(assets, News4000Fonts(assets), News4000Scale(2.0, 1.0), 2))
    private val parameters = News4000JavaScriptRunner.Parameters(
        viewSize = News4000Size(320.0, 640.0),
        safeAreaInsets = News4000Insets.zero,
        screenScale = 2.0,
        textScale = 1.0,
        richieVersion = 1,
        sharedStateKeys = emptyList(),
        today = "2026-02-01",
    )

    // Stacks one measured headline per article, each opening its article when tapped.
    private val bundle = """
        var style = { size: 17, color: { red: 0, green: 0, blue: 0 }, font: { file: "system", style: "normal", weight: 400 } };
        globalThis.N4KLayoutApp = {
          layoutFeed: function (context, args) {
            var y = 0;
            var rows = args.feed.articles.map(function (article) {
              var text = { spans: [{ text: article.title, style: style }] };
              var height = context.measureTextHeight(text, context.viewSize.width, 2).height;
              var row = { kind: "textView", text: text,
                          frame: { origin: { x: 0, y: y }, size: { width: context.viewSize.width, height: height } },
                          tapTargets: [{ kind: "article", publisher_id: article.id, original_index: article.index }] };
              y += height;
              return row;
            });
            return { frame: { origin: { x: 0, y: 0 }, size: { width: context.viewSize.width, height: y } }, subviews: rows };
          }
        };
    """.trimIndent()

    @Test
    fun aBundleLaysOutTheFeedIntoATreeOfTappableViews() = runBlocking {
        val feed = """{"articles":[{"id":"a1","index":0,"title":"First"},{"id":"a2","index":1,"title":"A second headline"}]}"""
        // layout returns the bundle's output or null, and !! makes a null fail the test here.
        // decode turns the output into a tree whose width comes from context.viewSize.width, which
        // is 320.
        val tree = News4000ViewDecoder().decode(runner.layout(bundle, feed, parameters)!!)

        assertEquals(320.0, tree.frame.width, 0.0)
        // Destructuring needs at least two subviews, one for each feed article.
        val (first, second) = tree.subviews
        assertEquals("A second headline", (second.content as News4000Content.Text).text.spans.single().text)
        // The tap target carries the article's id and index from the feed JSON. The remaining
        // fields hold the values the decoder gives when the bundle sets none.
        assertEquals(listOf(News4000TapTarget.Article("a2", 1, null, false, false)), second.tapTargets)
        // Rows follow each other, and the root is as tall as its rows.
        assertEquals(first.frame.bottom, second.frame.y, 0.0)
        assertEquals(second.frame.bottom, tree.frame.height, 0.0)
    }

    @Test
    fun aBundleWithoutAnEntryPointOrWithAScriptErrorGivesNoLayout() = runBlocking {
        // An object with no layoutFeed and a layoutFeed that throws both make layout return null
        // rather than throw.
        assertNull(runner.layout("globalThis.N4KLayoutApp = {};", "{}", parameters))
        assertNull(runner.layout("globalThis.N4KLayoutApp = { layoutFeed: function () { throw new Error('x'); } };", "{}", parameters))
    }

    /**
     * Native graphics mode makes text measurement use real font metrics, which the width and
     * height comparisons depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTextAllowedTwoLinesIsMeasuredNarrowerThanOnOneLine() = runBlocking {
        // The root is as wide as the text on one line, its child as the same text in two lines.
        val measuring = """
            var style = { size: 17, color: { red: 0, green: 0, blue: 0 }, font: { file: "system", style: "normal", weight: 400 } };
            globalThis.N4KLayoutApp = {
              layoutFeed: function (context) {
                var text = { spans: [{ text: "A headline long enough for two lines", style: style }] };
                var line = context.measureTextWidth(text, Infinity);
                var two = context.measureTextWidth(text, line.height * 2);
                return { frame: { origin: { x: 0, y: 0 }, size: line },
                         subviews: [{ kind: "view", frame: { origin: { x: 0, y: 0 }, size: two } }] };
              }
            };
        """.trimIndent()
        val tree = News4000ViewDecoder().decode(runner.layout(measuring, "{}", parameters)!!)

        val twoLines = tree.subviews.single().frame
        // measureTextWidth with Infinity gives the one-line size, and a limit of two line heights
        // makes the text wrap. So the wrapped width must fall below three quarters of one line,
        // and its height must exceed one line but stay within two, with 0.5 of slack.
        assertTrue(twoLines.width < tree.frame.width * 0.75)
        assertTrue(twoLines.height > tree.frame.height && twoLines.height <= tree.frame.height * 2 + 0.5)
    }
}
