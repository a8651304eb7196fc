/*
 * Resolves the reader's body text size in points, and every returned or stored size is snapped to
 * one of the fixed steps. A size saved in shared preferences takes priority. Without one, the size
 * is derived from the system font scale. setBodyPt snaps its value before writing it.
 */
package fi.selbenix.editions.reader.reflow;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

public final class EditionsReflowTextSize {
    public static final int $stable = 0;

    @NotNull
    public static final EditionsReflowTextSize INSTANCE = new EditionsReflowTextSize();

    @NotNull
    private static final String PREFERENCES_NAME = "richie-editions-reflow";

    @NotNull
    private static final String BODY_PT_KEY = "fi.selbenix.reflow.bodyPt";
    private static final double DEFAULT_BODY_PT = 17.5d;
    private static final List<Double> steps = CollectionsKt.listOf(Double.valueOf(14.0d), Double.valueOf(15.5d), Double.valueOf(17.5d), Double.valueOf(20.0d), Double.valueOf(23.0d), Double.valueOf(26.5d));

    private EditionsReflowTextSize() {
    }

    private final SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("richie-editions-reflow", 0);
    }

    public final double bodyPt(@NotNull Context context) {
        // A stored value of zero or less means no user choice, and that includes the 0 default
        // returned when nothing has been saved.
        float savedPt = preferences(context).getFloat(BODY_PT_KEY, 0.0f);
        return savedPt > 0.0f ? nearestStep(savedPt) : systemDefault(context.getResources().getConfiguration().fontScale);
    }

    @NotNull
    public final List<Double> getSteps() {
        return steps;
    }

    /**
     * Scans linearly for the step closest to pt. On a tie the earlier, smaller step is kept,
     * because only a strictly smaller distance replaces it: 18.75 gives 17.5. It throws
     * NoSuchElementException only if steps is empty.
     */
    public final double nearestStep(double pt) {
        Object nearest;
        Iterator<Double> it = steps.iterator();
        if (it.hasNext()) {
            nearest = it.next();
            if (it.hasNext()) {
                double nearestValue = ((Number) nearest).doubleValue();
                double nearestDistance = Math.abs(nearestValue - pt);
                do {
                    Object candidate = it.next();
                    double candidateValue = ((Number) candidate).doubleValue();
                    double distance = Math.abs(candidateValue - pt);
                    if (Double.compare(nearestDistance, distance) > 0) {
                        nearest = candidate;
                        nearestDistance = distance;
                    }
                } while (it.hasNext());
            }
        } else {
            throw new NoSuchElementException();
        }
        return ((Number) nearest).doubleValue();
    }

    public final void setBodyPt(@NotNull Context context, double pt) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(BODY_PT_KEY, (float) INSTANCE.nearestStep(pt));
        // apply updates the in-memory preferences at once, so bodyPt sees the new value
        // immediately, but the value reaches disk asynchronously.
        edit.apply();
    }

    /**
     * Scales the 17.5 pt default by the system font scale. For example, a scale of 1.3 gives
     * 22.75, which snaps to 23.0.
     */
    public final double systemDefault(float fontScale) {
        return nearestStep(DEFAULT_BODY_PT * fontScale);
    }
}
