/*
 * Pairs a view id with HTML source as a map key; of returns null when the id is null or empty.
 */
package fi.selbenix.maggio.library.n4k

data class News4000HtmlKey(
    val id: String,
    val source: String,
) {
    companion object {
        fun of(
            view: News4000View,
            html: News4000Html,
        ): News4000HtmlKey? {
            return view.id?.takeIf { it.isNotEmpty() }?.let { News4000HtmlKey(it, html.source) }
        }
    }
}
