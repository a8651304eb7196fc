package fi.selbenix.editions.reader.model

import fi.selbenix.ads.SlotAdFlight

/** A slot ad flight to be shown as its own spread at spreadIndexInIssue. */
data class SlotAdInfo(val slotAdFlight: SlotAdFlight, val spreadIndexInIssue: Int)
