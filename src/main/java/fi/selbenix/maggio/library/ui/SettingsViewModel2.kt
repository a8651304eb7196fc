/*
 * Turns a parsed settings-screen configuration into the list of view-model items that the settings
 * UI renders. itemsFromSettingsConfig2 sends each group through buttonGroupFromConfig2Group, which
 * resolves the header and footer text and styling and turns each configured button into a
 * SettingsButtonItem or drops it. Three inputs are passed down the whole chain and decide text,
 * visibility and enabled state: the optional login state provider, the news cache CachingStatus
 * and the cache size in bytes. Colors and gradients are resolved for the current theme, and dark
 * variants are used only when the color group allows them and dark mode is on.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context

import fi.selbenix.common.AlphaBuildSettings
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.extensions.dpToPx
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.ColorStateListBuilder
import fi.selbenix.common.utils.isDarkModeEnabled
import fi.selbenix.common.utils.hasBackgroundPermission
import fi.selbenix.maggio.library.assetpacks.typeface
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.AccountStatus
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.Button
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.Button.ExternalUrl
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.Button.HtmlAsset
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.ButtonType
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.ColorOrGradient
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.Group
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.LinearGradient
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.TextDisplay
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2.UiText
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache.CachingStatus
import fi.selbenix.maggio.library.standalone.R

import kotlin.math.roundToInt

/**
 * Builds one ButtonGroup per configured group and keeps the configuration order. A null
 * loginStateProvider counts as logged out at every step below.
 */
internal fun itemsFromSettingsConfig2(
    context: Context,
    settingsViewConfiguration: SettingsViewConfiguration2,
    loginStateProvider: LoginStateProvider?,
    status: CachingStatus,
    cacheSize: Long,
): List<SettingsViewModelItem> {
    return settingsViewConfiguration.groups.mapNotNull { group ->
        buttonGroupFromConfig2Group(context, group, loginStateProvider, status, cacheSize).takeIf {
            // A group whose buttons were all filtered out is dropped only when omitIfButtonsEmpty
            // is set. Otherwise it stays, possibly with only a header and footer. For example, a
            // group holding just a SendDebugInfo button in a non-alpha build has no items and
            // disappears only if the flag is true.
            it.items.isNotEmpty() || !group.omitIfButtonsEmpty
        }
    }
}

/**
 * Returns the signed-in variant only when a provider exists and reports a logged-in user. The
 * chosen variant may be null, and then the Account text supplies neither a string nor styling.
 */
private fun accountStatusFor(
    account: UiText.Account,
    loginStateProvider: LoginStateProvider?,
): AccountStatus? {
    return if (loginStateProvider != null && loginStateProvider.isUserLoggedIn) account.signedIn else account.signedOut
}

internal fun buttonGroupFromConfig2Group(
    context: Context,
    group: Group,
    loginStateProvider: LoginStateProvider?,
    status: CachingStatus,
    cacheSize: Long,
): SettingsViewModelItem.ButtonGroup {
    // Header and footer text are resolved here, and their styling is resolved separately below.
    // Both paths use the same login-state choice, so an Account header gets text and styling from
    // the same variant.
    val headerText = group.header?.let {
        textFor(
            text = it,
            context = context,
            loginStateProvider = loginStateProvider,
            status = status,
            size = cacheSize,
        )
    }

    val footerText = group.footer?.let {
        textFor(
            text = it,
            context = context,
            loginStateProvider = loginStateProvider,
            status = status,
            size = cacheSize,
        )
    }
    val headerDisplay = group.header?.textDisplay(loginStateProvider)
    val footerDisplay = group.footer?.textDisplay(loginStateProvider)
    // The font and color uiConfig is built only if the header or the footer resolves to a display.
    // Otherwise it is null and the group keeps its defaults. Buttons that resolve to null are
    // removed by mapNotNull.
    return SettingsViewModelItem.ButtonGroup(
        title = headerText,
        items = group.buttons.mapNotNull { buttonItemFromConfig2Button(context, it, loginStateProvider, status) },
        description = footerText,
        uiConfig = UiConfig(
            titleFont = headerDisplay?.font?.let {
                UiConfig.Font(
                    typeface = typeface(it.name),
                    size = it.size,
                )
            },
            titleColor = headerDisplay?.textColor?.colorForCurrentTheme(context),
            descriptionFont = footerDisplay?.font?.let {
                UiConfig.Font(
                    typeface = typeface(it.name),
                    size = it.size,
                )
            },
            descriptionColor = footerDisplay?.textColor?.colorForCurrentTheme(context),
        ).takeIf { headerDisplay != null || footerDisplay != null },
        buttonSpacing = group.buttonSpacing,
        titleAlignment = headerDisplay?.alignment?.toViewModelAlignment(),
        titleVerticalMargin = headerDisplay?.verticalMargin?.toViewModelMargin(),
        descriptionAlignment = footerDisplay?.alignment?.toViewModelAlignment(),
        descriptionVerticalMargin = footerDisplay?.verticalMargin?.toViewModelMargin(),
        zeroTopContainerPadding = headerDisplay?.verticalMargin != null,
        zeroBottomContainerPadding = footerDisplay?.verticalMargin != null,
    )
}

/**
 * Static, NewsCacheState and Version texts are their own TextDisplay. Account uses whichever
 * login-dependent variant applies, and that variant may be null.
 */
private fun SettingsViewConfiguration2.UiText.textDisplay(loginStateProvider: LoginStateProvider?): TextDisplay? {
    return when (val localUiText = this) {
        is UiText.Static -> localUiText
        is UiText.Account -> accountStatusFor(localUiText, loginStateProvider)
        is UiText.NewsCacheState -> localUiText
        is UiText.Version -> localUiText
    }
}

/**
 * Only Static text is returned as configured. Account text depends on login state, the cache state
 * is formatted from status and size, and Version reads versionName from the app's package info,
 * which can be null.
 */
private fun textFor(
    text: SettingsViewConfiguration2.UiText,
    context: Context,
    loginStateProvider: LoginStateProvider?,
    status: CachingStatus,
    size: Long,
): String? {
    return when (text) {
        is UiText.Static -> text.text
        is UiText.Account -> accountStatusFor(text, loginStateProvider)?.text
        is UiText.NewsCacheState -> newsCacheStateString(context, status, size)
        is UiText.Version -> AndroidVersionUtils.packageInfo(context).versionName
    }
}

private fun newsCacheStateString(
    context: Context,
    status: CachingStatus,
    size: Long,
): String {
    // Integer division truncates to whole mebibytes. For example, 5,767,168 bytes becomes 5632 KiB
    // and then 5, so 5.5 MiB shows as 5. Anything under 1 MiB shows as 0.
    val realDownloadSize = size / 1024 / 1024
    // Caching and idle states both show the current size. Deleting and cancelling show a status
    // message instead of the size.
    return when (status) {
        is CachingStatus.IsCaching,
        is CachingStatus.Inactive,
        -> context.getString(R.string.ui_news_download_cache_size, realDownloadSize)

        is CachingStatus.IsDeleting -> context.getString(R.string.ui_news_download_deleting)
        is CachingStatus.IsCancelling -> context.getString(R.string.ui_news_download_stopping)
    }
}

/**
 * Returns null to hide a button. This happens on a login-state mismatch, for ignored custom names,
 * or by the per-type rules of simple buttons.
 */
private fun buttonItemFromConfig2Button(
    context: Context,
    button: Button,
    loginStateProvider: LoginStateProvider?,
    status: CachingStatus,
): SettingsButtonItem? {
    // The userState check runs before the type switch, so it hides buttons of every type,
    // including Login and DeleteAccount.
    return if (!button.isVisibleForLoginState(isUserLoggedIn = loginStateProvider?.isUserLoggedIn ?: false)) {
        null
    } else when (button) {
        is ExternalUrl -> SettingsButton.ExternalUrl(
            title = button.displayConfig.title,
            uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
            url = button.url,
        )

        is HtmlAsset -> SettingsButton.Asset(
            title = button.displayConfig.title,
            uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
            asset = button.asset,
        )

        is SettingsViewConfiguration2.Button.Custom -> if (button.name in SettingsViewConfiguration2.ignoredButtons) {
            // A Custom button whose name appears in ignoredButtons is dropped even when it is
            // visible for the current login state.
            null
        } else {
            SettingsButton.Custom(
                title = button.displayConfig.title,
                uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
                typeName = button.name,
                extras = button.extras,
            )
        }

        is SettingsViewConfiguration2.Button.Simple -> buttonItemFromConfig2SimpleButton(context, button, status)
        is SettingsViewConfiguration2.Button.Login -> if (loginStateProvider?.isUserLoggedIn == true) {
            // A logged-in user sees a sign-out item styled by signedIn. Everyone else, including
            // users with no provider, sees sign-in styled by signedOut.
            SettingsButton.SignOut(
                title = button.signedIn.title,
                uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.signedIn),
            )
        } else {
            SettingsButton.SignIn(
                title = button.signedOut.title,
                uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.signedOut),
            )
        }

        is SettingsViewConfiguration2.Button.DeleteAccount -> SettingsButton.DeleteAccount(
            title = button.displayConfig.title,
            uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
            urlTemplate = button.urlTemplate,
        )
    }
}

/**
 * Simple buttons are chosen by ButtonType. Some are hidden depending on runtime state, the build
 * type or the cache status.
 */
private fun buttonItemFromConfig2SimpleButton(
    context: Context,
    button: SettingsViewConfiguration2.Button.Simple,
    status: CachingStatus,
): SettingsButtonItem? {
    return when (button.type) {
        // The prompt is shown only while the background permission is missing. Once it is granted,
        // the next rebuild of the items leaves it out.
        ButtonType.BackgroundPermission ->
            if (context.hasBackgroundPermission()) {
                null
            } else {
                SettingsButton.BackgroundAudioPrompt(
                    title = button.displayConfig.title,
                    uiConfig = buttonUiConfigFromConfig2DisplayConfig(
                        context = context,
                        config = button.displayConfig,
                    ),
                )
            }

        ButtonType.PrivacyConsent -> SettingsButton.ManagePrivacyPolicyConsent(
            title = button.displayConfig.title,
            uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
        )

        // Deleting the cache is allowed only while the cache is Inactive. During any caching,
        // cancelling or deleting it is shown but disabled.
        ButtonType.NewsCacheDelete -> SettingsButton.DeleteNewsCache(
            title = button.displayConfig.title,
            uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
            isEnabled = when (status) {
                is CachingStatus.IsCaching,
                is CachingStatus.IsCancelling,
                is CachingStatus.IsDeleting,
                -> false

                is CachingStatus.Inactive -> true
            },
        )

        ButtonType.LegalNotices -> SettingsButton.AppVersion(
            title = button.displayConfig.title,
            uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
        )

        // The download button is replaced by a progress item with a cancel button while caching or
        // cancelling. Progress is status.progress scaled by 100 and rounded; for example, 0.456
        // gives 45.6 and then 46. The cancel button uses a fixed string title but the configured
        // styling. It is disabled while a cancel is already in progress, and the plain download
        // button is disabled while the cache is being deleted.
        ButtonType.NewsCacheDownload -> when (status) {
            is CachingStatus.Inactive -> SettingsButton.StartOfflineNewsDownload(
                title = button.displayConfig.title,
                uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
                isEnabled = true,
            )

            is CachingStatus.IsDeleting -> SettingsButton.StartOfflineNewsDownload(
                title = button.displayConfig.title,
                uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
                isEnabled = false,
            )

            is CachingStatus.IsCaching -> SettingsButtonProgress(
                progress = (status.progress * 100.0).roundToInt(),
                cancelButton = SettingsButton.CancelNewsDownload(
                    title = context.getString(R.string.ui_news_download_stop),
                    uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
                    isEnabled = true,
                ),
            )

            is CachingStatus.IsCancelling -> SettingsButtonProgress(
                progress = (status.progress * 100.0).roundToInt(),
                cancelButton = SettingsButton.CancelNewsDownload(
                    title = context.getString(R.string.ui_news_download_stop),
                    uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
                    isEnabled = false,
                ),
            )
        }

        ButtonType.Notifications -> SettingsButton.ManagePushNotifications(
            title = button.displayConfig.title,
            uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
        )

        ButtonType.RestorePurchases -> SettingsButton.RestorePurchases(
            title = button.displayConfig.title,
            uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
        )

        // Debug-only entries appear only in alpha builds and are hidden in every other build.
        ButtonType.SendDebugInfo -> if (AlphaBuildSettings.isAlphaBuild()) {
            SettingsButton.SendDebugInfo(
                title = button.displayConfig.title,
                uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
            )
        } else {
            null
        }

        ButtonType.ShowDebugInfo -> if (AlphaBuildSettings.isAlphaBuild()) {
            SettingsButton.ShowDebugInfo(
                title = button.displayConfig.title,
                uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
            )
        } else {
            null
        }

        ButtonType.ShowDevScreen -> if (AlphaBuildSettings.isAlphaBuild()) {
            SettingsButton.OpenDevelopmentScreen(
                title = button.displayConfig.title,
                uiConfig = buttonUiConfigFromConfig2DisplayConfig(context, button.displayConfig),
            )
        } else {
            null
        }

        // ViewSubscriptions never produces an item, so configuring it has no visible effect here.
        ButtonType.ViewSubscriptions -> null
    }
}

/**
 * Maps the configured alignment onto the view model's TextAlignment: Left becomes Start, Middle
 * becomes Center and Right becomes End.
 */
private fun SettingsViewConfiguration2.Alignment.toViewModelAlignment(): TextAlignment {
    return when (this) {
        SettingsViewConfiguration2.Alignment.Left -> TextAlignment.Start
        SettingsViewConfiguration2.Alignment.Middle -> TextAlignment.Center
        SettingsViewConfiguration2.Alignment.Right -> TextAlignment.End
    }
}

/**
 * The margins stay in dp here, and no pixel conversion happens at this step.
 */
private fun SettingsViewConfiguration2.VerticalMargin.toViewModelMargin(): VerticalMargin {
    return VerticalMargin(
        topDp = top,
        bottomDp = bottom,
    )
}

/**
 * The corner radius defaults to half the button height, so a 48 dp button without a cornerRadius
 * gets a 24 dp radius before conversion to pixels. The text color and the optional text gradient
 * both come from the same resolved paint.
 */
private fun buttonUiConfigFromConfig2DisplayConfig(
    context: Context,
    config: SettingsViewConfiguration2.ButtonDisplayConfig,
): ButtonUiConfig {
    val textPaint = config.textColor.toTextPaint(context)
    return ButtonUiConfig(
        UiConfig.Font(
            typeface = typeface(config.font.name),
            size = config.font.size,
        ),
        // The plain text color is the gradient's first color or the solid color
        ColorStateListBuilder.build { addState(color = textPaint.fallbackColor) },
        SettingsBackgroundConfig(
            (config.cornerRadius ?: (config.height / 2)).dpToPx(context),
            config.backgroundColor.toBackgroundPaint(context),
            if (config.borderColor != null && config.borderWidth != null) {
                // A border is drawn only when both its color and its width are configured. If
                // either one is missing, the width is 0 px.
                config.borderWidth.dpToPx(context)
            } else {
                0f
            },
            config.borderColor.toBackgroundPaint(context),
        ),
        false,
        config.underline,
        config.height,
        textPaint.gradient,
    )
}

/**
 * Dark variants require both permission from the color group and system dark mode being enabled.
 */
private fun useDarkColors(context: Context) = ColorGroup.allowDarkColors(context) && context.isDarkModeEnabled()

/**
 * Flattens the gradient stops into parallel arrays in their original order, so colors[i] and
 * locations[i] describe the same stop.
 */
private fun LinearGradient.resolve(): ResolvedLinearGradient {
    return ResolvedLinearGradient(
        startX = start.x,
        startY = start.y,
        endX = end.x,
        endY = end.y,
        colors = IntArray(stops.size) { i -> stops[i].color },
        locations = FloatArray(stops.size) { i -> stops[i].location },
    )
}

/**
 * A missing color becomes a transparent paint, which is how an absent borderColor or
 * backgroundColor is handled.
 */
private fun ColorOrGradient?.toBackgroundPaint(context: Context): BackgroundPaint {
    return when (this) {
        null -> BackgroundPaint.transparent
        is ColorOrGradient.Gradient -> BackgroundPaint.Gradient(gradient.gradientForCurrentTheme(useDarkColors(context)).resolve())
        is ColorOrGradient.Solid -> BackgroundPaint.Solid(color.colorForCurrentTheme(context))
    }
}

private fun ColorOrGradient.toTextPaint(context: Context): ResolvedTextPaint {
    return when (this) {
        is ColorOrGradient.Gradient -> {
            val resolved = gradient.gradientForCurrentTheme(useDarkColors(context)).resolve()
            // A gradient's plain fallback color is its first stop's color. If the gradient has no
            // stops, the fallback is 0, a fully transparent color int.
            ResolvedTextPaint(
                fallbackColor = resolved.colors.getOrElse(0) { 0 },
                gradient = resolved,
            )
        }

        is ColorOrGradient.Solid -> ResolvedTextPaint(
            fallbackColor = color.colorForCurrentTheme(context),
            gradient = null,
        )
    }
}

/**
 * A button without a userState is visible both logged in and logged out. Otherwise it is visible
 * only in the matching state.
 */
internal fun Button.isVisibleForLoginState(isUserLoggedIn: Boolean): Boolean = when (userState) {
    SettingsViewConfiguration2.UserState.LoggedIn -> isUserLoggedIn
    SettingsViewConfiguration2.UserState.LoggedOut -> !isUserLoggedIn
    null -> true
}
