package fi.selbenix.common.appconfig.n3k

/**
 * The news layouts of a section front: item, fragment and screen layouts, colors, fonts, text
 * styles, date formats, bindings, layout modifiers and templates.
 */
data class LayoutSpecification(
    val enable: Boolean,
    val articleLayouts: List<ItemLayout>,
    val fragmentLayouts: List<FragmentLayout>,
    val ignoreArticles: ExpressionTreeNode?,
    val titleLayouts: List<ItemLayout>,
    val bannerLayouts: List<ItemLayout>,
    val colors: List<LayoutColor>,
    val fonts: List<FontFamily>,
    val textStyles: Map<String, TextStyle>,
    val conditionalDateFormats: Map<String, List<ConditionalDateFormat>>,
    val screenLayouts: List<ScreenLayout>,
    val bindings: List<ConditionalBindings>,
    val layoutModifiers: LayoutModifiers,
    val templates: List<Map<String, Template>>,
)
