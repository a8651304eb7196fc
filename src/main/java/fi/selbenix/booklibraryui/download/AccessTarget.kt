/*
 * Download access scope: the whole album, or one track by guid.
 */
package fi.selbenix.booklibraryui.download

import fi.selbenix.common.Guid

sealed interface AccessTarget {

    data object Album : AccessTarget

    data class Track(val guid: Guid) : AccessTarget
}
