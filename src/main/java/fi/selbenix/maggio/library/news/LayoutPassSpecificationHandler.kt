/*
 * Turns the controller's static layout-pass callback into a function value that keeps no state of
 * its own.
 */
package fi.selbenix.maggio.library.news

@Suppress("unused")
private class LayoutPassSpecificationHandler : (News3000ListController.LayoutPassSpecification) -> Unit {
    override operator fun invoke(p1: News3000ListController.LayoutPassSpecification) {
        News3000ListController.onLayoutPassSpecification(p1)
    }
}
