/*
 * Builds n3k layout specifications from small JSON snippets, deserializes them with Gson, and
 * checks the placements that a DriverFactory-made driver gives for short article feeds, plus one
 * reload through FeedStylingController. The private helpers build the JSON from the bottom up:
 * num, ref and op make expression nodes, rect and styling make an article's children, and spec
 * wraps one article layout into a full specification with a single two-column screen layout.
 * layOut makes a fresh factory and driver on each call, so no layout state carries from one test
 * to the next.
 */
package fi.selbenix.maggio.library.n3k

import com.google.gson.GsonBuilder
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.EventWriter
import fi.selbenix.common.appconfig.n3k.ChildLayout
import fi.selbenix.common.appconfig.n3k.ChildLayoutDeserializer
import fi.selbenix.common.appconfig.n3k.ElementPadding
import fi.selbenix.common.appconfig.n3k.ElementPaddingDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionOperator
import fi.selbenix.common.appconfig.n3k.ExpressionOperatorDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtom
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtomDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNodeDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifierDeserializer
import fi.selbenix.common.appconfig.n3k.LayoutNode
import fi.selbenix.common.appconfig.n3k.LayoutNodeDeserializer
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.LayoutSpecificationDeserializer
import fi.selbenix.common.appconfig.n3k.StackAlignment
import fi.selbenix.common.appconfig.n3k.StackAlignmentDeserializer
import fi.selbenix.common.interfaces.Clock
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.sharedstate.SharedStateStorage
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle
import fi.selbenix.maggio.library.util.StringProvider
import fi.selbenix.rxjava.subjects.BehaviorSubject
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SectionFrontLayoutTest {
    /**
     * Each layout type is registered with its own deserializer, so fromJson builds these types
     * through those deserializers rather than by reflecting on fields.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(ChildLayout::class.java, ChildLayoutDeserializer())
        .registerTypeAdapter(ElementPadding::class.java, ElementPaddingDeserializer())
        .registerTypeAdapter(ExpressionOperator::class.java, ExpressionOperatorDeserializer())
        .registerTypeAdapter(ExpressionTreeAtom::class.java, ExpressionTreeAtomDeserializer())
        .registerTypeAdapter(ExpressionTreeNode::class.java, ExpressionTreeNodeDeserializer())
        .registerTypeAdapter(ExpressionTreeReferenceSpecifier::class.java, ExpressionTreeReferenceSpecifierDeserializer())
        .registerTypeAdapter(LayoutNode::class.java, LayoutNodeDeserializer())
        .registerTypeAdapter(LayoutSpecification::class.java, LayoutSpecificationDeserializer())
        .registerTypeAdapter(StackAlignment::class.java, StackAlignmentDeserializer())
        .create()

    private fun num(v: Number) = """{"atom":{"number":$v}}"""
    /**
     * Nests each path name inside the one before it. ref("top", "maxY") folds over the reversed
     * path: it first gives {"name":["maxY",false]}, then
     * {"name":["top",false,{"name":["maxY",false]}]}, and that result is wrapped as a ref atom. A
     * single name gets no nested part.
     */
    private fun ref(vararg path: String): String =
        path.reversed().fold("") { next, name -> """{"name":["$name",false${if (next.isEmpty()) "" else ",$next"}]}""" }
            .let { """{"atom":{"ref":$it}}""" }
    private fun op(operator: String, lhs: String, rhs: String) = """{"operation":{"operator":"$operator","operands":[$lhs,$rhs]}}"""
    /**
     * extra is spliced in raw after the height, so it must begin with a comma. The same holds for
     * styling's extra.
     */
    private fun rect(height: String, extra: String = "") = """{"rectangle":{"height":$height$extra}}"""
    private fun styling(content: List<String>, extra: String = "") =
        """{"bindings":[],"squeezeOrder":[],"columnSpan":${num(1)},"content":{"content":[${content.joinToString(",")}]}$extra}"""

    /**
     * The article layout and the one screen layout are both conditioned on ref("true"). With the
     * 400-wide view, columns 190 wide with a separator of 20 and no sides fit exactly two: 190 +
     * 20 + 190 = 400. The default modifiers leave uniform heights off.
     */
    private fun spec(article: String, modifiers: String = """"forceUniformHeight":[],"forceUniformHeightInCarousel":false""") =
        gson.fromJson(
            """{"enable":true,"articleLayouts":[{"conditional":${ref("true")},"content":$article}],
            "fragmentLayouts":[],"titleLayouts":[],"bannerLayouts":[],"colors":[],"fonts":[],"textStyles":{},
            "conditionalDateFormats":{},"bindings":[],"templates":[],"layoutModifiers":{$modifiers},
            "screenLayouts":[{"conditional":${ref("true")},"content":{"columns":{"width":${num(190)},"separator":${num(20)},"sides":${num(0)}}}}]}""",
            LayoutSpecification::class.java,
        )

    /**
     * Every collaborator is a stub: dates format to the empty string, the clock reads the current
     * time, events are dropped and no article is saved.
     */
    private fun factory() = DriverFactory(
        NewsArticleDateFormatting { "" },
        Clock { Date() },
        object : EventWriter { override fun write(event: Event) {} },
        TypefaceMetrics(),
        SavedArticles(CurrentValueObservable(BehaviorSubject.createDefault(emptySet<String>()))) {},
        SharedStateStorage(),
        StringProvider(RuntimeEnvironment.getApplication(), Locale.US),
        35,
    )
    private val assets = AssetAccess({ null }, { null }, { null }, { 1 })
    private val view = ViewInfo(ColorMode.LIGHT, 1.0, LayoutRect(0.0, 0.0, 400.0, 800.0))

    /**
     * makeDriver's result is asserted non-null with !!, so a specification it rejects fails the
     * test with a NullPointerException instead of giving an empty placement.
     */
    private fun layOut(spec: LayoutSpecification, items: List<NewsItem>): PlacementOutput {
        val driver = factory().makeDriver(
            assets, spec, StylingLog(), EmptyNamespace.INSTANCE, FeedSectionInfo(null), 1.0, UserIsSignedInProvider { false }, view,
        )!!
        return driver.process(items, spec)
    }

    /**
     * Ids follow the index, so article 2 is "a2" from publisher "p2". style sets the list layout
     * style that the carousel test uses, and raw holds the values that a ref such as
     * self.article.h reads.
     */
    private fun article(index: Int, style: String? = null, raw: Map<String, Any> = emptyMap()) =
        NewsSectionFeedArticle(id = "a$index", feedPublisherId = "p$index", feedOriginalIndex = index, listLayoutStyle = style, rawValues = raw)

    @Test
    fun aFeedIsLaidOutInRowsOfColumnsWithChildrenPlacedByTheirExpressions() {
        // The heights add up to the 75-high frames. The top rectangle is 40 high, the badge sits
        // at top.maxY + 5 = 45 and is 10 high, and the last 20-high child starts at 55 and ends at
        // 75.
        val layout = styling(
            listOf(
                rect(num(40), ""","id":"top""""),
                rect(num(10), ""","width":${num(10)},"y":${op("+", ref("top", "maxY"), num(5))}"""),
                rect(num(20)),
            ),
        )
        val output = layOut(spec(layout), (0..2).map { article(it) })

        // Two 190-wide columns 20 apart: the third article starts a row under the first two.
        val frames = output.rows.map { row -> row.map { it.positionedItem.frame } }
        assertEquals(listOf(listOf(LayoutRect(0.0, 0.0, 190.0, 75.0), LayoutRect(210.0, 0.0, 190.0, 75.0)), listOf(LayoutRect(0.0, 75.0, 190.0, 75.0))), frames)
        // The badge goes 5 under the rectangle it names; the next child follows the badge.
        assertEquals(listOf(0.0, 45.0, 55.0), output.rows[0][0].positionedItem.children.map { it.frame.y })
        assertEquals(listOf("a0", "a1", "a2"), output.rows.flatten().map { it.article!!.articleItem.articleInfo.article.id })
    }

    @Test
    fun carouselCardsShareOneRowAndTakeTheTallestCardsHeight() {
        // Each card's height is read from its own article's raw "h" value.
        val layout = styling(listOf(rect(ref("self", "article", "h"))))
        val items = listOf(article(0), article(1, "carousel_card", mapOf("h" to 30.0)), article(2, "carousel_card", mapOf("h" to 50.0)), article(3, "carousel_card", mapOf("h" to 40.0)))
        // Only articles 1 to 3 are carousel cards, so article 0 fills row 0 and the cards make up
        // row 1.
        val output = layOut(spec(layout, """"forceUniformHeight":[],"forceUniformHeightInCarousel":true"""), items)

        // The three cards run past the two columns in one row, each as high as the tallest.
        val carousel = output.rows[1].map { it.positionedItem.frame }
        // Each card starts 210 after the one before, which is the column width 190 plus the
        // separator 20, so the third card at 420 lies past the 400-wide view.
        assertEquals(listOf(0.0, 210.0, 420.0), carousel.map { it.x })
        assertEquals(listOf(50.0, 50.0, 50.0), carousel.map { it.height })
    }

    @Test
    fun aFixedHeightSqueezesTheNamedChildrenAndSharesWhatIsLeftAmongSpacers() {
        // The two 60-high children need 120, but the item is fixed at 100. squeezeOrder names b
        // first, so b alone gives up the 20 and becomes 40 while a keeps 60.
        val squeezed = styling(
            listOf(rect(num(60), ""","id":"a""""), rect(num(60), ""","id":"b"""")),
            ""","height":${num(100)},"squeezeOrder":["b","a"]""",
        )
        val children = layOut(spec(squeezed), listOf(article(0))).rows[0][0].positionedItem.children
        assertEquals(listOf(60.0, 40.0), children.map { it.frame.height })

        // The two 20-high rectangles leave 60 of the fixed 100, which the spacer takes, so the
        // last rectangle starts at 20 + 60 = 80.
        val spaced = styling(listOf(rect(num(20)), """{"spacer":{}}""", rect(num(20))), ""","height":${num(100)}""")
        val item = layOut(spec(spaced), listOf(article(0))).rows[0][0].positionedItem
        assertEquals(100.0, item.frame.height, 0.0)
        assertEquals(listOf(0.0, 20.0, 80.0), item.children.map { it.frame.y })
    }

    @Test
    fun aFeedWhoseLayoutsFitNoScreenIsLaidOutWhenItLoadsAgainWithLayoutsThatDo() {
        // The same controller is loaded twice: first with the screen layouts emptied through copy,
        // then with the full specification.
        val controller = FeedStylingController(factory())
        val layouts = spec(styling(listOf(rect(num(40)))))
        for (spec in listOf(layouts.copy(screenLayouts = emptyList()), layouts)) {
            controller.load(listOf(article(0)), "feed", FeedSectionInfo(null), spec, assets, 1.0, view, false, null, UserIsSignedInProvider { false }, EmptyNamespace.INSTANCE)
        }
        // timeout turns a missing emission into an error after 10 seconds, so blockingFirst fails
        // the test instead of hanging. The laid-out rectangle has no images, so the expected list
        // is empty.
        assertEquals(emptyList<DisplayItem.Image>(), controller.imagesObservable.timeout(10, TimeUnit.SECONDS).blockingFirst())
    }

    @Test
    fun anHStackLinesItsChildrenUpSideBySideCentredOnItsHeight() {
        // The children are 40 and 60 wide with a spacing of 8, which gives a 108-wide stack as
        // high as its tallest child, 40. The 20-high child is centred at (40 - 20) / 2 = 10, and
        // the second child starts at 40 + 8 = 48.
        val stack = """{"hstack":{"bindings":[],"spacing":${num(8)},"content":{"content":[${rect(num(20), ""","width":${num(40)}""")},${rect(num(40), ""","width":${num(60)}""")}]}}}"""
        val hstack = layOut(spec(styling(listOf(stack))), listOf(article(0))).rows[0][0].positionedItem.children.single()
        assertEquals(LayoutRect(0.0, 0.0, 108.0, 40.0), hstack.frame)
        assertEquals(listOf(LayoutRect(0.0, 10.0, 40.0, 20.0), LayoutRect(48.0, 0.0, 60.0, 40.0)), hstack.children.map { it.frame })
    }
}
