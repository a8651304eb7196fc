package fi.selbenix.editions.reader.reflow

/**
 * Article metadata with its pages and morph blocks. Kind and plan are optional.
 */
data class EditionsReflowArticleMeta(
    val id: String,
    val title: String,
    val kind: String?,
    val file: String,
    val plan: String?,
    val pages: List<String>,
    val blocks: List<EditionsReflowMorphBlock>
)
