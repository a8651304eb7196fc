/*
 * Sealed data node type whose only variant wraps a fallback image.
 */
package fi.selbenix.common.appconfig.n3k

sealed interface DataNode {
    data class FallbackImage(val fallbackImage: FallbackImageNode) : DataNode
}
