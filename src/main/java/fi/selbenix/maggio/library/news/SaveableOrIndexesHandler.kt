/*
 * Serves two roles by classId: 0 forwards changed placements to the list controller, and any other
 * id asks the owner registry whether a value can be saved.
 */
package fi.selbenix.maggio.library.news

import androidx.compose.runtime.saveable.SaveableStateRegistry

@Suppress("unused")
private class SaveableOrIndexesHandler(private val owner: Any?, private val classId: Int) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?): Any? = when(classId) {
        0 -> News3000ListController.onIndexesChanged(this.owner as News3000ListController, p1 as List<News3000ListController.Placement?>)
        else -> {
            // Without a registry every value counts as saveable.
            val result = (this.owner as SaveableStateRegistry?)?.canBeSaved(p1!!) ?: true
            result
        }
    }
}
