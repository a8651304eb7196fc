package fi.selbenix.common

import fi.selbenix.common.interfaces.Clock
import java.util.Date

/** The device's own clock: the current date is the system time now. */
class NormalClock : Clock {
    override fun getCurrentDate(): Date = Date()
}
