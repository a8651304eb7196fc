/*
 * Builds a dialog that asks the user whether to jump to a synced audio position or stay at the
 * saved one, and hands back the answer as a Single. alertForPositionChoice first gets a formatter
 * from formatterForPositions, which picks a format from how far apart the two positions are. It
 * formats both positions as whole seconds and then shows the dialog inside Singles.fromClosure,
 * where each button resolves and a cancel rejects. The Activity overload only reads four format
 * strings from resources and passes them to the String overload, which holds the formatting rule.
 */
package fi.selbenix.booklibraryui.audiobooks;

import android.app.Activity;
import android.app.AlertDialog;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.Log;
import fi.selbenix.common.rx.Singles;
import fi.selbenix.rxjava.Single;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Convenience factory that creates alerts to present to the user when synced audio position differs
 * from saved position.
 */
public final class SyncedAudioPositionAlertFactory {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final SyncedAudioPositionAlertFactory INSTANCE = new SyncedAudioPositionAlertFactory();

    private SyncedAudioPositionAlertFactory() {}

    /**
     * Error passed to reject when the dialog is cancelled without a button press, so callers can
     * tell a dismissal apart from a failure to show the dialog.
     */
    public static final class CloseAlertException extends Exception {
        public static final CloseAlertException INSTANCE = new CloseAlertException();

        private CloseAlertException() {}
    }

    
    public final Single<Position> alertForPositionChoice(PositionChoicePrompt prompt, Activity hostActivity) {
        Function1 timeFormatter = formatterForPositions$booklibraryui(prompt.getSavedElapsed(), prompt.getSyncedElapsed(), hostActivity);
        // Elapsed values are milliseconds, and integer division truncates them, e.g. 90500 ms
        // becomes 90 seconds. The first string is the saved position and the second the synced
        // one, and the message resource receives them in that order.
        String shortTimestamp = (String) timeFormatter.invoke(Integer.valueOf((int) (prompt.getSavedElapsed() / 1000)));
        String fullTimestamp = (String) timeFormatter.invoke(Integer.valueOf((int) (prompt.getSyncedElapsed() / 1000)));
        return Singles.INSTANCE.fromClosure((resolve, reject) -> {
                    try {
                        new AlertDialog.Builder(hostActivity)
                                .setTitle(hostActivity.getString(R.string.audiobooks_position_choice_audio_title))
                                .setMessage(hostActivity.getString(R.string.audiobooks_position_choice_audio_message, shortTimestamp, fullTimestamp))
                                .setPositiveButton(hostActivity.getString(R.string.audiobooks_position_choice_buttons_jump), (dialog, which) -> {
                                    // The positive button resolves with the synced position and
                                    // the negative button with the saved one; neither rejects.
                                    resolve.invoke(prompt.getSynced());
                                })
                                .setNegativeButton(hostActivity.getString(R.string.audiobooks_position_choice_buttons_stay), (dialog, which) -> {
                                    resolve.invoke(prompt.getSaved());
                                })
                                .setOnCancelListener(dialog -> {
                                    reject.invoke(CloseAlertException.INSTANCE);
                                })
                                .create().show();
                    } catch (Exception e) {
                        // An exception thrown while building or showing the dialog is logged and
                        // passed to reject, so the Single fails instead of the exception leaving
                        // the closure.
                        Log.warn("Error showing alert: " + e);
                        reject.invoke(e);
                    }
                    return Unit.INSTANCE;
                });
    }

    
    public final Function1 formatterForPositions$booklibraryui(long savedElapsed, long syncedElapsed, Activity hostActivity) {
        String hoursSeparator = hostActivity.getString(R.string.audiobooks_position_choice_time_format_hours_separator);
        String minutesSeparator = hostActivity.getString(R.string.audiobooks_position_choice_time_format_minutes_separator);
        String minutesSuffix = hostActivity.getString(R.string.audiobooks_position_choice_time_format_minutes_suffix);
        String secondsSuffix = hostActivity.getString(R.string.audiobooks_position_choice_time_format_seconds_suffix);
        return formatterForPositions$booklibraryui(savedElapsed, syncedElapsed, hoursSeparator, minutesSeparator,
                minutesSuffix, secondsSuffix);
    }

    
    public final Function1 formatterForPositions$booklibraryui(long savedElapsed, long syncedElapsed, String hoursSeparator, String minutesSeparator, String minutesSuffix, String secondsSuffix) {
        // Positions within five minutes of each other are shown with separators and seconds
        final boolean SHOW_SEPARATORS = Math.abs(savedElapsed - syncedElapsed) <= 5 * 60 * 1000;
        
        
        // The returned function takes whole seconds. When the flag is true it passes the minutes
        // separator, otherwise the minutes suffix, and it also passes the same flag as the sixth
        // argument. Both positions go through one function, so they always get the same format.
        return (Function1<Integer, String>) seconds -> {
            return DurationFormatter.INSTANCE.formatSeconds(seconds, hoursSeparator,
                    SHOW_SEPARATORS ? minutesSeparator : minutesSuffix, false, secondsSuffix,
                    SHOW_SEPARATORS, false);
        };
    }
}
