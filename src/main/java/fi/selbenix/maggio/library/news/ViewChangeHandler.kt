/*
 * Forwards each view change, null included, to the controller's static handler.
 */
package fi.selbenix.maggio.library.news

import android.view.View

@Suppress("unused")
private class ViewChangeHandler : (View?) -> Unit {
    override operator fun invoke(p1: View?) {
        News3000ListController.onViewChanged(p1)
    }
}
