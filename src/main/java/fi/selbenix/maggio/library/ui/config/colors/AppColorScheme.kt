/*
 * Builds ten app-specific color roles from an AppColorConfiguration and turns them into a Material
 * 3 ColorScheme. The companion's from derives primary, container, surface and background groups
 * from the button, tab bar and background colors, with fallbacks when a configured group's light
 * variant is transparent. toComposeColorScheme then resolves each stored ColorGroup against the
 * current theme through the context, and fills every other role from a default dark or light
 * Material scheme. The conversion reads only the instance's fields and the context, so one
 * instance can be converted again when the theme changes.
 */
package fi.selbenix.maggio.library.ui.config.colors

import android.content.Context
import android.graphics.Color
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.utils.isDarkModeEnabled

/**
 * Each field holds a ColorGroup that stays unresolved until toComposeColorScheme, and each name
 * matches the ColorScheme parameter it feeds.
 */
data class AppColorScheme(
    val primary: ColorGroup,
    val onPrimary: ColorGroup,
    val primaryContainer: ColorGroup,
    val onPrimaryContainer: ColorGroup,
    val surface: ColorGroup,
    val surfaceContainer: ColorGroup,
    val inverseSurface: ColorGroup,
    val background: ColorGroup,
    val onSurfaceVariant: ColorGroup,
    val outlineVariant: ColorGroup,
) {
    companion object {
        /**
         * Only the light variant of a group is compared with Color.TRANSPARENT, so a group whose
         * light variant is transparent falls back even if its dark variant is opaque.
         */
        fun from(appConfiguration: AppColorConfiguration): AppColorScheme {
            val tabBarColors = appConfiguration.tabBarColorConfiguration
            // Without a button background color, the button text color is used as the primary color
            val primaryBackground = appConfiguration.primaryButtonBackgroundColor
                .takeIf { it.light != Color.TRANSPARENT }
            // If the button background's light variant is Color.TRANSPARENT, takeIf yields null
            // and primary becomes primaryButtonTextColor; otherwise the background itself is
            // primary.
            val primary = primaryBackground ?: appConfiguration.primaryButtonTextColor
            // With a real background the configured text color sits on it; without one, that text
            // color has already become primary, so onPrimary is instead computed from primary by
            // onAccentColor.
            val onPrimary = if (primaryBackground != null) appConfiguration.primaryButtonTextColor else AppColorSchemeKt.onAccentColor(primary)
            // Container and onContainer are both derived from the chosen primary, so they follow
            // whichever fallback was taken above.
            val primaryContainer = AppColorSchemeKt.containerColors(primary)
            // The background uses newsBackgroundColor unless its light variant is transparent, in
            // which case libraryBackgroundColor is used; surface roles come from the tab bar
            // configuration.
            return AppColorScheme(
                primary = primary,
                onPrimary = onPrimary,
                primaryContainer = primaryContainer.container,
                onPrimaryContainer = primaryContainer.onContainer,
                surface = tabBarColors.tabBarBackgroundColor,
                surfaceContainer = AppColorSchemeKt.containerSurface(tabBarColors.tabBarBackgroundColor, primary),
                inverseSurface = AppColorSchemeKt.inverseSurface(primary),
                background = appConfiguration.newsBackgroundColor
                    .takeIf { it.light != Color.TRANSPARENT } ?: appConfiguration.libraryBackgroundColor,
                onSurfaceVariant = tabBarColors.tabBarUnselectedItemTitleColor,
                outlineVariant = tabBarColors.tabBarSelectionViewBackgroundColor,
            )
        }
    }

    /**
     * Resolves the group to an Int color for the theme the context is in and wraps it as a Compose
     * Color.
     */
    private fun ColorGroup.composeColor(context: Context) =
        androidx.compose.ui.graphics.Color(this.colorForCurrentTheme(context))

    fun toComposeColorScheme(context: Context): ColorScheme {
        // The app's colors are set on top of the default Material scheme for the current theme
        val baseScheme = when {
            // The dark defaults are used only when both checks pass; otherwise the light defaults
            // apply.
            ColorGroup.allowDarkColors(context) && isDarkModeEnabled(context) -> darkColorScheme()
            else -> lightColorScheme()
        }
        // Only the ten stored roles are overridden; every other role, such as error, secondary and
        // the fixed roles, is copied from baseScheme.
        return ColorScheme(
            primary = primary.composeColor(context),
            onPrimary = onPrimary.composeColor(context),
            primaryContainer = primaryContainer.composeColor(context),
            onPrimaryContainer = onPrimaryContainer.composeColor(context),
            inversePrimary = baseScheme.inversePrimary,
            secondary = baseScheme.secondary,
            onSecondary = baseScheme.onSecondary,
            secondaryContainer = baseScheme.secondaryContainer,
            onSecondaryContainer = baseScheme.onSecondaryContainer,
            tertiary = baseScheme.tertiary,
            onTertiary = baseScheme.onTertiary,
            tertiaryContainer = baseScheme.tertiaryContainer,
            onTertiaryContainer = baseScheme.onTertiaryContainer,
            background = background.composeColor(context),
            onBackground = baseScheme.onBackground,
            surface = surface.composeColor(context),
            onSurface = baseScheme.onSurface,
            surfaceVariant = baseScheme.surfaceVariant,
            onSurfaceVariant = onSurfaceVariant.composeColor(context),
            surfaceTint = baseScheme.surfaceTint,
            inverseSurface = inverseSurface.composeColor(context),
            inverseOnSurface = baseScheme.inverseOnSurface,
            error = baseScheme.error,
            onError = baseScheme.onError,
            errorContainer = baseScheme.errorContainer,
            onErrorContainer = baseScheme.onErrorContainer,
            outline = baseScheme.outline,
            outlineVariant = outlineVariant.composeColor(context),
            scrim = baseScheme.scrim,
            surfaceBright = baseScheme.surfaceBright,
            surfaceDim = baseScheme.surfaceDim,
            surfaceContainer = surfaceContainer.composeColor(context),
            surfaceContainerHigh = baseScheme.surfaceContainerHigh,
            surfaceContainerHighest = baseScheme.surfaceContainerHighest,
            surfaceContainerLow = baseScheme.surfaceContainerLow,
            surfaceContainerLowest = baseScheme.surfaceContainerLowest,
            primaryFixed = baseScheme.primaryFixed,
            primaryFixedDim = baseScheme.primaryFixedDim,
            onPrimaryFixed = baseScheme.onPrimaryFixed,
            onPrimaryFixedVariant = baseScheme.onPrimaryFixedVariant,
            secondaryFixed = baseScheme.secondaryFixed,
            secondaryFixedDim = baseScheme.secondaryFixedDim,
            onSecondaryFixed = baseScheme.onSecondaryFixed,
            onSecondaryFixedVariant = baseScheme.onSecondaryFixedVariant,
            tertiaryFixed = baseScheme.tertiaryFixed,
            tertiaryFixedDim = baseScheme.tertiaryFixedDim,
            onTertiaryFixed = baseScheme.onTertiaryFixed,
            onTertiaryFixedVariant = baseScheme.onTertiaryFixedVariant,
        )
    }
}
