/*
 * Converts between a LocalDate and its ISO yyyy-MM-dd item id.
 */
package fi.selbenix.maggio.library.streak;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import kotlin.text.Regex;

public final class StreakCalendarKt {
    private static final Regex ITEM_ID_PATTERN = new Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}");

    public static final LocalDate streakDayOrNull(String itemId) {
        // The regex must match the whole string; digits of the right shape that name no real day,
        // such as month 13, then fail LocalDate.parse and also give null.
        if (!ITEM_ID_PATTERN.matches(itemId)) {
            return null;
        } else {
            try {
                return LocalDate.parse(itemId);
            } catch (DateTimeParseException e) {
                return null;
            }
        }
    }

    public static final String toItemId(LocalDate date) {
        return date.toString();
    }
}
