package fi.selbenix.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Helpers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One analytics event as the event store keeps it: its name parts as JSON array text, its
 * parameters as JSON object text (or null) and the time it was made, in seconds.
 */
class Event {

    final String nameJSON;
    final String parametersJSON;
    final long timestamp;

    Event(@NonNull JSONArray name, @Nullable JSONObject parameters) {
        this.nameJSON = name.toString();
        this.parametersJSON = parameters != null ? parameters.toString() : null;
        this.timestamp = Helpers.getDateAsSeconds();
    }

    @NonNull
    @Override
    public String toString() {
        return "Event{name=" + nameJSON + ", parameters=" + parametersJSON + ", timestamp=" + timestamp + "}";
    }
}
