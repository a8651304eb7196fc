/*
 * Evaluates expression trees parsed from JSON by Gson with the n3k deserializers registered.
 * Helpers build reference and binary-operation JSON. context() wraps a map as the name "self"
 * beside "padding" and the standard functions, in a BindingsEvaluationContext with no assets and a
 * "short" date format list. The tests evaluate arithmetic, null-coalescing, date formatting,
 * include-if conditions and a text style template against that context.
 */
package fi.selbenix.maggio.library.n3k

import com.google.gson.GsonBuilder
import fi.selbenix.common.appconfig.n3k.Color
import fi.selbenix.common.appconfig.n3k.ColorVariants
import fi.selbenix.common.appconfig.n3k.ColorVariantsOrReference
import fi.selbenix.common.appconfig.n3k.ConditionalDateFormat
import fi.selbenix.common.appconfig.n3k.DateFormat
import fi.selbenix.common.appconfig.n3k.ExpressionOperator
import fi.selbenix.common.appconfig.n3k.ExpressionOperatorDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtom
import fi.selbenix.common.appconfig.n3k.ExpressionTreeAtomDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNodeDeserializer
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifier
import fi.selbenix.common.appconfig.n3k.ExpressionTreeReferenceSpecifierDeserializer
import fi.selbenix.common.appconfig.n3k.FontStyle
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextStyleTemplate
import fi.selbenix.common.appconfig.n3k.TextStyleValue
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExpressionEvaluationTest {
    /**
     * Every abstract n3k type in a tree needs its deserializer here; without one, parse cannot
     * build that type.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(ExpressionOperator::class.java, ExpressionOperatorDeserializer())
        .registerTypeAdapter(ExpressionTreeAtom::class.java, ExpressionTreeAtomDeserializer())
        .registerTypeAdapter(ExpressionTreeNode::class.java, ExpressionTreeNodeDeserializer())
        .registerTypeAdapter(ExpressionTreeReferenceSpecifier::class.java, ExpressionTreeReferenceSpecifierDeserializer())
        .create()

    /**
     * Every tree is parsed as a node, whether its JSON is an atom or an operation.
     */
    private fun parse(json: String): ExpressionTreeNode = gson.fromJson(json, ExpressionTreeNode::class.java)

    // self.article.title is written ["self",false,{"name":["article",false,{"name":["title",false]}]}].
    private fun refJson(vararg path: String): String =
        path.reversed().fold("") { next, name -> """{"name":["$name",false${if (next.isEmpty()) "" else ",$next"}]}""" }
            .let { """{"atom":{"ref":$it}}""" }

    /**
     * Parses a reference, for example ref("self", "base") for self.base.
     */
    private fun ref(vararg path: String) = parse(refJson(*path))

    /**
     * Builds a two-operand operation; the operands are already JSON node strings.
     */
    private fun op(operator: String, lhs: String, rhs: String) =
        """{"operation":{"operator":"$operator","operands":[$lhs,$rhs]}}"""

    /**
     * Fixed environment: US locale, signed out, SDK 35, and the clock's current time.
     */
    private val environment = object : FunctionEnvironment {
        override fun getLocale(): Locale = Locale.US
        override fun getNowProvider(): () -> Date = { Date() }
        override fun isSignedIn(): Boolean = false
        override fun getSdkVersionCode(): Int = 35
    }

    private fun context(self: Map<String, Any?>): EvaluationContext {
        // Every asset lookup gives null.
        val assets = AssetAccess({ null }, { null }, { null }, { 1 })
        // The "short" list is tried in order: the first entry's condition is the name isDateOnly,
        // and the second's is the name true, which catches the rest.
        val dateFormats = mapOf(
            "short" to listOf(
                ConditionalDateFormat(ref("isDateOnly"), DateFormat("d.M.yyyy", false)),
                ConditionalDateFormat(ref("true"), DateFormat("d.M.yyyy HH:mm", false)),
            ),
        )
        // The namespace offers "self" (the given map), "padding" (16.0) and the standard functions
        // for the US locale.
        return BindingsEvaluationContext(
            assetAccess = assets,
            dateFormatters = DateFormatters(dateFormats, Locale.US),
            fonts = Fonts(emptyList(), assets),
            scaler = ValueScaler(2.0, 1.0),
            splitNamespace = SplitNamespace(makeStandardFunctions(environment), mapOf("self" to self, "padding" to 16.0)),
            typefaceMetrics = TypefaceMetrics(),
        )
    }

    /**
     * clear() zeroes the seconds and milliseconds, so only the given fields are set, in the
     * default time zone.
     */
    private fun date(hour: Int, minute: Int): Date =
        Calendar.getInstance().apply { clear(); set(2026, Calendar.FEBRUARY, 1, hour, minute) }.time

    @Test
    fun anItemsExpressionsEvaluateAgainstItsNamespace() {
        val item = mapOf("width" to 320.0, "article" to mapOf("date" to date(13, 45), "title" to null))
        val context = context(item)

        // self.width - 2 * padding is 320 - 2 * 16 = 288.
        assertEquals(288.0, parse(op("-", refJson("self", "width"), op("*", """{"atom":{"number":2}}""", refJson("padding")))).evaluate(context))
        // The title is null, so ?? gives its right operand.
        assertEquals("Untitled", parse(op("??", refJson("self", "article", "title"), """{"atom":{"string":"Untitled"}}""")).evaluate(context))

        // dateFormat picks the first named format whose condition holds for the date.
        val formatCall = { path: String ->
            parse("""{"atom":{"ref":{"name":["dateFormat",false,{"call":[[${refJson("self", "article", path)},{"atom":{"string":"short"}}],false]}]}}}""")
        }
        // At 13:45 the second format applies, giving date and time.
        assertEquals("1.2.2026 13:45", formatCall("date").evaluate(context))
        // At midnight the first format applies, giving the date alone.
        assertEquals("1.2.2026", formatCall("day").evaluate(context(mapOf("article" to mapOf("day" to date(0, 0))))))
    }

    @Test
    fun includeIfKeepsItemsWithoutAConditionAndDropsThoseWhoseConditionFails() {
        val context = context(mapOf("width" to 320.0))
        // The log is shared by all four evaluations.
        val log = StylingLog()
        // A missing condition always includes the item.
        assertTrue(evaluateIncludeIf(null, log, context))
        // 320 > 300 holds, so the item is kept; the reverse comparison on the next line drops it.
        assertTrue(evaluateIncludeIf(parse(op(">", refJson("self", "width"), """{"atom":{"number":300}}""")), log, context))
        assertFalse(evaluateIncludeIf(parse(op("<", refJson("self", "width"), """{"atom":{"number":300}}""")), log, context))
        // A condition that cannot be evaluated (text compared with a number) leaves the item out.
        assertFalse(evaluateIncludeIf(parse(op("<", """{"atom":{"string":"x"}}""", """{"atom":{"number":3}}""")), log, context))
    }

    @Test
    fun aTextStyleTemplateWithAnUnknownUnderlineGivesItsStyleWithoutUnderline() {
        val black = ColorVariantsOrReference.Value(ColorVariants.single(Color(0.0, 0.0, 0.0, 1.0)))
        val base = TextStyle.Value(TextStyleValue(TextAlignment.LEFT, black, null, "system", null, null, null, parse("""{"atom":{"number":16}}"""), FontStyle.NORMAL, null, 400))
        // The template takes its base style from self.base and sets the string "none" in its
        // underline position, which the test name calls unknown.
        val template = TextStyleTemplate(ref("self", "base"), null, null, null, null, null, null, null, null, null, parse("""{"atom":{"string":"none"}}"""), null)
        // The macro runs with no arguments, and its result is cast to a display style.
        val style = TextStyleMacro(template, emptyList()).run(emptyList(), context(mapOf("base" to base))) as DisplayTextStyle
        assertNull(style.underline)
    }
}
