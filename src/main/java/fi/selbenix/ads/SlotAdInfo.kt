package fi.selbenix.ads

import java.net.URL
import java.util.UUID

/** An ad that the slot ad selector lists: its uuid, identifier and package url. */
data class SlotAdInfo(val uuid: UUID, val identifier: String, val url: URL)
