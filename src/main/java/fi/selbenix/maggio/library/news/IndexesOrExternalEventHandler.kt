/*
 * Routes one function value to one of two static callbacks by classId, casting owner and argument
 * to that callback's types.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.editions.reader.ExternalEvent
import fi.selbenix.editions.reader.editions.EditionsReaderActivity

@Suppress("unused")
private class IndexesOrExternalEventHandler(private val owner: Any?, private val classId: Int) : (Any?) -> Any {

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?): Any = when(this.classId) {
        // Id 0 means the list controller; any other id means the reader activity.
        0 -> News3000ListController.onIndexesLoaded(this.owner as News3000ListController, p1 as List<News3000ListController.Placement?>)
        else  -> EditionsReaderActivity.onExternalEvent(this.owner as EditionsReaderActivity, p1 as ExternalEvent)
    }
}
