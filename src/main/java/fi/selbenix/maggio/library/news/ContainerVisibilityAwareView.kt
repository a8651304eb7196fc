package fi.selbenix.maggio.library.news

/**
 * A view inside a list that is told when the list's container (its tab or page) comes into sight
 * or leaves it, while the view itself may stay attached.
 */
interface ContainerVisibilityAwareView {
    fun onContainerAppear()

    fun onContainerDisappear()
}
