package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup

/**
 * How the top bar shows a title: its font, colour and size, and the letter case of article and
 * section titles. A null value keeps the default.
 */
data class TitleConfig(
    val article: ArticleConfig?,
    val section: SectionConfig?,
    val font: String?,
    val colorGroup: ColorGroup?,
    val size: Int?,
)

data class ArticleConfig(val case: CaseMode?)

data class SectionConfig(val case: CaseMode?)
