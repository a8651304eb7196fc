/*
 * Models every kind of tap action as one variant of a sealed interface, each holding only the
 * plain values that action needs. Because the hierarchy is sealed, an exhaustive when over it
 * stops compiling once a new variant is added. As data classes, two targets with equal fields
 * compare equal.
 */
package fi.selbenix.maggio.library.n4k

public sealed interface News4000TapTarget {
    public data class Url(val url: String) : News4000TapTarget

    // Open an article.
    public data class Article(
        val publisherId: String,
        val originalIndex: Int,
        val externalBrowserUrl: String?,
        val hideTopBar: Boolean,
        val swipeDisabled: Boolean,
    ) : News4000TapTarget

    // Share an article
    public data class Share(
        val url: String,
        val title: String,
        val publisherId: String,
        val originalIndex: Int,
    ) : News4000TapTarget

    // Designate an article as read
    public data class MarkArticleAsRead(
        val publisherId: String,
    ) : News4000TapTarget

    public data class ChangeAlternative(
        val container: String,
        val target: String,
    ) : News4000TapTarget

    public data class SetSharedState(
        val key: String,
    ) : News4000TapTarget

    public data class SelectTab(val id: String) : News4000TapTarget

    /**
     * The set name and value here have the same shape as News4000Test.Contains.
     */
    public data class ToggleMembership(val set: String, val value: String) : News4000TapTarget

    public data class BlueConicSetProfileValue(val key: String, val value: String) : News4000TapTarget
}
