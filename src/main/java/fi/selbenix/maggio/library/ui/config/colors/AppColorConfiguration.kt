/*
 * Groups the app's UI colors as ColorGroup values, alongside a gradient color array and nested tab
 * bar and reader configurations. An AppColorScheme is derived from the whole object when first
 * read.
 */
package fi.selbenix.maggio.library.ui.config.colors

import fi.selbenix.common.appconfig.ColorGroup

/**
 * Being a data class, equals, hashCode, toString and copy cover only these constructor properties,
 * not colorScheme.
 */
data class AppColorConfiguration(
    val newsTitleColor: ColorGroup,
    val libraryTintColor: ColorGroup,
    val newsBackgroundColor: ColorGroup,
    val thumbnailTitleColor: ColorGroup,
    val libraryBackgroundColor: ColorGroup,
    val productBackgroundColor: ColorGroup,
    val primaryButtonTextColor: ColorGroup,
    val primaryButtonTintColor: ColorGroup,
    val purchaseButtonTextColor: ColorGroup,
    val purchaseButtonTintColor: ColorGroup,
    val mainIssuesBackgroundColor: ColorGroup,
    val secondaryIssuesTitleColor: ColorGroup,
    val issueDetailBackgroundColor: ColorGroup,
    val primaryButtonBackgroundColor: ColorGroup,
    val purchaseButtonBackgroundColor: ColorGroup,
    val secondaryIssuesBackgroundColor: ColorGroup,
    val primaryButtonDisabledTextColor: ColorGroup,
    val purchaseButtonDisabledTextColor: ColorGroup,
    val librarySegmentedControlTintColor: ColorGroup,
    val primaryButtonHighlightedTextColor: ColorGroup,
    val purchaseButtonHighlightedTextColor: ColorGroup,
    val mainIssuesBackgroundGradientColorsArray: IntArray,
    val tabBarColorConfiguration: TabBarColorConfiguration,
    val readerColorConfiguration: ReaderColorConfiguration
) {
    /**
     * Built on first access with the default synchronized lazy, then reused; a copy() gets its own
     * scheme.
     */
    val colorScheme: AppColorScheme by lazy {
        AppColorScheme.from(this)
    }
}
