/*
 * Maps the config gradient kind onto display gradient types; LINEAR becomes AXIAL, the only
 * constant.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.GradientKind

enum class DisplayGradientType {
    AXIAL;

    companion object {
        fun fromGradientKind(kind: GradientKind): DisplayGradientType = when (kind) {
            GradientKind.LINEAR -> AXIAL
        }
    }
}
