/*
 * Meters free article reads per calendar month, keeping the used article ids and the time of the
 * latest use in one map under a single store key. Every read goes through checkedPersistedValues,
 * which wipes the stored map when its timestamp is missing or falls in another month, so counts
 * reset when the month changes. An id has access once it is recorded, and useFreeArticle records
 * ids only while free articles remain. The constructor schedules, through the injected timer
 * factory, a callback at the next month start that re-arms itself and then notifies the optional
 * listener.
 */
package fi.selbenix.maggio.library.paywall;

import fi.selbenix.common.interfaces.Clock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class NewsPaywallMeter {
    public static final int $stable = 8;

    private final NewsPaywallMeterConfig meterConfig;
    private final MeterDataStore meterDataStore;
    private final Clock clock;
    /**
     * Called with the moment to fire and the callback to run; whatever it returns is ignored.
     */
    private final Function2<Date, Function0<Unit>, ?> timerFactory;

    /**
     * Optional; periodChangedCallback invokes it on each month change, and a null value is
     * skipped.
     */
    private Function0<Unit> periodChangeListener;

    /**
     * Static entry that forwards to periodChangedCallback for the given meter.
     */
    public static Unit $r8$lambda$XyGbhdo4BW_UTSQTHCYYu4kIV14(NewsPaywallMeter newsPaywallMeter) {
        return periodChangedCallback(newsPaywallMeter);
    }

    public NewsPaywallMeter(
            NewsPaywallMeterConfig meterConfig,
            MeterDataStore meterDataStore,
            Clock clock,
            Function2<Date, Function0<Unit>, ?> timerFactory) {
        this.meterConfig = meterConfig;
        this.meterDataStore = meterDataStore;
        this.clock = clock;
        this.timerFactory = timerFactory;
        // Arming the timer here means each instance starts its own repeating chain of month-change
        // callbacks as soon as it is built.
        scheduleTimerToNotifyWhenPeriodChanges();
    }

    public final NewsPaywallMeterConfig getMeterConfig() {
        return meterConfig;
    }

    public final boolean hasAccessTo(String articleId) {
        Objects.requireNonNull(articleId, "articleId");
        return idsWithAccess().contains(articleId);
    }

    public final void useFreeArticle(String articleId) {
        Objects.requireNonNull(articleId, "articleId");
        // Once the quota is reached, further calls record nothing, so the id gains no access.
        if (getAreAllFreeArticlesUsed()) {
            return;
        }

        // The map returned is a copy or a fresh one, so changes below reach the store only through
        // the set call at the end.
        Map<String, Object> persistedValues = checkedPersistedValues();
        String[] usedIdsPersisted = (String[]) persistedValues.get("UsedIds");
        if (usedIdsPersisted == null) {
            usedIdsPersisted = new String[0];
        }

        ArrayList<String> updatedIds = new ArrayList<>(Arrays.asList(usedIdsPersisted));
        // No duplicate check: recording an id that is already present adds it again and uses up
        // another free article.
        updatedIds.add(articleId);

        persistedValues.put("UsedIds", updatedIds.toArray(new String[0]));
        // Stamping the current time on each write keeps the record in the month of the latest use.
        persistedValues.put("CalendarPeriod", clock.getCurrentDate().getTime());

        meterDataStore.set("RichieNewsPaywall", persistedValues);
    }

    public final int numberOfRemainingFreeArticles() {
        // Clamped at zero: with 5 allowed and 7 recorded, 5 - 7 = -2 becomes 0.
        int remaining = meterConfig.getFreeArticlesPerPeriod() - numberOfUsedFreeArticles();
        return remaining < 0 ? 0 : remaining;
    }

    /**
     * Counts list entries, so an id recorded twice counts twice.
     */
    public final int numberOfUsedFreeArticles() {
        return idsWithAccess().size();
    }

    public final int getFreeArticlesPerPeriod() {
        return meterConfig.getFreeArticlesPerPeriod();
    }

    public final boolean getAreAllFreeArticlesUsed() {
        return numberOfRemainingFreeArticles() == 0;
    }

    public final String getRemainingFreeArticlesStateText() {
        int remaining = numberOfRemainingFreeArticles();
        return meterConfig.getFreeArticlesFormatString().formattedForCount(remaining);
    }

    public final String getGetAccessText() {
        return meterConfig.getGetAccessString();
    }

    public final Function0<Unit> getPeriodChangeListener() {
        return periodChangeListener;
    }

    public final void setPeriodChangeListener(Function0<Unit> function) {
        periodChangeListener = function;
    }

    public final void debug_resetMeter() {
        // An empty map has no CalendarPeriod, so the next read treats it as a new period and
        // starts from zero.
        LinkedHashMap persistedValues = new LinkedHashMap();
        meterDataStore.set("RichieNewsPaywall", persistedValues);
    }

    private Map<String, Object> checkedPersistedValues() {
        Map<String, Object> persistedValues = meterDataStore.get("RichieNewsPaywall");
        if (persistedValues == null) {
            persistedValues = new LinkedHashMap<>();
        }

        Long period = (Long) persistedValues.get("CalendarPeriod");
        // A missing timestamp or one from another month clears the store even on a read-only call,
        // so a timestamp from the last day of one month is wiped on the first read in the next.
        if (!isDateInCurrentPeriod(this, period != null ? new Date(period.longValue()) : null)) {
            LinkedHashMap<String, Object> newValues = new LinkedHashMap<>();
            meterDataStore.set("RichieNewsPaywall", newValues);
            return newValues;
        }
        // Returns a copy so callers can modify it freely.
        return new LinkedHashMap<>(persistedValues);
    }

    /**
     * Compares year and month in the default time zone; the same month in two different years
     * counts as a different period.
     */
    private static boolean isDateInCurrentPeriod(NewsPaywallMeter newsPaywallMeter, Date date) {
        if (date == null) {
            return false;
        }

        Calendar previousCalendar = new GregorianCalendar();
        previousCalendar.setTime(date);

        Calendar currentCalendar = new GregorianCalendar();
        currentCalendar.setTime(newsPaywallMeter.clock.getCurrentDate());

        int currentYear = currentCalendar.get(Calendar.YEAR);
        int previousYear = previousCalendar.get(Calendar.YEAR);
        if (currentYear == previousYear) {
            int currentMonth = currentCalendar.get(Calendar.MONTH);
            int previousMonth = previousCalendar.get(Calendar.MONTH);
            return currentMonth == previousMonth;
        }
        return false;
    }

    private final List<String> idsWithAccess() {
        String[] ids = (String[]) checkedPersistedValues().get("UsedIds");
        // A missing UsedIds entry gives an empty list, which means no access and zero used.
        return ArraysKt.toList(ids != null ? ids : new String[0]);
    }

    private final void scheduleTimerToNotifyWhenPeriodChanges() {
        Date startOfNextPeriod = startOfNextPeriod();
        timerFactory.invoke(startOfNextPeriod, () -> periodChangedCallback(this));
    }

    private static final Unit periodChangedCallback(NewsPaywallMeter newsPaywallMeter) {
        // Re-arming before notifying keeps the next timer scheduled even if the listener throws.
        newsPaywallMeter.scheduleTimerToNotifyWhenPeriodChanges();
        Function0<Unit> function0 = newsPaywallMeter.periodChangeListener;
        if (function0 != null) {
            function0.invoke();
        }
        return Unit.INSTANCE;
    }

    private final Date startOfNextPeriod() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(clock.getCurrentDate());
        // The day is set to 1 before the month is advanced; otherwise, from the 31st of a month,
        // adding one month to a shorter month would roll past it into the month after.
        calendar.set(5, 1);
        // Calendar is lenient, so month 11 + 1 rolls over to January of the next year.
        calendar.set(2, calendar.get(2) + 1);
        // Hour of day, minute and second are zeroed; milliseconds keep the current value.
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        Date time = calendar.getTime();
        Intrinsics.checkNotNullExpressionValue(time, "<get-time>(...)");
        return time;
    }
}
