package fi.selbenix.maggio.library.streak

import fi.selbenix.common.Log
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale
import unnamed.sp5
import unnamed.sq5
import unnamed.tp5
import unnamed.yq5

internal class StreakItemCodec(private val zone: ZoneId, private val logWarning: (String) -> Unit = { Log.warn(it) }) {
    // Locale.ROOT keeps digits locale-independent; XXX writes "Z" for a zero offset and "+02:00"
    // style otherwise.
    private val writeFormatter = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT)

    fun listItem(item: StreakRemoteItem): StreakListItem {
        return StreakListItem(
            publisherId = item.id,
            itemDate = item.properties?.get(ITEM_DATE).date,
            actionDate = item.properties?.get(ACTION_DATE).date,
        )
    }

    // Duplicate ids in a list keep the last item; duplicate completed days collapse into one.
    fun lists(notStartedList: List<StreakRemoteItem>, startedList: List<StreakRemoteItem>, completeList: List<StreakRemoteItem>): StreakLists {
        return StreakLists(
            notStartedItems = notStartedList.associate { it.id to listItem(it) },
            startedItems = startedList.associate { it.id to listItem(it) },
            completeDays = completeList
                .mapNotNull { completeDayItem ->
                    completeDayItem.id.streakDayOrNull().also { day ->
                        if (day == null) {
                            // Bad ids are logged and dropped rather than failing the whole list.
                            logWarning("Ignoring a completed_days item with a bad ID: ${completeDayItem.id}")
                        }
                    }
                }
                .toSet(),
        )
    }

    fun properties(action: StreakAction): sq5 {
        val startDate = tp5.b(format(action.itemDate))
        val endDate = tp5.b(format(action.actionDate))

        return sq5(
            mapOf(
                ITEM_DATE to startDate,
                ACTION_DATE to endDate,
            ),
        )
    }

    private fun format(instant: Instant): String {
        // Sub-millisecond precision is dropped, and the offset is that of the given zone.
        return writeFormatter.format(instant.atZone(zone))
    }

    // Values of any other type, or failing the check, read as missing.
    private val sp5?.date: Instant?
        get() = (this as? yq5)?.takeIf(yq5::d)?.c()?.let {
            // Unparseable date strings are treated as missing.
            try {
                OffsetDateTime.parse(it).toInstant()
            } catch (e: DateTimeParseException) {
                null
            }
        }

    private companion object {
        const val ITEM_DATE = "item_date"
        const val ACTION_DATE = "action_date"
    }
}
