/*
 * Decides when to ask the reader to rate the app, and shows that request as a two-button dialog.
 * Its thresholds come from a ReviewPromptConfig. Its history comes from a ReviewPromptTracker that
 * it builds over the given SharedPreferences and exposes through getTracker, so launches and read
 * issues can be recorded on it. opportunityToDisplayPrompt shows a prompt only after the
 * configured number of days since the last one has passed. Then either recent launches must be
 * frequent enough or enough issues must have been read. A dialog that shows stamps the tracker's
 * last-prompt date.
 */
package fi.selbenix.maggio.library.reviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.model.AppDebugInfoProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ReviewPromptManager {
    public static final int $stable = ReviewPromptTracker.$stable | AppDebugInfoProvider.$stable
            | ReviewPromptConfig.$stable;
    private final ReviewPromptConfig config;
    private final ReviewPromptTracker tracker;
    private final AppDebugInfoProvider appDebugInfoProvider;

    public ReviewPromptManager(ReviewPromptConfig config, SharedPreferences sharedPreferences, AppDebugInfoProvider appDebugInfoProvider) {
        this.config = config;
        this.appDebugInfoProvider = appDebugInfoProvider;

        // Keeps twice the configured launch count, so the window checked in
        // opportunityToDisplayPrompt can be filled from the stored history. With times = 5, the
        // tracker stores the 10 newest launches.
        tracker = new ReviewPromptTracker(config.getAppLaunches().getTimes() * 2, sharedPreferences);
    }

    public final ReviewPromptTracker getTracker() {
        return tracker;
    }

    public final void opportunityToDisplayPrompt(Context context) {
        Date lastDate = tracker.getLastPromptDate();
        // With no stored prompt date, the cool-down check is skipped. Otherwise a prompt newer
        // than now minus minimumDaysBetweenPrompts days blocks this call. With 30 days and a
        // prompt 10 days ago, the method returns. A prompt exactly 30 days ago compares equal and
        // passes.
        if (lastDate != null) {
            Calendar diff = Calendar.getInstance();
            diff.add(Calendar.DAY_OF_YEAR, -config.getMinimumDaysBetweenPrompts());

            if (lastDate.compareTo(diff.getTime()) > 0) {
                return;
            }
        }

        List<Date> appLaunches = tracker.getAppLaunches();
        // Only the newest `times` launches are judged. onAppLaunch appends, so stored launches run
        // oldest first and the tail sublist is taken. With 10 stored and times = 5, entries 5 to 9
        // remain.
        if (appLaunches.size() > config.getAppLaunches().getTimes()) {
            appLaunches = appLaunches.subList(appLaunches.size() - config.getAppLaunches().getTimes(), appLaunches.size());
        }

        Date firstAppLaunch = CollectionsKt.firstOrNull(appLaunches);
        if (firstAppLaunch != null) {
            Calendar diff = Calendar.getInstance();
            diff.add(Calendar.DAY_OF_YEAR, -config.getAppLaunches().getPeriodDays());
            // Launch rule: there must be at least `times` launches, and the oldest of them must
            // fall within the last periodDays days. With times = 5 and periodDays = 7, five
            // launches whose earliest was 3 days ago show the prompt. If the earliest was 8 days
            // ago, control falls through to the issue count.
            if (appLaunches.size() >= config.getAppLaunches().getTimes() && firstAppLaunch.compareTo(diff.getTime()) >= 0) {
                showPrompt(context);
                return;
            }
        }

        // Fallback rule, also reached when there are no launches at all. The tracker only ever
        // increments this count, so once it meets editionsIssuesRead, this path prompts every time
        // the cool-down above has run out.
        if (tracker.getIssuesRead() < config.getEditionsIssuesRead()) {
            return;
        }

        showPrompt(context);
    }

    /**
     * Both buttons share one listener that branches on which button was pressed. Any other button
     * value does nothing.
     */
    private void showPrompt(Context context) {
        DialogInterface.OnClickListener onClickListener = (DialogInterface dialog, int which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Opens the store's market URI for this app's package. When no activity can
                    // handle it, the error is logged and the dialog is still dismissed.
                    Uri url = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent openMarket = new Intent(Intent.ACTION_VIEW, url);
                    try {
                        context.startActivity(openMarket);
                    } catch (ActivityNotFoundException anfe) {
                        Log.error("Unable to open play store for review");
                    }
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };

        String appname = appDebugInfoProvider.getAppName();

        ReviewPromptTextConfig textConfig = config.getTextConfig();
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Only the title has {{appname}} replaced, matched case-sensitively. The message is used
        // exactly as configured.
        dialog.setTitle(StringsKt.replace(textConfig.getTitle(), "{{appname}}", appname, false));
        dialog.setMessage(textConfig.getMessage());
        dialog.setPositiveButton(textConfig.getYesText(), onClickListener);
        dialog.setNegativeButton(textConfig.getNoText(), onClickListener);
        try {
            dialog.create().show();
            // The prompt date is stored only after show() returns. If building or showing throws,
            // no date is written, so a later opportunity may try again.
            tracker.onPromptRequested();
        } catch (Exception e) {
            Log.error("Error trying to show the review prompt");
        }
    }

}
