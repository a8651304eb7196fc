/*
 * Events sent to the reader; CloseEdition carries an optional set of edition UUIDs.
 */
package fi.selbenix.editions.reader

import java.util.UUID

internal sealed interface ExternalEvent {
  data class CloseEdition(val uuids: Set<UUID>?) : ExternalEvent
}
