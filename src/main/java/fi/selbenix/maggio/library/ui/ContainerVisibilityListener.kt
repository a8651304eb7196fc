package fi.selbenix.maggio.library.ui

/**
 * A tab page (or its controller) that hears when the container that holds it comes into view or
 * leaves it, e.g. when the library swiper shows or hides the page.
 */
interface ContainerVisibilityListener {
    fun onContainerAppeared()

    fun onContainerDisappeared()
}
