/*
 * Checks how a tap is resolved and then handled on a card with an image inside it. The card is
 * measured and laid out at 400 by 200 px, and the test asks for tap targets at two points: one
 * inside the image and one outside it. The targets found inside the image go to
 * News4000TapHandler. The handler toggles the membership in its in-memory store and passes the
 * article target on to the owner callback.
 */
package fi.selbenix.maggio.library.n4k

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class News4000TapTest {
    private val context = RuntimeEnvironment.getApplication()
    private val save = News4000TapTarget.ToggleMembership("saved", "a1")
    private val open = News4000TapTarget.Article("a1", 0, null, false, false)
    /**
     * The section URL belongs only to the card, so it can come back only for a point that misses
     * the image.
     */
    private val section = News4000TapTarget.Url("https://example.invalid/section")

    @Test
    fun aTapActsOnTheTargetsOfTheInnermostViewUnderIt() {
        val card = News4000ContainerView(context)
        card.setTapTargets(listOf(section))
        val image = News4000ImageView(context)
        image.setTapTargets(listOf(save, open))
        image.layoutParams = News4000LayoutParams.of(News4000Rect(10.0, 10.0, 50.0, 50.0), News4000Scale(2.0, 1.0))
        card.addView(image)
        // Views have zero-sized bounds until they are measured and laid out, so both steps must
        // run before any hit test.
        card.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        card.layout(0, 0, 400, 200)

        // The image spans 20..120 px; outside it the card's own target counts.
        assertEquals(listOf(save, open), news4000TapTargets(card, 30f, 30f))
        // The point (300, 150) lies outside the image's 20..120 px box on both axes, so the lookup
        // falls back to the card.
        assertEquals(listOf(section), news4000TapTargets(card, 300f, 150f))

        val memberships = News4000InMemoryMembershipStore()
        val forwarded = mutableListOf<Any?>()
        val handler = News4000TapHandler(
            memberships, News4000InMemorySharedStateStore(), News4000InMemoryAlternativesStore(),
            News4000SdkIntegrations(), { target: Any? -> forwarded += target },
        )
        val test = News4000Test.Contains("saved", "a1")
        // This is the precondition: the membership test fails before the tap, so the later pass
        // can only come from the handler.
        assertFalse(News4000MembershipStoreKt.passes(memberships, test))
        handler.handleTaps(news4000TapTargets(card, 30f, 30f))
        // The membership is toggled here; the article goes on to the owner.
        assertTrue(News4000MembershipStoreKt.passes(memberships, test))
        // The list holds only open, so the toggle target is consumed by the handler and never
        // reaches the callback.
        assertEquals(listOf<Any?>(open), forwarded)
    }
}
