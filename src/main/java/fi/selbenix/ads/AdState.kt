/*
 * Names five states, with a static check that groups three of them as present or pending on disk.
 */
package fi.selbenix.ads

enum class AdState {
    EXISTS, COPYING, DOWNLOADING, DELETED, NEW;

    companion object {
        @JvmStatic
        fun isOrWillBeAvailableOnDisk(state: AdState?): Boolean {
            // A null state returns false, as DELETED and NEW do.
            return state == EXISTS || state == COPYING || state == DOWNLOADING
        }
    }
}
