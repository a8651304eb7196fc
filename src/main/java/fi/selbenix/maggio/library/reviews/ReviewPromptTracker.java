/*
 * Stores the review-prompt history in SharedPreferences: a count of read issues, a bounded list of
 * app launch times and the time of the last prompt. Dates pass through one Gson instance as JSON
 * strings in a fixed text format, and every write goes through an editor committed with apply().
 * Each getter reads the preferences on every call, so the object caches no values of its own.
 */
package fi.selbenix.maggio.library.reviews;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ReviewPromptTracker {
    public static final int $stable = 8;
    private SharedPreferences sharedPreferences;
    private final Gson gson;
    private final int maxAppLaunchesToKeep;

    public ReviewPromptTracker(int maxAppLaunchesToKeep, SharedPreferences sharedPreferences) {
        this.maxAppLaunchesToKeep = maxAppLaunchesToKeep;
        this.sharedPreferences = sharedPreferences;

        // The pattern stops at seconds, so stored dates lose their milliseconds. Reads and writes
        // must both use this Gson so the text format matches.
        gson = new GsonBuilder().setDateFormat("EEE, d MMM y HH:mm:ss zzz").create();
    }

    public final int getIssuesRead() {
        return sharedPreferences.getInt("richie.review_prompt.issues_read", 0);
    }

    /** Counts an edition issue that the reader opened. */
    public final void onIssueRead() {
        // Read-then-write: the stored count goes up by one from whatever getIssuesRead returns,
        // starting from 0 when the key is absent.
        sharedPreferences.edit().putInt("richie.review_prompt.issues_read", getIssuesRead() + 1).apply();
    }

    public final List<Date> getAppLaunches() {
        // A missing key yields the empty JSON array, so a fresh install reads an empty list.
        // Entries keep the order in which they were appended, oldest first.
        String json = sharedPreferences.getString("richie.review_prompt.app_launches_2", "[]");
        if (json == null) {
            json = "[]";
        }

        Type type = new TypeToken<List<Date>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public final void onAppLaunch() {
        // The parsed list is copied into an ArrayList before anything is added to it.
        List<Date> launches = new ArrayList<>(getAppLaunches());
        launches.add(new Date());
        // Trims to the newest maxAppLaunchesToKeep entries. With a limit of 10 and 10 stored, the
        // new launch makes 11 and the oldest is dropped. A limit of 0 leaves an empty list.
        if (launches.size() > maxAppLaunchesToKeep) {
            launches = launches.subList(launches.size() - maxAppLaunchesToKeep, launches.size());
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("richie.review_prompt.app_launches_2", gson.toJson(launches));
        editor.apply();
    }

    public final void onPromptRequested() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("richie.review_prompt.last_prompt_date_2", gson.toJson(new Date()));
        editor.apply();
    }

    public final Date getLastPromptDate() {
        // Returns null until onPromptRequested has written a date.
        String json = sharedPreferences.getString("richie.review_prompt.last_prompt_date_2", null);
        if (json == null) {
            return null;
        }

        Type type = new TypeToken<Date>() {}.getType();
        return gson.fromJson(json, type);
    }
}
