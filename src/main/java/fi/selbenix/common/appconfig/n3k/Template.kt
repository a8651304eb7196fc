package fi.selbenix.common.appconfig.n3k

/**
 * A named macro of the layout specification: its parameter names and its body.
 */
data class Template(
    val parameters: List<String>,
    val body: TemplateBody,
)
