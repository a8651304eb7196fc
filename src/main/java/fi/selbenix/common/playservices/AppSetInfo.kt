/*
 * Holds an optional identifier and scope; empty() leaves both unset.
 */
package fi.selbenix.common.playservices

data class AppSetInfo(
    val identifier: String?,
    val scope: Int?
) {
    companion object {
        fun empty() = AppSetInfo(identifier = null, scope = null)
    }
}
