/*
 * Distinguishes images named from bundled assets from remote URLs that carry an optional blur-hash
 * placeholder.
 */
package fi.selbenix.maggio.library.n4k

public sealed interface News4000ImageSource {

    public data class Asset(public val name: String?) : News4000ImageSource

    public data class Remote(
        public val url: String,
        public val placeholder: News4000ImagePlaceholder?,
    ) : News4000ImageSource
}
