/*
 * Converts between remote streak items and local list, day and action models. Reads parse the
 * item_date and action_date properties into instants. Writes format an action's two instants into
 * a JSON object in the configured zone. The same two keys are used both ways.
 */
package fi.selbenix.maggio.library.streak

import fi.selbenix.common.Log
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class StreakItemCodec(private val zone: ZoneId, private val logWarning: (String) -> Unit = { Log.warn(it) }) {
    // XXX prints Z for a zero offset and otherwise something like +02:00; milliseconds always have
    // three digits.
    private val writeFormatter = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT)

    fun listItem(item: StreakRemoteItem): StreakListItem {
        return StreakListItem(
            publisherId = item.id,
            itemDate = item.properties?.get(ITEM_DATE).date,
            actionDate = item.properties?.get(ACTION_DATE).date,
        )
    }

    fun lists(read: List<StreakRemoteItem>, shared: List<StreakRemoteItem>, completedDays: List<StreakRemoteItem>): StreakLists {
        // Read and shared maps are keyed by item ID, so on duplicate IDs the later item wins.
        return StreakLists(
            read = read.associate { it.id to listItem(it) },
            shared = shared.associate { it.id to listItem(it) },
            completedDays = completedDays
                .mapNotNull { completeDayItem ->
                    StreakCalendarKt.streakDayOrNull(completeDayItem.id).also { day ->
                        if (day == null) {
                            // Items whose ID is not a valid day are logged and dropped rather than
                            // failing the whole list.
                            logWarning("Ignoring a completed_days item with a bad ID: ${completeDayItem.id}")
                        }
                    }
                }
                .toSet(),
        )
    }

    fun properties(action: StreakAction): JsonObject {
        val startDate = JsonPrimitive(format(action.itemDate))
        val endDate = JsonPrimitive(format(action.actionDate))

        return JsonObject(
            mapOf(
                ITEM_DATE to startDate,
                ACTION_DATE to endDate,
            ),
        )
    }

    private fun format(instant: Instant): String {
        return writeFormatter.format(instant.atZone(zone))
    }

    // Missing keys, null, non-string or non-primitive values and unparseable strings all yield
    // null; parsing expects an ISO offset date-time like the writer emits.
    private val JsonElement?.date: Instant?
        get() = (this as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content?.let {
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
