/*
 * Column index with a new-row flag; the shared starting pick is column 0 on a new row.
 */
package fi.selbenix.maggio.library.n3k

/**
 * @param index 0-based.
 */
internal data class ColumnPick(val index: Int, val newRow: Boolean) {
    companion object {
        val starting: ColumnPick by lazy { ColumnPick(0, newRow = true) }
    }
}
