/*
 * Maps instants to calendar days in the zone and back; startOfNextDay goes from instant to day,
 * adds one day, then takes that day's first instant. In a zone two hours ahead of UTC, 23:30 UTC
 * already falls on the next local day.
 */
package fi.selbenix.maggio.library.streak;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Calendar-day helper that converts between instants and local days in a fixed zone.
 */
public final class StreakCalendar {
    private final ZoneId zone;

    public StreakCalendar(ZoneId zone) {
        this.zone = zone;
    }

    public final ZoneId getZone() {
        return zone;
    }

    public final LocalDate day(Instant instant) {
        LocalDate date = instant.atZone(zone).toLocalDate();
        return date;
    }

    public final Instant startOfDay(LocalDate day) {
        Instant start = day.atStartOfDay(zone).toInstant();
        return start;
    }

    public final Instant startOfNextDay(Instant instant) {
        LocalDate nextDay = day(instant).plusDays(1L);
        return startOfDay(nextDay);
    }
}
