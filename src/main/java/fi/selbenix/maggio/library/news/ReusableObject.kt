package fi.selbenix.maggio.library.news

/**
 * A view that a pool hands out again: views with the same reuse identifier stand in for each
 * other, and prepareForReuse clears what the last use left.
 */
interface ReusableObject {
    val reuseIdentifier: String

    fun prepareForReuse()
}
