package fi.selbenix.maggio.library.n4k

import fi.selbenix.common.coroutines.launchWithOuterScope

import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.merge

/**
 * The current news day.
 *
 * [value] is the current date's ISO form in [zone], or in the device zone when [zone] is null.
 * It is re-evaluated at midnight in that zone and whenever `foreground` or `clockChanged` emit;
 * [changed] emits exactly when the value actually changes.
 */
class News4000Today(
    private val zone: ZoneId?,
    private val clock: Clock,
    foreground: Flow<Unit>,
    clockChanged: Flow<Unit>,
    private val scope: CoroutineScope,
    private val deviceZone: () -> ZoneId = { ZoneId.systemDefault() },
) {
    private var midnightTimer: Job? = null

    private val changes = News4000ChangeSignal()

    // Declared after the constructor properties and changes so that date() can read clock and
    // zone; it holds a date before init starts collecting signals.
    var value: String = date().toString()
        private set

    val changed: Flow<Unit> = changes.flow

    /**
     * [changed], or an empty flow when no [zone] is configured.
     */
    val changedForSectionFronts: Flow<Unit> = if (zone == null) emptyFlow() else changed

    init {
        scope.launchWithOuterScope {
            merge(foreground, clockChanged).collect { update() }
        }
        scheduleMidnight()
    }

    private fun currentZone() = zone ?: deviceZone()

    private fun date() = clock.instant().atZone(currentZone()).toLocalDate()

    private fun scheduleMidnight() {
        // Cancelling first keeps at most one timer armed, since every update call re-arms it.
        midnightTimer?.cancel()

        val zone = currentZone()
        val now = clock.instant()
        // atStartOfDay gives the first valid time of the next day, which is not 00:00 when a
        // daylight-saving gap starts at midnight. At 23:30 local time the delay is 30 minutes,
        // 1_800_000 ms.
        val midnight =
            now.atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant()

        midnightTimer =
            scope.launchWithOuterScope {
                delay(Duration.between(now, midnight).toMillis())
                // Through scheduleMidnight, update arms the following day's timer.
                update()
            }
    }

    /** Runs at midnight, when the app moves to the foreground and when the clock or zone
     * changes. A no-op when the date has not changed. */
    internal fun update() {
        // `update` also runs on zone/clock changes, which reset the definition of "midnight":
        // re-arm the timer so the next rollover follows the new zone rather than the one the timer
        // was created under.
        scheduleMidnight()

        val date = date().toString()
        // Repeated foreground or clock signals on the same day stop here without emitting.
        if (date == value) return
        value = date

        changes.send()
    }

    companion object {
        /** The device's current date. */
        fun device() = LocalDate.now().toString()

        /** The UTC date of [epochMillis]. */
        fun frozen(epochMillis: Long): String =
            Instant
                .ofEpochMilli(epochMillis)
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
                .toString()
    }
}
