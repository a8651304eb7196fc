/*
 * Binds a list controller into a three-argument function, so display info, feed and update
 * parameters, each possibly null, reach the controller's static update handler.
 */
package fi.selbenix.maggio.library.news

@Suppress("unused")
private class UpdateRequestHandler(private val controller: News3000ListController) : (News3000ListController.DisplayInfo?, NewsFeed?, News3000ListController.UpdateParameters?) -> Unit {

    override operator fun invoke(p1: News3000ListController.DisplayInfo?, p2: NewsFeed?, p3: News3000ListController.UpdateParameters?) {
        News3000ListController.onUpdateRequested(controller, p1, p2, p3)
    }
}
