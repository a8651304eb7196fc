/*
 * Hosts the library screen. On create it checks a series of early exits in turn: an activity that
 * is finishing or running in the ProcessPhoenix restart process, an app-viewer link, no app
 * selected yet, a debug token, and a missing SD card. Only if none applies does it build the
 * launch overlay, locale, insets, back handling and controller. The controller is published
 * through a single-value subject once the standalone state first reports Ok. Lifecycle callbacks
 * reach the controller by subscribing to that subject. Activity-long subscriptions live until
 * destroy, while resume-time ones are cleared on every pause.
 */
package fi.selbenix.maggio.library.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.LocaleListCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted

import com.jakewharton.processphoenix.ProcessPhoenix

import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.ui.getSystemBarInsets
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.AppSelector
import fi.selbenix.maggio.library.AppUtils
import fi.selbenix.maggio.library.AppState.Ok
import fi.selbenix.maggio.library.AppState.RecoverableError
import fi.selbenix.maggio.library.AppState.SdCardMissing
import fi.selbenix.maggio.library.AppState.Uninitialized
import fi.selbenix.maggio.library.AppState.Waiting
import fi.selbenix.maggio.library.DebugMode
import fi.selbenix.maggio.library.Dependencies
import fi.selbenix.maggio.library.LaunchCompletedSteps
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.StandaloneViewModel
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.login.authentication.ExternalUrlLoginHandler
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.UIUtils
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.SingleSubject

import kotlinx.coroutines.Job

class LibraryActivity : OrientationControlActivity() {
    /**
     * Holds the launch overlay subscriptions and is handed to the controller. It is disposed in
     * onDestroy, so nothing can be added to it afterwards.
     */
    internal val disposables = CompositeDisposable()
    /**
     * Cleared, not disposed, in onPause, so it can be reused on the next resume. Subscriptions
     * added in onResume and onConfigurationChanged therefore last only until the next pause.
     */
    private val viewLifecycleDisposables = CompositeDisposable()

    internal val provider = Provider
    private val userProfile = provider.static.userProfile
    internal val notificationsManager = provider.static.notificationsManager
    internal val standaloneState = provider.static.standaloneState

    /**
     * Carries at most one controller or one error. A subscriber added before onSuccess waits for
     * it, and one added afterwards gets the controller at once.
     */
    internal val controller = SingleSubject.create<LibraryActivityController>()
    private val appLaunchLogForwarder = provider.static.appLaunchLogForwarder

    /**
     * Passed to the selector's result handler so it can compare against the app that was active
     * before; it is null when no app had been selected.
     */
    private var previousAppIdBeforeSelector: String? = null
    /**
     * Registered as a property initializer, so the registration happens before the activity
     * starts, as the result API requires. It is null when there is no app selector.
     */
    private val appSelectorLauncher = if (Dependencies.hasAppselector) registerForActivityResult(StartActivityForResult()) {
        AppSelector.INSTANCE.onActivityResult(this, it, previousAppIdBeforeSelector)
    } else null

    /**
     * Returns true only when the intent names a different app than the selected one and validation
     * was launched; callers stop their own handling in that case.
     */
    private fun checkAppViewerIntent(intent: Intent): Boolean {
        if (!Dependencies.hasAppselector) {
            return false
        }

        val uri = intent.data ?: return false
        val appId = AppSelector.INSTANCE.parseAppViewerUrl(uri) ?: return false

        val selectedAppId = AppSelector.INSTANCE.getSelectedAppId(this)
        // A link to the app that is already selected is treated as an ordinary start.
        if (appId == selectedAppId) {
            return false
        }

        previousAppIdBeforeSelector = selectedAppId
        appSelectorLauncher?.launch(AppSelector.INSTANCE.createValidationIntent(this, appId))
        return true
    }

    private var launchView: View? = null

    private var externalLoginHandler: ExternalUrlLoginHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val splashLogo = installSplashScreenIfNeeded()
        super.onCreate(null) // we never restore any state in LibraryActivity, discard as early as possible.
        hideActionBar()

        // A finishing activity or a restart process builds no UI at all.
        if (isFinishing || ProcessPhoenix.isPhoenixProcess(this)) {
            return
        }

        if (checkAppViewerIntent(intent)) {
            return
        }

        // With no app chosen yet, the selector runs first, and the UI is built only after an app
        // is selected.
        if (Dependencies.hasAppselector && AppSelector.INSTANCE.getSelectedAppId(this) == null) {
            previousAppIdBeforeSelector = null
            appSelectorLauncher?.launch(AppSelector.INSTANCE.createIntent(this))
            return
        }

        // The layout must exist before configureLaunchView and configureInsets look up their
        // views.
        setContentView(R.layout.m_activity_library)

        // A debug-mode link keeps its token, which the next start checks: the app restarts, and
        // nothing else starts now.
        if (DebugMode.didReceiveJwt(AndroidVersionUtils.legacyPreferences(this), intent)) {
            AlertDialog.Builder(this)
                .setMessage(R.string.ui_jwt_received_alert_message)
                .setPositiveButton(R.string.ui_jwt_received_alert_button) { _, _ -> AppUtils.restartApp(this) }
                .setOnCancelListener { AppUtils.restartApp(this) }
                .show()
            return
        }

        if (checkStorageLocation()) {
            // if we had to redirect the user to the dialog box to select the storage ,
            // then we shouldn't start with UI initialization
            return
        }

        // Order matters. The overlay must exist before the controller can dismiss it, and
        // externalLoginHandler, created in configureImmediateRequirements, must exist before
        // configureController checks the login intent.
        configureLaunchView(splashLogo)
        setAppLocale()
        configureImmediateRequirements()
        configureInsets()
        configureBackButtonHandling()
        configureController()
    }

    private fun setAppLocale() {
        var privateFibookAppLocale: String? = null
        val hasAppSelector = Dependencies.hasAppselector
        if (hasAppSelector) {
            privateFibookAppLocale = AppSelector.INSTANCE.getLocaleForSelectedApp(this)
        }

        // The selected app's locale wins. Otherwise the fixed tag is passed through
        // ifNotNullOrBlank, and a null result means no locale is applied.
        val appLocale = privateFibookAppLocale ?: "fi-FI".ifNotNullOrBlank()
        if (appLocale == null) {
            Log.warn { "App locale has not been set in the package config!" }
            return
        }

        val previousLocale = AppCompatDelegate.getApplicationLocales()
        val previousLocaleTag = previousLocale[0]?.toLanguageTag()
        // The locale is applied only when the current list is not exactly this one tag. For
        // example, a current list of just "fi-FI" with appLocale "fi-FI" skips the call, while an
        // empty list or two locales triggers it.
        if (previousLocale.size() != 1 || previousLocaleTag != appLocale) {
            Log.debug { "Setting app locale to $appLocale." }
            val newLocale = LocaleListCompat.forLanguageTags(appLocale)
            AppCompatDelegate.setApplicationLocales(newLocale)
        } else {
            Log.debug { "App locale has been set to ${previousLocale[0]}." }
        }
    }

    private fun configureImmediateRequirements() {
        notificationsManager.registerForNotificationPermissionAlert(this)
        // If onCreate returned early this stays null, so the later ?. calls in configureController
        // and onNewIntent do nothing.
        externalLoginHandler = ExternalUrlLoginHandler(userProfile, lifecycleScope)
    }

    private fun configureInsets() {
        val libraryContentView = findViewById<View>(R.id.m_library_content_view)!!

        // Each inset change is pushed both to the shared view model and to the provider's window
        // insets.
        getSystemBarInsets(libraryContentView) { windowInsets, insets ->
            globalViewModel.setInsets(insets)
            provider.windowInsets.update(this, windowInsets)
        }
    }

    private fun configureController(): Job {
        return launchWithOuterScope(lifecycleScope) {
            // Suspends until the standalone state first emits Ok; everything below depends on app
            // data being ready.
            standaloneState.state.filter { it is Ok }.take(1).singleOrError().valueOrThrow()

            val fibookAppProvider = provider.asyncWrapper.single.valueOrNull()?.value
            // Without a provider the subject fails with an error, so pending subscribers get that
            // error instead of a controller.
            if (fibookAppProvider == null) {
                val exceptionMsg = "AsyncProvider is null"
                controller.onError(IllegalStateException(exceptionMsg))
                RichieErrorReporting.sendErrorReport("$exceptionMsg, cannot present UI")
                return@launchWithOuterScope
            }

            // Any login carried by the launch intent is handled before the controller exists, and
            // its result is awaited.
            externalLoginHandler?.checkLoginIntent(intent)?.valueOrNull()

            // withStarted runs the block only once the lifecycle is at least STARTED, so the
            // controller is never built while the activity is stopped.
            lifecycle.withStarted {
                this@LibraryActivity.controller.onSuccess(
                    LibraryActivityController(
                        this@LibraryActivity,
                        fibookAppProvider,
                        lifecycleScope,
                        supportFragmentManager,
                        disposables,
                        globalViewModel,
                        notificationsManager
                    ) {
                        // The controller calls back here to remove the launch overlay.
                        dismissLaunchOverlay()
                    }.also {
                        // init runs before onSuccess, so every subscriber receives an already
                        // initialized controller.
                        it.init()
                    }
                )
            }
        }
    }

    private fun configureLaunchView(splashLogo: Int?) {
        val launchOverlay = findViewById<ViewGroup>(R.id.launch_overlay)!!
        launchOverlay.visibility = View.VISIBLE

        // A non-null splashLogo means the system splash was installed, so the custom layout that
        // repeats the logo is used.
        val launchView = if (splashLogo != null) {
            layoutInflater.inflate(R.layout.m_custom_activity_launch, launchOverlay).apply {

                val logoView = findViewById<AppCompatImageView>(R.id.m_splash_logo_image_view)!!

                val backgroundColor = findViewById<View>(R.id.m_splash_background_view)!!
                val colorId = this@LibraryActivity.resources.getIdentifier(
                    /* name = */ "m_splash_screen_background_color",
                    /* defType = */ "color",
                    /* defPackage = */ packageName
                )
                // getIdentifier returns 0 when the color resource does not exist, and in that case
                // the background keeps its layout color.
                if (colorId != 0) {
                    backgroundColor.setBackgroundColor(getColor(colorId))
                }

                val sizeInPixels = this@LibraryActivity.resources.getDimensionPixelSize(R.dimen.splash_screen_icon_size)
                logoView.setImageDrawable(
                    UIUtils.iconToBitmapDrawable(
                        context = this@LibraryActivity,
                        icon = splashLogo,
                        sizeInPixels = sizeInPixels
                    )
                )

                val bottomView = findViewById<View>(R.id.m_splash_bottom_content)!!
                // Only the bottom padding follows the system bar inset; the other sides keep their
                // existing padding.
                getSystemBarInsets(bottomView, false) { _, insets ->
                    bottomView.setPadding(
                        /* left = */ bottomView.paddingLeft,
                        /* top = */ bottomView.paddingTop,
                        /* right = */ bottomView.paddingRight,
                        /* bottom = */ insets.bottom
                    )
                }
            }

        } else {
            layoutInflater.inflate(R.layout.m_activity_launch, launchOverlay)
        }.also {
            this.launchView = it
        }

        val progressBar = launchView.findViewById<ProgressBar>(R.id.launch_activity_progress_bar)!!
        // The bar's maximum is the number of launch steps.
        progressBar.max = LaunchCompletedSteps.entries.size

        val connectionErrorLabel = launchView.findViewById<TextView>(R.id.launch_activity_connection_error)!!
        val progressDisposable = appLaunchLogForwarder.steps
            .observeOn(UiScheduler.scheduler)
            .subscribeBy {
                // Progress only moves forward. For example, a step value of 3 after 5 is ignored,
                // so out-of-order reports never shrink the bar.
                if (progressBar.progress < it) {
                    progressBar.progress = it
                }
            }

        progressDisposable.disposeIn(disposables)

        // takeUntil passes the Ok state through and then completes. On Ok the progress
        // subscription is disposed, while a RecoverableError only updates the label and keeps
        // listening.
        standaloneState.state.takeUntil { it is Ok }.subscribeBy { state ->
            Log.verbose { state.toString() }
            when (state) {
                is Ok -> progressDisposable.dispose()
                is Uninitialized,
                is Waiting,
                is SdCardMissing -> Unit
                is RecoverableError -> {
                    connectionErrorLabel.text = getString(R.string.ui_error_loading_app_data, state.errorCode)
                }
            }
        }.disposeIn(disposables)
    }

    internal fun dismissLaunchOverlay() {
        // Returns early when there is no overlay, either because it was already dismissed or
        // because configureLaunchView never ran, so repeated calls are harmless.
        val launchView = (launchView ?: return)

        val launchOverlay = findViewById<ViewGroup>(R.id.launch_overlay)!!
        launchOverlay.removeView(launchView)
        launchOverlay.visibility = View.GONE

        this.launchView = null
    }

    override fun onDestroy() {
        // Overlay and progress subscriptions stop before the controller is destroyed.
        disposables.dispose()
        // hasValue is true only after onSuccess, so blockingGet returns at once and never waits
        // here.
        if (controller.hasValue()) {
            controller.blockingGet().onDestroy()
        }

        globalViewModel.clear()

        BooksGateway.bookLibraryController()?.onDestroyHostActivity(this)

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        viewLifecycleDisposables.clear()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent makes onResume pass it, rather than the launch intent, to the
        // controller.
        setIntent(intent)

        if (checkAppViewerIntent(intent)) {
            return
        }

        val lifecycleScope = lifecycleScope
        launchWithOuterScope(lifecycleScope) {
            externalLoginHandler?.checkLoginIntent(intent)?.valueOrNull()
            // If no controller has been published yet, this step does nothing. The stored intent
            // still reaches the controller through onResume once it exists.
            controller.valueOrNull()?.checkIntent(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        if (isFinishing) {
            return
        }

        // Runs immediately when the controller already exists; otherwise it runs when the
        // controller is published, unless a pause clears the subscription first.
        controller.subscribeBy {
            it.onResume(intent!!)
        }.disposeIn(viewLifecycleDisposables)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller.subscribeBy { it.updateWindowSizeInAnalytics() }.disposeIn(viewLifecycleDisposables)
    }

    private fun checkStorageLocation(): Boolean {
        // Reads the state value synchronously at start; it does not wait for later states.
        val isCardMissing = standaloneState.state.value is SdCardMissing
        if (!isCardMissing) {
            return false
        }

        // Both confirming and cancelling the dialog switch storage to internal, so the user cannot
        // leave it without a storage change.
        val fixStorageLocation = {
            SettingsPageInteractor.setStorageLocation(userProfile, StorageOption.INTERNAL, this)
        }

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.ui_data_storage_missing_sd_alert_title))
            .setMessage(getString(R.string.ui_data_storage_missing_sd_alert_message))
            .setPositiveButton(getString(R.string.ui_neutral_button_title)) { _: DialogInterface, _: Int ->
                fixStorageLocation()
            }.setOnCancelListener {
                fixStorageLocation()
            }.create()
            .show()
        // Returning true makes onCreate stop before building the UI.
        return true
    }

    // TODO: Are we still keeping it as a store?
    // TODO: What is the appropriate view model store owner?
    private val globalViewModel: StandaloneViewModel
        get() {
            // A new provider is made on each access, but it uses the activity's own store, so
            // every call returns the same StandaloneViewModel instance.
            return ViewModelProvider(
                viewModelStore,
                defaultViewModelProviderFactory,
                defaultViewModelCreationExtras
            )[StandaloneViewModel::class]
        }

    private fun installSplashScreenIfNeeded(): Int? {
        // The splash screen is optional. When no splash_logo mipmap exists, getIdentifier returns
        // 0, the system splash is not installed, and null selects the plain launch layout.
        val splashLogoId = resources.getIdentifier(
            /* name = */ "splash_logo",
            /* defType = */ "mipmap",
            /* defPackage = */ packageName
        )

        return if (splashLogoId != 0) {
            installSplashScreen()
            splashLogoId
        } else {
            null
        }
    }

    private fun configureBackButtonHandling() {
        // The callback is always enabled, so it consumes every Back press.
        onBackPressedDispatcher.addCallback(object: OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                // A page presented over the tabs closes first, as its own Back button does.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                    return
                }
                val bookLibraryController =
                    BooksGateway.bookLibraryController()

                // The activity finishes when there is no book library controller or when that
                // controller does not handle the press.
                if(bookLibraryController?.handleBackPressed() != true) {
                    finish()
                }
            }
        })
    }
}
