/*
 * Bundles the reader's feature switches and crossword settings; grid layout and navigation options
 * default to off when omitted.
 */
package fi.selbenix.editions.reader.editions

data class EditionsReaderConfiguration(
    val crosswordsConfig: CrosswordsConfig,
    val useDynamicAds: Boolean,
    val heatmapCollectorEnabled: Boolean,
    val adsEnabled: Boolean,
    val twoColumnGridAtPhoneWidth: Boolean = false,
    val navigation: EditionsReaderNavigationOptions = EditionsReaderNavigationOptions()
)
