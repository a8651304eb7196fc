/*
 * Builds the list of items shown on the settings screen from the user's profile, login state and
 * news cache state. createSettingsViewModel first asks updatedViewModelFromDynamicData whether the
 * previous model can be patched in place, with only the news download group rebuilt. Otherwise it
 * assembles a new list, either from the second settings configuration or from a fixed sequence of
 * item builders, each returning null when its feature is off. Button styling comes from per-button
 * display configuration when present and falls back to the legacy colour configuration. The result
 * is wrapped as New or Updated, which tells the caller whether every item or only the listed
 * indexes changed.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import fi.selbenix.common.AlphaBuildSettings
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.coroutines.withExecutorContext
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.ColorStateListBuilder
import fi.selbenix.common.utils.hasBackgroundPermission
import fi.selbenix.maggio.library.Dependencies
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.typeface
import fi.selbenix.maggio.library.io.model.SettingsViewButton
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration2
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.UiConfig.Font
import fi.selbenix.maggio.library.ui.config.ButtonDisplayConfig
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import fi.selbenix.maggio.library.util.UiStringHelper
import java.io.File
import java.util.Locale
import java.util.Objects
import kotlin.math.roundToInt

/**
 * Entry point for the settings screen. It returns Updated when a previous model could be patched,
 * and New with a freshly built model otherwise.
 */
internal suspend fun createSettingsViewModel(
    context: Context,
    user: UserProfile,
    loginStateProvider: LoginStateProvider?,
    isCacheEmpty: Boolean,
    cachingStatus: SettingsNewsCache.CachingStatus,
    cacheByteCount: Long,
    previousViewModel: SettingsViewModel?,
): SettingsViewModelResult {
    // Tried first so that progress ticks during a news download replace one group instead of
    // rebuilding every item; a null result falls through to a full build.
    updatedViewModelFromDynamicData(
        previousViewModel = previousViewModel,
        context = context,
        user = user,
        loginStateProvider = loginStateProvider,
        isCacheEmpty = isCacheEmpty,
        cachingStatus = cachingStatus,
        cacheByteCount = cacheByteCount,
    )?.let { return it }

    val configuration = user.settingsViewConfiguration
    // Computed once and shared: the data storage toggle copies it, and the finished view model
    // carries it.
    val uiConfig = defaultUiConfig(context, configuration?.displayConfig, user.uiConfiguration)
    val configuration2 = user.appConfig?.settingsViewConfiguration2
    // Kept as an ArrayList because updatedViewModelFromDynamicData later casts this same list to
    // MutableList and writes into it.
    val itemGroups: MutableList<SettingsViewModelItem> = ArrayList()

    // When the second configuration exists it alone decides the items, and none of the legacy
    // builders below run.
    if (configuration2 != null) {
        itemGroups += itemsFromSettingsConfig2(
            context = context,
            settingsViewConfiguration = configuration2,
            loginStateProvider = loginStateProvider,
            status = cachingStatus,
            cacheSize = cacheByteCount,
        )
    } else {
        // The legacy builders run in a fixed order, and that order is the on-screen order. Each
        // returns null when its feature is disabled, so the item is simply skipped.
        purchasesItem(context, user)?.let {
            itemGroups += it
        }

        signInOrOutItem(context, user, loginStateProvider)?.let {
            itemGroups += it
        }

        downloadNewsItem(context, user, cachingStatus, cacheByteCount)?.let {
            itemGroups += it
        }

        dataStorageToggleItem(context, user, uiConfig)?.let {
            itemGroups += it
        }

        pushNotificationsItem(context, user)?.let {
            itemGroups += it
        }

        displaySettingsItem(context, user)?.let {
            itemGroups += it
        }

        backgroundAudioPermissionItem(context, user)?.let {
            itemGroups += it
        }

        privacyPolicyConsentItem(context, user)?.let {
            itemGroups += it
        }

        // extraGroups returns a list, so += adds every group it produced rather than a single
        // item.
        extraGroups(context, user, loginStateProvider)?.let {
            itemGroups += it
        }

        alphaBuildItem(context, user)?.let {
            itemGroups += it
        }

        switchAppItem(context, user)?.let {
            itemGroups += it
        }

        // Version and legal notices always come last; the row is missing only when the package
        // info lookup fails.
        appVersionItem(context)?.let {
            itemGroups += it
        }
    }

    // The screen background is taken straight from the display colours and stays null when none
    // are configured.
    val viewModel = SettingsViewModel(
        items = itemGroups,
        background = configuration?.displayConfig?.colors?.background,
        uiConfig = uiConfig,
    )
    return SettingsViewModelResult.New(viewModel)
}

/**
 * Returns null when there is no SD card files directory, because with a single storage location
 * there is nothing to choose.
 */
private suspend fun dataStorageToggleItem(context: Context, user: UserProfile, defaultUiConfig: UiConfig): SettingsViewModelItem.Toggle? {
    // Free space is read on the filesystem executor; no SD card means no toggle.
    val storageSizes = withExecutorContext(ExecutorPool.fsExecutor) {
        // The early return leaves the executor block with null, and the elvis at the end of the
        // block turns that into a null result for the whole function.
        val sdCardFilesDir = StorageOption.sdCardFilesDir(context) ?: return@withExecutorContext null
        val internalStorageFreeSpace = context.filesDir.formattedFreeSpaceInGigabytes()
        val sdCardFreeSpace = sdCardFilesDir.formattedFreeSpaceInGigabytes()
        return@withExecutorContext Pair(internalStorageFreeSpace, sdCardFreeSpace)
    } ?: return null

    // The description string takes two format arguments: internal free space first, then SD card
    // free space.
    val descriptionParameters = arrayOf(
        storageSizes.first,
        storageSizes.second,
    )

    // selectedIndex is the storage location enum's ordinal, so toggleStrings must list internal
    // then external in the same order as that enum. The toggle's own styling applies only when a
    // "data_storage" toggle display config exists; otherwise uiConfig stays null.
    return SettingsViewModelItem.Toggle(
        title = context.getString(R.string.ui_data_storage_title),
        description = context.getString(R.string.ui_data_storage_description, *descriptionParameters),
        toggleStrings = listOf(
            context.getString(R.string.ui_data_storage_internal),
            context.getString(R.string.ui_data_storage_external),
        ),
        selectedIndex = user.storageLocation.ordinal,
        toggleType = ToggleType.STORAGE_SELECTION,
        uiConfig = user.settingsViewConfiguration?.displayConfig?.toggles?.get("data_storage")?.toUiConfig(context, defaultUiConfig),
    )
}

/**
 * Converts free bytes to binary gigabytes with two decimals. For example, 5368709120 bytes / 1024
 * / 1024 / 1024 = 5.0, which formats as "5.00". Locale.US keeps the decimal separator a dot
 * whatever the device locale.
 */
private fun File.formattedFreeSpaceInGigabytes(): String {
    val freeSpaceInGigaBytes = freeSpace / 1024.0 / 1024.0 / 1024.0
    return String.format(Locale.US, "%.2f", freeSpaceInGigaBytes)
}

/**
 * Looks up styling for the given button id in the display config. When the display config, its
 * button map or that id is absent, it falls back to the legacy colours.
 */
private fun buttonUiConfig(buttonId: String, context: Context, user: UserProfile): ButtonUiConfig {
    return user.settingsViewConfiguration?.displayConfig?.buttons?.get(buttonId)?.let {
        buttonUiConfigFromDisplayConfig(context, it)
    } ?: buttonUiConfigFromUiConfiguration(context, user)
}

/**
 * Builds button styling from the legacy colours, themed for the current light or dark mode. The
 * button style value selects an outlined or a filled look.
 */
private fun buttonUiConfigFromUiConfiguration(context: Context, user: UserProfile): ButtonUiConfig {
    val colors = user.uiConfiguration.colorsConfiguration
    val uiConfiguration = user.uiConfiguration
    val textColor = colors.primaryButtonTextColor.colorForCurrentTheme(context)
    val disabledTextColor = colors.primaryButtonDisabledTextColor.colorForCurrentTheme(context)
    val outlineColor = colors.primaryButtonTintColor.colorForCurrentTheme(context)
    val backgroundColor = colors.primaryButtonBackgroundColor.colorForCurrentTheme(context)

    // complexToFloat returns the dimension's number in its own unit, for example 16 for a 16sp
    // resource, without converting it to pixels.
    val font = Font(Typeface.DEFAULT, TypedValue().apply {
        context.resources.getValue(R.dimen.button_default_text_size, this, true)
    }.let { TypedValue.complexToFloat(it.data) })

    // A ColorStateList takes the first state that matches, so the not-enabled entry must come
    // before the catch-all entry. Otherwise disabled buttons would show the normal text colour.
    val textColorStates = ColorStateListBuilder.build {
        addState(-android.R.attr.state_enabled, disabledTextColor)
        addState(color = textColor)
    }

    // Style 0 gives an outlined button: a fill of 0, which is a fully transparent colour int, and
    // a stroke in the tint colour. Any other value gives a filled button with no stroke.
    val background = if (uiConfiguration.getButtonStyle(false) == 0) {
        SettingsBackgroundConfig(
            radius = context.resources.getDimension(R.dimen.m_button_corner_radius),
            fillColor = 0,
            strokeWidth = context.resources.getDimension(R.dimen.m_button_stroke_width),
            strokeColor = outlineColor,
        )
    } else {
        SettingsBackgroundConfig(
            radius = context.resources.getDimension(R.dimen.m_button_corner_radius),
            fillColor = backgroundColor,
            strokeWidth = 0f,
            strokeColor = 0,
        )
    }

    return ButtonUiConfig(
        font = font,
        textColor = textColorStates,
        background = background,
        isAllCaps = false,
    )
}

/**
 * Styling taken directly from a button display config. The text colour has one state, so a
 * disabled button keeps the same text colour.
 */
private fun buttonUiConfigFromDisplayConfig(context: Context, displayConfig: ButtonDisplayConfig): ButtonUiConfig {
    return ButtonUiConfig(
        font = Font(
            typeface = typeface(displayConfig.font.name),
            size = displayConfig.font.size,
        ),
        textColor = ColorStateListBuilder.build {
            addState(color = displayConfig.textColor.colorForCurrentTheme(context))
        },
        background = SettingsBackgroundConfig(
            radius = context.resources.getDimension(R.dimen.m_button_corner_radius),
            fillColor = displayConfig.backgroundColor.colorForCurrentTheme(context),
            strokeWidth = context.resources.getDimension(R.dimen.m_button_stroke_width),
            strokeColor = displayConfig.borderColor.colorForCurrentTheme(context),
        ),
        isAllCaps = displayConfig.allCaps,
    )
}

/**
 * Copies the screen defaults and overrides only the toggle font and selection colour, so titles
 * and descriptions keep the shared styling.
 */
private fun SettingsViewConfiguration.ToggleDisplayConfig.toUiConfig(context: Context, defaultUiConfig: UiConfig): UiConfig {
    return defaultUiConfig.copy(
        toggleFont = Font(
            typeface = typeface(font.name),
            size = font.size,
        ),
        toggleSelectionColor = selectionColor.colorForCurrentTheme(context),
    )
}

/**
 * Card styling for groups exists only when display colours are configured. The radius of 10 is
 * passed as-is, while the 2dp stroke is converted to pixels for the device density.
 */
private fun SettingsViewConfiguration.DisplayConfig.toSettingsBackgroundConfig(context: Context): SettingsBackgroundConfig? {
    val colors = this.colors ?: return null
    return SettingsBackgroundConfig(
        radius = 10f,
        fillColor = colors.groupsBackground.colorForCurrentTheme(context),
        strokeWidth = Helpers.convertDpToPixels(context, 2f),
        strokeColor = colors.groupsBorder.colorForCurrentTheme(context),
    )
}

/**
 * Each field is null when its part of the display config is missing, so the view falls back to its
 * own defaults. toggleFont is always null here and is filled in per toggle by toUiConfig.
 */
private fun defaultUiConfig(
    context: Context,
    configuration: SettingsViewConfiguration.DisplayConfig?,
    legacyConfig: UiConfiguration?,
): UiConfig {
    return UiConfig(
        titleFont = configuration?.groupsTitleFont?.let {
            Font(
                typeface = typeface(it.name),
                size = it.size,
            )
        },
        titleColor = configuration?.colors?.groupsTitle?.colorForCurrentTheme(context),
        descriptionFont = configuration?.helpFont?.let {
            Font(
                typeface = typeface(it.name),
                size = it.size,
            )
        },
        descriptionColor = configuration?.colors?.helpText?.colorForCurrentTheme(context),
        cardBackground = configuration?.toSettingsBackgroundConfig(context),
        toggleFont = null,
        toggleSelectionColor = legacyConfig?.colorsConfiguration?.colorAccent?.colorForCurrentTheme(context),
    )
}

/**
 * Offered only when in-app purchases are enabled for the user; the button is styled under the
 * "store" id.
 */
private fun purchasesItem(context: Context, user: UserProfile): SettingsViewModelItem.ButtonGroup? {
    if (!user.isIapEnabled) {
        return null
    }
    val restorePurchasesButton = SettingsButton.RestorePurchases(
        title = Objects.requireNonNull(context.getString(R.string.ui_restore_button_title)),
        uiConfig = buttonUiConfig("store", context, user),
    )
    return SettingsViewModelItem.ButtonGroup(
        title = context.getString(R.string.ui_purchases_card_title),
        items = listOf(restorePurchasesButton),
    )
}

/**
 * Returns one of two groups. When logged in, the group is titled with the user's name and holds a
 * sign-out button. When logged out, it holds sign-in and possibly register buttons.
 */
private fun signInOrOutItem(context: Context, user: UserProfile, loginStateProvider: LoginStateProvider?): SettingsViewModelItem.ButtonGroup? {
    if (!user.isUserLoginEnabled) {
        return null
    }
    // A null provider is treated the same as a logged-out user.
    if (loginStateProvider != null && loginStateProvider.isUserLoggedIn) {
        // Logged in
        val signOutButton = SettingsButton.SignOut(
            title = Objects.requireNonNull(context.getString(R.string.ui_sign_out_button_title)),
            uiConfig = buttonUiConfig("sign_in", context, user),
        )
        return SettingsViewModelItem.ButtonGroup(
            title = loginStateProvider.getUserName(),
            items = listOf(signOutButton),
        )
    }

    // Not logged in
    val buttons = mutableListOf<SettingsButton>(
        SettingsButton.SignIn(
            title = Objects.requireNonNull(context.getString(R.string.ui_sign_in_button_title)),
            uiConfig = buttonUiConfig("sign_in", context, user),
        ),
    )
    // The register button appears only when a registration URL is configured; it has its own
    // styling id.
    if (user.appConfig?.registrationUrl != null) {
        buttons += SettingsButton.Register(
            title = Objects.requireNonNull(context.getString(R.string.ui_register_button_title)),
            uiConfig = buttonUiConfig("register", context, user),
        )
    }
    val title = UiStringHelper.getSignInTitle(context, user)
    return SettingsViewModelItem.ButtonGroup(
        title = title,
        items = buttons,
    )
}

/**
 * True only if at least one topic has a name. A null configuration, null topics or only unnamed
 * topics all give false, which hides the notifications group.
 */
private fun hasUserVisibleTopics(configuration: PushNotificationsConfiguration?): Boolean = configuration?.topics?.any { it.name != null } ?: false

private fun pushNotificationsItem(context: Context, user: UserProfile): SettingsViewModelItem.ButtonGroup? {
    val pushNotificationsConfiguration = user.pushNotificationsConfiguration
    return if (hasUserVisibleTopics(pushNotificationsConfiguration)) {
        SettingsViewModelItem.ButtonGroup(
            title = context.getString(R.string.ui_push_notifications_title),
            items = listOf(
                SettingsButton.ManagePushNotifications(
                    title = Objects.requireNonNull(context.getString(R.string.ui_manage_push_notifications)),
                    uiConfig = buttonUiConfig("push_notification_settings", context, user),
                ),
            ),
        )
    } else {
        null
    }
}

/**
 * Requires both flags to be true; a null appConfig makes both comparisons false.
 */
private fun showZoomAdjustToggle(user: UserProfile): Boolean {
    return user.appConfig?.isUserZoomAdjustEnabled == true &&
        user.appConfig?.isEditionsSdkEnabled == true
}

private fun displaySettingsItem(context: Context, user: UserProfile): SettingsViewModelItem.ButtonGroup? {
    return if (showZoomAdjustToggle(user)) {
        // The group has no title; the description under the button explains it. It reuses the
        // "store" button styling.
        SettingsViewModelItem.ButtonGroup(
            title = null,
            items = listOf(
                SettingsButton.DisplaySettings(
                    title = Objects.requireNonNull(context.getString(R.string.ui_display_settings_button_title)),
                    uiConfig = buttonUiConfig("store", context, user),
                ),
            ),
            description = context.getString(R.string.ui_display_settings_description),
        )
    } else {
        null
    }
}

private fun switchAppItem(context: Context, user: UserProfile): SettingsViewModelItem.ButtonGroup? {
    // Shown only when the app selector dependency is present.
    return if (!Dependencies.hasAppselector) {
        null
    } else {
        SettingsViewModelItem.ButtonGroup(
            title = null,
            items = listOf(
                SettingsButton.SwitchApp(
                    title = Objects.requireNonNull(context.getString(R.string.ui_switch_app_title)),
                    uiConfig = buttonUiConfig("store", context, user),
                ),
            ),
            description = context.getString(R.string.ui_switch_app_description),
        )
    }
}

private fun backgroundAudioPermissionItem(context: Context, user: UserProfile): SettingsViewModelItem.ButtonGroup? {
    // Requires all three: the books dependency, a books config on the user, and background
    // permission not yet granted. Once permission is granted the item disappears on the next
    // build.
    val isRequired = Dependencies.hasBooks &&
        user.appConfig?.hasBooksConfig == true &&
        !context.hasBackgroundPermission()
    return if (isRequired) {
        SettingsViewModelItem.ButtonGroup(
            title = null,
            items = listOf(
                SettingsButton.BackgroundAudioPrompt(
                    title = Objects.requireNonNull(context.getString(R.string.ui_background_audio_item_title)),
                    uiConfig = buttonUiConfig("store", context, user),
                ),
            ),
            description = context.getString(R.string.ui_background_audio_item_description),
        )
    } else {
        null
    }
}

/**
 * Builds the offline news group, whose buttons depend on the caching state. Returns null without
 * an appConfig or when manual caching is not enabled.
 */
private fun downloadNewsItem(
    context: Context,
    user: UserProfile,
    cachingStatus: SettingsNewsCache.CachingStatus,
    cacheByteCount: Long,
): SettingsViewModelItem.ButtonGroup? {
    val appConfig = user.appConfig ?: return null
    val newsCacheConfig = appConfig.newsCacheConfig?.takeIf {
        it.isManualCachingEnabled
    } ?: return null

    // The cache size is shown in whole megabytes with integer division, so 5500000 bytes gives
    // 5500000 / 1024 / 1024 = 5. When an explanation is configured, it goes above the size,
    // separated by a blank line.
    val description = newsCacheConfig.manualCachingExplanation?.let { explanation ->
        """
                $explanation

                ${context.getString(R.string.ui_news_download_cache_size, cacheByteCount / 1024 / 1024)}
            """.trimIndent()
    } ?: context.getString(R.string.ui_news_download_cache_size, cacheByteCount / 1024 / 1024)

    // The cache and delete buttons each fall back to legacy styling on their own, so only one of
    // them may be customised.
    val newsCacheConfiguration = appConfig.settingsViewConfiguration?.displayConfig?.newsCache
    val cacheButtonUiConfig = newsCacheConfiguration?.cacheButton?.let {
        buttonUiConfigFromDisplayConfig(context, it)
    } ?: buttonUiConfigFromUiConfiguration(context, user)
    val deleteButtonUiConfig = newsCacheConfiguration?.deleteButton?.let {
        buttonUiConfigFromDisplayConfig(context, it)
    } ?: buttonUiConfigFromUiConfiguration(context, user)

    // Only Inactive counts as idle. During IsDeleting the same two buttons are shown but disabled,
    // so a second start or delete cannot begin.
    val isIdle = cachingStatus is SettingsNewsCache.CachingStatus.Inactive
    val buttons = when (cachingStatus) {
        is SettingsNewsCache.CachingStatus.Inactive, is SettingsNewsCache.CachingStatus.IsDeleting -> {
            listOf(
                SettingsButton.StartOfflineNewsDownload(
                    title = Objects.requireNonNull(context.getString(R.string.ui_news_download_start_download)),
                    isEnabled = isIdle,
                    uiConfig = cacheButtonUiConfig,
                ),
                SettingsButton.DeleteNewsCache(
                    title = Objects.requireNonNull(context.getString(R.string.ui_news_download_delete_cache)),
                    isEnabled = isIdle,
                    uiConfig = deleteButtonUiConfig,
                ),
            )
        }

        is SettingsNewsCache.CachingStatus.IsCaching -> {
            // Progress is a fraction turned into a rounded percentage, for example 0.456 * 100 =
            // 45.6, which rounds to 46. The cancel button always uses legacy styling.
            listOf(
                SettingsButtonProgress(
                    progress = (cachingStatus.progress * 100.0).roundToInt(),
                    cancelButton = SettingsButton.CancelNewsDownload(
                        title = context.getString(R.string.ui_news_download_stop),
                        uiConfig = buttonUiConfigFromUiConfiguration(context, user),
                        isEnabled = true,
                    ),
                ),
            )
        }

        is SettingsNewsCache.CachingStatus.IsCancelling -> {
            // Same layout as while caching, but the cancel button is disabled because a stop is
            // already in progress.
            listOf(
                SettingsButtonProgress(
                    progress = (cachingStatus.progress * 100.0).roundToInt(),
                    cancelButton = SettingsButton.CancelNewsDownload(
                        title = context.getString(R.string.ui_news_download_stop),
                        uiConfig = buttonUiConfigFromUiConfiguration(context, user),
                        isEnabled = false,
                    ),
                ),
            )
        }
    }

    // While idle, the full description shows. While busy, it is replaced by a status message, or
    // during caching by only the growing cache size without the explanation.
    val finalDescription = if (isIdle) {
        description
    } else when (cachingStatus) {
        is SettingsNewsCache.CachingStatus.IsDeleting -> context.getString(R.string.ui_news_download_deleting)
        is SettingsNewsCache.CachingStatus.IsCancelling -> context.getString(R.string.ui_news_download_stopping)
        is SettingsNewsCache.CachingStatus.IsCaching -> context.getString(R.string.ui_news_download_cache_size, cacheByteCount / 1024 / 1024)
        else -> description
    }
    return SettingsViewModelItem.ButtonGroup(
        title = context.getString(R.string.ui_news_download_title),
        items = buttons,
        description = finalDescription,
    )
}

/**
 * Present only when a consent UI config exists; its title and button text come from that config
 * rather than from string resources.
 */
private fun privacyPolicyConsentItem(context: Context, user: UserProfile): SettingsViewModelItem.ButtonGroup? {
    val item = user.appConfig?.consentUIConfig?.let { uiConfig ->
        SettingsViewModelItem.ButtonGroup(
            title = uiConfig.title,
            items = listOf(
                SettingsButton.ManagePrivacyPolicyConsent(
                    title = uiConfig.changeButtonTitle,
                    uiConfig = buttonUiConfig("privacy_policy_consent", context, user),
                ),
            ),
        )
    }
    return item
}

/**
 * Alpha builds only. The send and show debug buttons are always added; the development screen
 * button is added only when its config exists.
 */
private fun alphaBuildItem(context: Context, user: UserProfile): SettingsViewModelItem.ButtonGroup? {
    if (!AlphaBuildSettings.isAlphaBuild()) {
        return null
    }
    val buttons = mutableListOf<SettingsButton>(
        SettingsButton.SendDebugInfo(
            title = Objects.requireNonNull(context.getString(R.string.ui_send_debug_info_button)),
            uiConfig = buttonUiConfig("store", context, user),
        ),
        SettingsButton.ShowDebugInfo(
            title = Objects.requireNonNull(context.getString(R.string.ui_show_debug_info_button)),
            uiConfig = buttonUiConfig("store", context, user),
        ),
    )
    if (user.appConfig?.settingsDevelopmentScreenConfig != null) {
        buttons += SettingsButton.OpenDevelopmentScreen(
            title = Objects.requireNonNull(context.getString(R.string.ui_development_tools)),
            uiConfig = buttonUiConfig("store", context, user),
        )
    }
    return SettingsViewModelItem.ButtonGroup(
        title = context.getString(R.string.ui_alpha_build_settings),
        items = buttons,
    )
}

/**
 * Builds the text "Version <name>" followed by a line with the legal notices. A failed package
 * lookup is logged and the row is omitted.
 */
private fun appVersionItem(context: Context): SettingsViewModelItem? {
    return try {
        val version = AndroidVersionUtils.packageInfo(context).versionName
        val legalNotices = context.getString(R.string.ui_legal_notices)
        val legalNoticesSpannable = SpannableString("Version $version\n$legalNotices")
        // The start offset is length minus the notices' length minus one, which includes the
        // newline. For example, "Version 1.2\nLegal" has length 17, so the span runs from 11, the
        // newline, to 17.
        legalNoticesSpannable.setSpan(UnderlineSpan(), legalNoticesSpannable.length - legalNotices.length - 1, legalNoticesSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        SettingsViewModelItem.AppVersion(legalNoticesSpannable)
    } catch (e: PackageManager.NameNotFoundException) {
        Log.error(e)
        null
    }
}

/**
 * Maps configured extra groups into button groups. Returns null when none are configured, and an
 * empty list when every group ends up with no buttons.
 */
private fun extraGroups(context: Context, user: UserProfile, loginStateProvider: LoginStateProvider?): List<SettingsViewModelItem.ButtonGroup>? {
    val groups = user.settingsViewConfiguration?.extraGroups ?: return null
    // 10 is only the starting capacity; more groups still fit.
    val mappedGroups = ArrayList<SettingsViewModelItem.ButtonGroup>(10)
    groups.forEach { group ->
        val buttons = group.buttons.mapNotNull { button ->
            val requiresLogin = button.loggedInOnly && loginStateProvider != null && !loginStateProvider.isUserLoggedIn
            if (requiresLogin) {
                return@mapNotNull null
            }

            // Each button type needs its own field (asset, URL template or URL). If that field is
            // missing the button is dropped, and UNKNOWN types are always dropped.
            when (button.type) {
                SettingsViewButton.Type.HTML_ASSET -> {
                    val title = button.title
                    val asset = button.asset ?: return@mapNotNull null
                    SettingsButton.Asset(
                        title = title,
                        uiConfig = group.buttonDisplayConfig?.let {
                            buttonUiConfigFromDisplayConfig(context, it)
                        } ?: buttonUiConfigFromUiConfiguration(context, user),
                        asset = asset,
                    )
                }

                SettingsViewButton.Type.DELETE_ACCOUNT -> {
                    val title = button.title
                    val urlTemplate = button.urlTemplate ?: return@mapNotNull null
                    SettingsButton.DeleteAccount(
                        title = title,
                        uiConfig = group.buttonDisplayConfig?.let {
                            buttonUiConfigFromDisplayConfig(context, it)
                        } ?: buttonUiConfigFromUiConfiguration(context, user),
                        urlTemplate = urlTemplate,
                    )
                }

                SettingsViewButton.Type.EXTERNAL_URL -> {
                    val title = button.title
                    val url = button.url ?: return@mapNotNull null
                    SettingsButton.ExternalUrl(
                        title = title,
                        uiConfig = group.buttonDisplayConfig?.let {
                            buttonUiConfigFromDisplayConfig(context, it)
                        } ?: buttonUiConfigFromUiConfiguration(context, user),
                        url = url,
                    )
                }

                SettingsViewButton.Type.UNKNOWN -> null
            }
        }
        mappedGroups += SettingsViewModelItem.ButtonGroup(
            title = group.title,
            items = buttons,
        )
    }
    // Groups whose buttons were all dropped are removed so no empty cards appear.
    return mappedGroups.filter { it.items.isNotEmpty() }
}

/**
 * Patches the previous model in place while a news download is running. Returns null, meaning
 * rebuild everything, when there is no previous model, when the cache is not empty, or when
 * caching is Inactive.
 */
private fun updatedViewModelFromDynamicData(
    previousViewModel: SettingsViewModel?,
    context: Context,
    user: UserProfile,
    loginStateProvider: LoginStateProvider?,
    isCacheEmpty: Boolean,
    cachingStatus: SettingsNewsCache.CachingStatus,
    cacheByteCount: Long,
): SettingsViewModelResult? {
    if (previousViewModel == null || !isCacheEmpty || cachingStatus is SettingsNewsCache.CachingStatus.Inactive) {
        return null
    }

    // Finds the group built in the caching or cancelling state, recognised by a progress item with
    // a news cancel button as its first entry. A model built while idle has no such group.
    val index = previousViewModel.items.indexOfFirst { item ->
        item is SettingsViewModelItem.ButtonGroup &&
            item.items.firstOrNull()?.let {
                it is SettingsButtonProgress && it.cancelButton is SettingsButton.CancelNewsDownload
            } == true
    }
    if (index < 0) {
        return null
    }

    // Writes into the previous model's own list, so the returned model is the same instance with
    // one item swapped. This relies on the list being the mutable list createSettingsViewModel
    // built.
    val items = previousViewModel.items as MutableList<SettingsViewModelItem>
    val configuration2 = user.appConfig?.settingsViewConfiguration2
    if (configuration2 != null) {
        // With the second configuration, the group to rebuild is the first configured group that
        // contains a simple news cache download button.
        val group = configuration2.groups.find { group ->
            group.buttons.find { button ->
                button is SettingsViewConfiguration2.Button.Simple && button.type == SettingsViewConfiguration2.ButtonType.NewsCacheDownload
            } != null
        }
        if (group != null) {
            // If no group is found or it rebuilds to null, the old item is left in place, yet the
            // index is still reported as changed below.
            buttonGroupFromConfig2Group(context, group, loginStateProvider, cachingStatus, cacheByteCount)?.let {
                items[index] = it
            }
        }
    } else {
        // On the legacy path the group is rebuilt with the same builder used for a full build, so
        // its buttons and description follow the new caching state.
        downloadNewsItem(context, user, cachingStatus, cacheByteCount)?.let {
            items[index] = it
        }
    }
    // Reports exactly one changed index, so the caller can refresh that row alone.
    return SettingsViewModelResult.Updated(model = previousViewModel, indexesChanged = listOf(index))
}
