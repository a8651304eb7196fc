/*
 * Checks when the store review prompt appears, first by driving ReviewPromptManager directly with
 * a parsed config, private preferences and a themed activity, then by starting the whole app with
 * a review_prompt in its appconfig. ShadowDialog keeps every dialog shown during the test, so each
 * assertion counts the running total rather than the dialogs of one step.
 */
package fi.selbenix.maggio.library.reviews

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.model.AppDebugInfoProvider
import fi.selbenix.maggio.library.waitFor
import fi.selbenix.maggio.library.standalone.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The appconfig's review_prompt decides when the store review dialog shows (counting the app's start), and then waits its days. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReviewPromptManagerTest {

    @Test
    fun promptShowsOnceTheLaunchWindowIsFullAndNotAgainWithinTheMinimumDays() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme goes on the activity before setup creates it, so the dialog shown over it
        // finds the app's theme.
        controller.get().setTheme(R.style.Theme_Maggio_Reader)
        val activity = controller.setup().get()
        val config = Gson().fromJson(
            """{"app_launches":{"times":2,"period_days":7},"minimum_days_between_prompts":30,"editions_issues_read":5,
               "texts":{"title":"Rate {{appname}}","message":"Like it?","yes":"Yes","no":"Later"}}""",
            ReviewPromptConfig::class.java,
        )
        val preferences = activity.getSharedPreferences("review", Context.MODE_PRIVATE)
        val manager = ReviewPromptManager(config, preferences, AppDebugInfoProvider({ activity }, "agent", null))

        // With times 2, one launch leaves the window short and nothing shows; the second launch
        // fills it, the dialog shows and lastPromptDate is set.
        manager.tracker.onAppLaunch()
        manager.opportunityToDisplayPrompt(activity)
        assertEquals(0, ShadowDialog.getShownDialogs().size)

        manager.tracker.onAppLaunch()
        manager.opportunityToDisplayPrompt(activity)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertNotNull(manager.tracker.lastPromptDate)

        // A third launch fills the window again, but the last prompt is under 30 days old, so the
        // total stays at one.
        manager.tracker.onAppLaunch()
        manager.opportunityToDisplayPrompt(activity)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    @Config(application = LibraryApplication::class)
    fun aPromptAfterOneLaunchShowsOnTheAppsFirstStart(): Unit = RunningApp("""{"analytics_configuration": {},
        "review_prompt": {"app_launches": {"times": 1, "period_days": 7}, "minimum_days_between_prompts": 30, "editions_issues_read": 5,
            "texts": {"title": "Rate us", "message": "Like it?", "yes": "Yes", "no": "Later"}}}""").use { app ->
        app.launch()
        // singleOrNull is null with no dialog or with two, so a result means exactly one prompt
        // came from the one launch.
        assertTrue(waitFor("the review prompt") { ShadowDialog.getShownDialogs().singleOrNull() }.isShowing)
    }
}
