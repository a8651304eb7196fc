/*
 * Both helpers run a block of edits on one editor and then save them: apply writes in the
 * background, commit writes before returning.
 */
package fi.selbenix.common.extensions

import android.annotation.SuppressLint
import android.content.SharedPreferences

fun SharedPreferences.editAndApply(editBlock: SharedPreferences.Editor.() -> Unit) {
    val edit = this.edit()
    editBlock(edit)
    edit.apply()
}

@SuppressLint("ApplySharedPref")
fun SharedPreferences.editAndCommit(editBlock: (SharedPreferences.Editor) -> Unit) {
    val edit = this.edit()
    editBlock(edit)
    edit.commit()
}
