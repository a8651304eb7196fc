/*
 * Multiplexes two callbacks over one captured object by class id. Id 0 feeds an Optional to a
 * PlaylistStore handler, and any other id feeds a String to a CatalogDatabase handler.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Optional
import fi.selbenix.editions.internal.provider.CatalogDatabase
import kotlin.jvm.functions.Function1

class `PlaylistStore$$ExternalSyntheticLambda17`(captured: Any?, classId: Int) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = captured

    override fun invoke(o: Any?): Any? {
        val captured = `f$0`
        // Several lambdas share this class; the class id picks the body.
        return when (`$r8$classId`) {
            // The argument type depends on the branch: Optional for id 0, String otherwise. A
            // caller must pair the id with a matching argument, or the cast throws.
            0 -> PlaylistStore.`$r8$lambda$VpHbLvpn_tjlvSDoccBdSB8lO14`(captured as PlaylistStore?, o as Optional<*>?)
            else -> CatalogDatabase.`$r8$lambda$8yWfRPLY8VF3G1l1klGYqXZhhZY`(captured as CatalogDatabase?, o as String?)
        }
    }
}
