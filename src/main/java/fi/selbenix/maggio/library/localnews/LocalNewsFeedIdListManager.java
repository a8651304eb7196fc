/*
 * Stores the local news feed id list in SharedPreferences as a JSON string array and announces
 * each save through a PublishSubject. getIds reads and parses the stored array. save writes it
 * with apply and then emits the ids as a list to observers.
 */
package fi.selbenix.maggio.library.localnews;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.collections.ArraysKt;

import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.PublishSubject;

public final class LocalNewsFeedIdListManager {
    public static final int $stable = 8;
    private final Gson gson;
    private final SharedPreferences preferences;
    /**
     * A PublishSubject replays nothing, so subscribers only see saves made after they subscribe.
     */
    private final PublishSubject<List<String>> updatedIds = PublishSubject.create();
    private final Observable<List<String>> updatedIdsObservable = this.updatedIds;

    public LocalNewsFeedIdListManager(SharedPreferences preferences) {
        this.preferences = preferences;
        this.gson = new Gson();
    }

    public final String[] getIds() {
        String json = this.preferences.getString("richie.local_feed_id_list", null);
        if (json == null) {
            // When no list has been saved yet, the result is an empty array rather than null.
            return new String[0];
        }
        Type type = new TypeToken<String[]>() {}.getType();
        return this.gson.fromJson(json, type);
    }

    public final Observable<List<String>> getUpdatedIdsObservable() {
        return this.updatedIdsObservable;
    }

    public final void save(String[] ids) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString("richie.local_feed_id_list", this.gson.toJson(ids));
        edit.apply();
        // The emission happens right after apply, so observers may run before the write reaches
        // disk.
        this.updatedIds.onNext(ArraysKt.toList(ids));
    }
}
