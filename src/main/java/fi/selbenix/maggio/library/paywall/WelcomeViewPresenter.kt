/*
 * Works out which configured launch screens should still appear and shows them one at a time
 * inside the container, reporting progress through a callback. A run migrates a legacy shown flag,
 * then filters screens by their shown markers. It then walks the list recursively, skipping a
 * screen when its trigger JavaScript says no or its asset is missing. Each screen's close listener
 * records the screen and moves on to the rest of the list. Shown markers live in preferences and
 * in a companion set that all instances share for the life of the process, and logging out clears
 * both for screens marked showWhenLoggedOut.
 */
package fi.selbenix.maggio.library.paywall

import android.content.Context
import android.content.SharedPreferences
import android.view.ViewGroup

import fi.selbenix.common.Log
import fi.selbenix.common.javascript.JavaScriptEngine
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.io.model.ShowOnLaunchConfiguration

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

/**
 * Presents the "launch" screens (welcome views, paywalls) configured in the app config,
 * one after another, in the order given by the config.
 *
 *  You must call [invalidate] before releasing instance from memory.
 */
public class WelcomeViewPresenter(
  private val htmlProvider: AssetPackHtmlProvider,
  private val containerView: ViewGroup,
  private val preferences: SharedPreferences, // where we put new progress data
  private val legacyPreferences: SharedPreferences, // legacy data flags
  private val purchaseManager: PurchaseManager?,
  private val paywallIapContext: PaywallIapContext?,
  private val paywall: NewsPaywall?,
  private val userProfile: UserProfile,
  private val scope: CoroutineScope,
) {

  /**
   * NotPresented ends a run immediately, ContentDisplayed fires at most once per run when a screen
   * first shows content, and Done fires when the list runs out.
   */
  public sealed interface Result {
    public data class NotPresented(val reason: Reason) : Result
    public data object ContentDisplayed : Result
    public data object Done : Result

    public enum class Reason {
      AlreadyPresenting,
      NoConfig,
      NothingToShow,
      NotAvailable,
    }
  }

  /**
   * Will call [resultCallback] when there's either something to display or nothing to display
   */
  public fun opportuneTimeToDisplayWelcomeView(
    resultCallback: (result: Result) -> Unit,
  ) {
    val currentScreenLocal = currentScreen

    // currentScreen is only cleared when the list is exhausted, so a call made while any screen of
    // a run is open is rejected.
    if (currentScreenLocal != null) {
      Log.debug { "Already showing launch views." }
      resultCallback(Result.NotPresented(Result.Reason.AlreadyPresenting))
      return
    }

    val appConfig = userProfile.appConfig
    val allConfig = appConfig?.showOnLaunchConfigurations
    if (allConfig == null) {
      resultCallback.invoke(Result.NotPresented(Result.Reason.NoConfig))
      return
    }

    // migrate legacy data flags
    val isLegacyOneShotComplete =
      legacyPreferences.getBoolean(WELCOME_VIEW_ONE_TIME_DISPLAY_PREF_KEY, false)
    // Every screen with acceptLegacyFlag is marked closed here, so the filter below drops it
    // unless it has alwaysDisplay.
    if (isLegacyOneShotComplete) {
      for (currentScreen in allConfig) {
        @Suppress("SENSELESS_COMPARISON")
        if (currentScreen.acceptLegacyFlag == true && isLegacyOneShotComplete == true) {
          saveClosedScreen(currentScreen)
        }
      }
    }

    // Example: alwaysDisplay screen A is kept; persisted screen B whose preference key exists is
    // dropped; non-persisted screen C that was already shown this session is dropped, but returns
    // after a process restart because the session set is held in memory.
    val config = allConfig
      .filter { currentScreen ->
        val isOneShotComplete = if (currentScreen.shouldPersistShownFlagInPreferences) {
          preferences.contains(prefsKeyForIdentifier(currentScreen.identifier))
        } else {
          shownConfigIdentifiersForCurrentSession.contains(currentScreen.identifier)
        }

        when {
          currentScreen.alwaysDisplay -> true
          isOneShotComplete -> false
          else -> true
        }
      }

    if (config.isEmpty()) {
      resultCallback.invoke(Result.NotPresented(Result.Reason.NothingToShow))
      return
    }

    // Reset per run so the initial content listener can report ContentDisplayed once. The callback
    // is stored because screens close later, asynchronously.
    contentDisplayCallbackSent = false
    this.resultCallback = resultCallback
    presentNextViewIfAvailable(config)
  }

  public fun didLogOut() {
    val appConfig = userProfile.appConfig
    if (appConfig?.showOnLaunchConfigurations == null) {
      return
    }

    val reShowable = appConfig.showOnLaunchConfigurations.filter {
      it.showWhenLoggedOut
    }

    // Removing the trigger state as well means the next trigger evaluation receives the "{}"
    // default as its previous state.
    for (element in reShowable) {
      val editor = preferences.edit()
      editor.remove(prefsKeyForIdentifier(element.identifier))
      editor.remove(prefsKeyForTriggerState(element.identifier))
      editor.apply()
      shownConfigIdentifiersForCurrentSession.remove(element.identifier)
    }
  }

  /**
   * Only the JavaScript engine is released; a later trigger evaluation would lazily create a new
   * one.
   */
  public fun invalidate() {
    jsEngine?.close()
    jsEngine = null
  }

  internal class Screen(
    public val screen: ShowOnLaunchConfiguration,
    public val presenter: PurchaseFlowViewPresenter,
  )

  /**
   *  Notifies the currently presented screen, if any, about restored purchases
   *  and marks that screen as closed.
   */
  public fun notifyOnRestoredPurchases() {
    /**
     * Marking the screen closed here does not present the next screen; that only happens through
     * the close listener.
     */
    currentScreen?.let { pair ->
      pair.presenter.onRestorePurchases()
      saveClosedScreen(pair.screen)
    }
  }

  private var jsEngine: JavaScriptEngine? = null

  /** Receives the presentation results; cleared once all screens are done */
  private var resultCallback: ((result: Result) -> Unit)? = null
  /**
   * Null until the first run. The listener checks for false, so it sends nothing before a run has
   * reset this flag.
   */
  private var contentDisplayCallbackSent: Boolean? = null

  private var currentScreen: Screen? = null

  /**
   * Takes the head of the list and passes the tail on. Example with [A, B, C]: A's trigger returns
   * false, so recurse with [B, C]; B's asset is missing, so recurse with [C]; C is shown, and its
   * close leads to [], which sends Done.
   */
  private fun presentNextViewIfAvailable(
    splashScreenConfig: List<ShowOnLaunchConfiguration>,
  ) {
    val nextScreenConfig = splashScreenConfig.firstOrNull()

    if (nextScreenConfig == null) {
      currentScreen = null
      resultCallback?.invoke(Result.Done)
      resultCallback = null
      return
    }

    val remainingScreens = splashScreenConfig - nextScreenConfig

    // Screens without triggerJs skip evaluation. A trigger that throws also counts as not showing.
    if (nextScreenConfig.triggerJs != null && !shouldShowScreen(nextScreenConfig)) {
      Log.debug { "Trigger JavaScript determined to not show screen: ${nextScreenConfig.identifier}" }
      presentNextViewIfAvailable(remainingScreens)
      return
    }

    val file = AssetPackHtmlFile.File(nextScreenConfig.asset)
    if (htmlProvider.file(file) == null) {
      Log.warn { "Asset not found for screen: $nextScreenConfig" }
      presentNextViewIfAvailable(remainingScreens)
      return
    }

    val presenter = PurchaseFlowViewPresenter(
      htmlProvider = htmlProvider,
      initialHtmlFile = file,
      containerView = containerView,
      paywall = paywall,
      iapContext = paywallIapContext,
      accessInformation = legacyAccessInformation(),
      scope = scope,
    ).apply {
      // The screen is saved before the next one is presented, so its marker exists even if the
      // rest of the list is handled synchronously.
      listener =
        PurchaseFlowInteractor(
          purchaseFlowViewPresenter = this,
          purchaseManager = purchaseManager,
          paywallIapContext = paywallIapContext,
          closeListener = {
            saveClosedScreen(nextScreenConfig)
            presentNextViewIfAvailable(remainingScreens)
          },
          initialContentListener = {
            if (contentDisplayCallbackSent == false) {
              resultCallback?.invoke(Result.ContentDisplayed)
              contentDisplayCallbackSent = true
            }
          },
        )
    }
    presenter.presentView()

    currentScreen = Screen(nextScreenConfig, presenter)
  }

  private fun shouldShowScreen(
    screen: ShowOnLaunchConfiguration,
  ): Boolean {
    val triggerJs = screen.triggerJs ?: return false
    try {
      val jsEngine: JavaScriptEngine = jsEngine ?: JavaScriptEngine()
        .also { jsEngine = it }

      val distfreeToken = userProfile.distfreeToken
      // If there is no distfree token, the value is null and org.json put then omits the "token"
      // key.
      val tokenPayload = distfreeToken?.let { Jwt(it) }?.payloadJson
      val tokenJson = tokenPayload

      val platformJson = JSONObject().apply {
        put("token", tokenJson)
        put("platform", "android")
        put("version", 202608005)
      }

      // escaped to be embedded in a double-quoted JavaScript string literal
      val stateEscaped = platformJson.toString().replace("\\", "\\\\").replace("\"", "\\\"")
      // Falls back to an empty JSON object the first time a screen's trigger runs.
      val prevState = preferences.getString(
        prefsKeyForTriggerState(screen.identifier),
        "{}",
      )?.replace("\\", "\\\\")?.replace("\"", "\\\"")

      // The trigger script must define trigger(platform, previousState) returning an object with
      // shouldShow and state, which is stringified so it comes back as a String.
      val js = "$triggerJs\n" +
        " JSON.stringify(trigger(JSON.parse(\"$stateEscaped\"), JSON.parse(\"$prevState\")))"
      // A non-string result makes the cast throw, which the catch below turns into not showing the
      // screen.
      val triggerResultString = jsEngine.evaluate(js) as String
      val result = JSONObject(triggerResultString)

      val shouldShow = result.getBoolean("shouldShow")
      // The state is stored as JSON text and fed back as previousState on the next evaluation of
      // this screen.
      val state = result["state"].toString()
      val editor = preferences.edit()
      editor.putString(prefsKeyForTriggerState(screen.identifier), state)
      editor.apply()

      return shouldShow
    } catch (e: Exception) {
      Log.error(e)

      RichieErrorReporting.sendErrorReport(
        "Error processing launch screen trigger",
        "Context",
        mapOf(
          "Exception class" to e::class.java.name,
          "Exception message" to e.message,
        ),
      )

      return false
    }
  }

  private fun saveClosedScreen(
    screen: ShowOnLaunchConfiguration,
  ) {
    // The session set is always updated, so non-persisted screens still stay hidden until the
    // process ends.
    shownConfigIdentifiersForCurrentSession.add(screen.identifier)
    if (screen.shouldPersistShownFlagInPreferences) {
      val editor = preferences.edit()
      editor.putBoolean(prefsKeyForIdentifier(screen.identifier), true)
      editor.apply()
    }
  }

  private fun prefsKeyForTriggerState(
    configurationIdentifier: String,
  ): String {
    return "trigger_state_identifier_$configurationIdentifier"
  }

  private fun prefsKeyForIdentifier(
    configurationIdentifier: String,
  ): String {
    return "view_identifier_$configurationIdentifier"
  }

  public companion object {
    private const val SHARED_PREFS_FILE_NAME = "welcome_view_prefs"
    // legacy flag that has been displayed once
    private const val WELCOME_VIEW_ONE_TIME_DISPLAY_PREF_KEY = "welcome_view_shown_once_key"

    /**
     * Lives in the companion object, so it is shared by every presenter instance and outlives any
     * single one.
     */
    private val shownConfigIdentifiersForCurrentSession: MutableSet<String> =
      mutableSetOf<String>()

    /**
     * Opens the private preferences file named above.
     */
    public fun preferences(context: Context): SharedPreferences =
      context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE)
  }
}
