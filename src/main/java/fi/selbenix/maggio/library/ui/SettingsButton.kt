/*
 * Models the settings screen's buttons as a closed set of data classes that share a title, a UI
 * config and an enabled flag, with a few kinds carrying extra strings. Because the interface is
 * sealed, a `when` over SettingsButton can be exhaustive, so adding a subtype makes every
 * exhaustive `when` fail to compile until it handles the new kind. As data classes, two buttons
 * with equal fields compare equal.
 */
package fi.selbenix.maggio.library.ui

/**
 * A button shown in the settings screen.
 */
public sealed interface SettingsButton : SettingsButtonItem {
    public val title: String
    /**
     * Nullable here only because AppVersion allows a null config, so code reading uiConfig through
     * SettingsButton must handle null even though every other subtype requires a value.
     */
    public val uiConfig: ButtonUiConfig?
    public val isEnabled: Boolean

    /**
     * Like most subtypes, isEnabled defaults to true, so callers only pass it to show a disabled
     * button.
     */
    public data class SignIn(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class Register(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class SignOut(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class ShowDebugInfo(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class SendDebugInfo(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class ManagePushNotifications(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class ManagePrivacyPolicyConsent(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class RestorePurchases(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class BackgroundAudioPrompt(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    /**
     * Each parameter has a default, so AppVersion() can be built with no arguments, and it is the
     * only subtype whose uiConfig may be null.
     */
    public data class AppVersion(
        public override val title: String = "",
        public override val uiConfig: ButtonUiConfig? = null,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    public data class OpenDevelopmentScreen(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    /**
     * The required asset comes after the defaulted isEnabled, so leaving isEnabled at its default
     * requires passing asset as a named argument; a third positional argument must be a Boolean.
     */
    public data class Asset(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
        public val asset: String,
    ) : SettingsButton

    /**
     * The same ordering as Asset applies: url follows the defaulted isEnabled, so it has to be
     * named to keep that default.
     */
    public data class ExternalUrl(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
        public val url: String,
    ) : SettingsButton

    public data class SwitchApp(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    /**
     * urlTemplate sits before isEnabled, so it can be passed positionally and isEnabled can still
     * be left out.
     */
    public data class DeleteAccount(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public val urlTemplate: String,
        public override val isEnabled: Boolean = true,
    ) : SettingsButton

    /**
     * isEnabled has no default here or in the next two download and cache buttons, so every
     * construction must state whether the button is usable.
     */
    public data class StartOfflineNewsDownload(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean,
    ) : SettingsButton

    public data class CancelNewsDownload(
        public override val title: String,
        public override val uiConfig: ButtonUiConfig,
        public override val isEnabled: Boolean,
    ) : SettingsButton

    public data class DeleteNewsCache(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean,
    ) : SettingsButton

    public data class DisplaySettings(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    /**
     * extras follows the defaulted isEnabled and has no default of its own, so it must always be
     * given, and by name whenever isEnabled is omitted.
     */
    public data class Custom(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        public val typeName: String,
        override val isEnabled: Boolean = true,
        public val extras: Map<String, String>,
    ) : SettingsButton
}
