/*
 * Describes the layout of a settings screen as a tree of immutable data: an ordered list of
 * groups, each holding buttons and an optional header and footer text. Buttons take their styling
 * from ButtonDisplayConfig. Colors there are either a solid ColorGroup or a gradient with light
 * and dark variants. Sealed interfaces give closed sets of variants, so a `when` over Button,
 * ColorOrGradient, UiText or ButtonType can be exhaustive. Properties marked with SerializedName
 * map to snake_case JSON keys when Gson reads them, and TextDisplay is the styling contract shared
 * by the text variants and AccountStatus.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.FontConfig

/**
 * Root of the configuration; groups are kept in the order given by the list.
 */
data class SettingsViewConfiguration2(
    @SerializedName("groups")
    val groups: List<Group>,
) {
    /**
     * One block of buttons; a null header or footer means that text is absent, and buttonSpacing
     * is stored as a plain Int with no range check.
     */
    data class Group(
        @SerializedName("button_spacing")
        val buttonSpacing: Int,
        @SerializedName("buttons")
        val buttons: List<Button>,
        @SerializedName("header")
        val header: UiText?,
        @SerializedName("footer")
        val footer: UiText?,
        /**
         * Whether the group is left out when it has no buttons.
         * Defaults to false.
         */
        @SerializedName("omit_if_buttons_empty")
        val omitIfButtonsEmpty: Boolean = false,
    )

    /**
     * Every variant exposes userState, the sign-in state its button is tied to; Login always
     * reports null because it carries a display config for each state instead.
     */
    sealed interface Button {
        data class Simple(
            val type: ButtonType,
            val displayConfig: ButtonDisplayConfig,
            override val userState: UserState?,
        ) : Button

        /**
         * Holds one display config per sign-in state rather than a single one.
         */
        data class Login(
            val signedIn: ButtonDisplayConfig,
            val signedOut: ButtonDisplayConfig,
        ) : Button {
            override val userState: UserState? = null
        }

        /**
         * The url is kept as a raw string; nothing here parses or validates it.
         */
        data class ExternalUrl(
            val displayConfig: ButtonDisplayConfig,
            val url: String,
            override val userState: UserState?,
        ) : Button

        data class HtmlAsset(
            val displayConfig: ButtonDisplayConfig,
            val asset: String,
            override val userState: UserState?,
        ) : Button

        /**
         * Free-form button identified by name, with string extras whose keys are not constrained
         * by this type.
         */
        data class Custom(
            val displayConfig: ButtonDisplayConfig,
            val name: String,
            val extras: Map<String, String>,
            override val userState: UserState?,
        ) : Button

        /**
         * urlTemplate is stored unexpanded; no substitution happens in this class.
         */
        data class DeleteAccount(
            val displayConfig: ButtonDisplayConfig,
            val urlTemplate: String,
            override val userState: UserState?,
        ) : Button

        val userState: UserState?
    }

    /**
     * JSON values are "continuous" and "circular"; any other string does not match either
     * constant.
     */
    enum class CornerCurve {
        @SerializedName("continuous")
        Continuous,

        @SerializedName("circular")
        Circular,
    }

    /**
     * Background, border color, border width and corner radius are nullable and may be absent,
     * while font, height, text color and title must always be present.
     */
    data class ButtonDisplayConfig(
        @SerializedName("background_color")
        val backgroundColor: ColorOrGradient?,
        @SerializedName("border_color")
        val borderColor: ColorOrGradient?,
        @SerializedName("border_width")
        val borderWidth: Int?,
        @SerializedName("corner_curve")
        val cornerCurve: CornerCurve,
        @SerializedName("corner_radius")
        val cornerRadius: Int?,
        @SerializedName("font")
        val font: FontConfig,
        @SerializedName("height")
        val height: Int,
        @SerializedName("text_color")
        val textColor: ColorOrGradient,
        @SerializedName("title")
        val title: String,
        @SerializedName("underline")
        val underline: Boolean,
    )

    /**
     * Either a single ColorGroup or a theme-dependent gradient; these two cases are the only ones.
     */
    sealed interface ColorOrGradient {
        data class Solid(val color: ColorGroup) : ColorOrGradient
        data class Gradient(val gradient: GradientByTheme) : ColorOrGradient
    }

    /**
     * Linear gradient between two normalized points.
     */
    data class LinearGradient(
        val start: NormalizedPoint,
        val end: NormalizedPoint,
        val stops: List<GradientStop>,
    )

    /**
     * The constructor does not check the range of x or y; values are stored exactly as given.
     */
    data class NormalizedPoint(
        val x: Float,
        val y: Float,
    )

    /**
     * A color that exists at control point [location].
     * The actual gradient is a series of transitions between stops.
     */
    data class GradientStop(
        val color: Int,
        /**
         * Position of this stop along the gradient.
         */
        val location: Float,
    )

    /**
     * Light and dark theme variants of a gradient.
     */
    data class GradientByTheme(
        val light: LinearGradient,
        val dark: LinearGradient,
    ) {
        /**
         * Chooses the variant by the flag alone, e.g. isDark = true returns dark and false returns
         * light.
         */
        fun gradientForCurrentTheme(isDark: Boolean) = if (isDark) dark else light

        companion object {
            /**
             * Uses the same gradient for both themes, so gradientForCurrentTheme returns it
             * whatever the flag.
             */
            fun single(gradient: LinearGradient) = GradientByTheme(gradient, gradient)
        }
    }

    /**
     * JSON values are "logged_in" and "logged_out".
     */
    enum class UserState {
        @SerializedName("logged_in")
        LoggedIn,

        @SerializedName("logged_out")
        LoggedOut,
    }

    /**
     * Fixed set of built-in actions as data objects, so each compares by identity and prints its
     * own name; adding one makes exhaustive `when` expressions over ButtonType fail to compile
     * until they handle it.
     */
    sealed interface ButtonType {
        data object RestorePurchases : ButtonType
        data object SendDebugInfo : ButtonType
        data object ShowDebugInfo : ButtonType
        data object Notifications : ButtonType
        data object ShowDevScreen : ButtonType
        data object ViewSubscriptions : ButtonType
        data object BackgroundPermission : ButtonType
        data object NewsCacheDownload : ButtonType
        data object NewsCacheDelete : ButtonType
        data object LegalNotices : ButtonType
        data object PrivacyConsent : ButtonType
    }

    /**
     * Add a text somewhere on the screen, typically a group header or footer.
     */
    sealed interface UiText {
        /**
         * Only Static carries its own text; Version and NewsCacheState hold styling alone, so
         * their text is not part of the configuration.
         */
        data class Static(
            val text: String,
            override val font: FontConfig,
            override val alignment: Alignment,
            override val textColor: ColorGroup,
            override val verticalMargin: VerticalMargin?,
        ) : UiText, TextDisplay

        /**
         * Text that depends on whether the user is signed in.
         */
        data class Account(
            val signedIn: AccountStatus?,
            val signedOut: AccountStatus?,
        ) : UiText

        /**
         * Same styling fields as Static but no text field.
         */
        data class Version(
            override val font: FontConfig,
            override val alignment: Alignment,
            override val textColor: ColorGroup,
            override val verticalMargin: VerticalMargin?,
        ) : UiText, TextDisplay

        data class NewsCacheState(
            override val font: FontConfig,
            override val alignment: Alignment,
            override val textColor: ColorGroup,
            override val verticalMargin: VerticalMargin?,
        ) : UiText, TextDisplay
    }

    /**
     * Text shown for one sign-in state of [UiText.Account].
     */
    data class AccountStatus(
        @SerializedName("text")
        val text: String?,
        @SerializedName("font")
        override val font: FontConfig,
        @SerializedName("alignment")
        override val alignment: Alignment,
        @SerializedName("text_color")
        override val textColor: ColorGroup,
        @SerializedName("vertical_margin")
        override val verticalMargin: VerticalMargin?,
    ) : TextDisplay

    /**
     * Both margins are required Ints once a VerticalMargin exists; absence is expressed by the
     * nullable field that holds it.
     */
    data class VerticalMargin(
        @SerializedName("top")
        val top: Int,
        @SerializedName("bottom")
        val bottom: Int,
    )

    /**
     * JSON values are "left", "middle" and "right".
     */
    enum class Alignment {
        @SerializedName("left")
        Left,

        @SerializedName("middle")
        Middle,

        @SerializedName("right")
        Right,
    }

    /**
     * Common styling read by every text variant except Account, which delegates to its two
     * AccountStatus entries.
     */
    interface TextDisplay {
        val font: FontConfig
        val alignment: Alignment
        val textColor: ColorGroup
        /**
         * Optional margin above and below the text.
         */
        val verticalMargin: VerticalMargin?
    }

    /**
     * Plain string names, held in a shared list on the companion, so one instance serves every
     * configuration.
     */
    companion object {
        /**
         * Button names that are ignored in the settings configuration.
         */
        val ignoredButtons: List<String> = listOf(
            "app_tracking",
            "error_console",
            "open_url",
            "show_fonts",
        )
    }
}
