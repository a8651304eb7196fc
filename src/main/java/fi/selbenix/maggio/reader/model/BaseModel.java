/*
 * Base for models that are read from and written to JSON objects, checked against a list of
 * required keys that each subclass extends. The JSON constructor checks those keys and keeps the
 * source object. A caller then invokes the no-argument awakeFromJSONRepresentation, which hands
 * that object to the overridable hook and releases it. Writing goes through jsonRepresentation,
 * which checks the subclass's jsonRepresentationInternal result against the same keys.
 */
package fi.selbenix.maggio.reader.model;

import fi.selbenix.common.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModel {
    // The JSON the model was created from; released once the model has awoken from it.
    private JSONObject mSourceJSONRepresentation;

    // Hook invoked by awakeFromJSONRepresentation() with the source JSON.
    public void awakeFromJSONRepresentation(JSONObject json) {
        // Do nothing, subclasses will override this if they are interested in
        // when models awake from a JSON representation.
    }

    public BaseModel() {
        super();
    }

    /**
     * isValidJSON and requiredJSONKeys are overridable calls made before the subclass constructor
     * body runs, and the message's this calls toString on a partly built object.
     */
    public BaseModel(JSONObject fromJSONRepresentation) throws JSONParsingException, JSONException {
        super();

        if (isValidJSON(fromJSONRepresentation))
            mSourceJSONRepresentation = fromJSONRepresentation;
        else
            throw new JSONParsingException("Invalid JSON dictionary for " + this + ": '" + fromJSONRepresentation + "'");
    }

    // ---- Public methods

    // Passes the source JSON to the awake hook and then drops the reference to it.
    public final void awakeFromJSONRepresentation() {
        // After the first call, and on models made with the no-arg constructor, the hook receives
        // null.
        awakeFromJSONRepresentation(mSourceJSONRepresentation);
        mSourceJSONRepresentation = null;
    }

    /**
     * A null array yields an empty list, and elements that are not JSON objects are skipped after
     * printing a stack trace, so [{...}, 5, {...}] gives two objects.
     */
    public static ArrayList<JSONObject> jsonObjectArray(JSONArray dictionaryArray) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (dictionaryArray != null) {
            for (int i = 0; i < dictionaryArray.length(); i++) {
                try {
                    result.add(dictionaryArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * A failure is reported by throwing, not by returning false. org.json's get throws
     * JSONException for a missing key, which is rethrown naming the key. An empty key list accepts
     * any object.
     */
    public boolean isValidJSON(JSONObject json) throws JSONParsingException {
        for (String key : requiredJSONKeys()) {
            try {
                if (json.get(key) == null) {
                    throw new JSONParsingException("Invalid JSON for " + this + ": '" + json + "' is missing key '" + key + "'");
                }
            } catch (JSONException e) {
                throw new JSONParsingException("Invalid JSON for " + this + ": '" + json + "' is missing key '" + key + "'", e);
            }
        }
        return true;
    }

    /**
     * Being final, it keeps subclasses from skipping the check. A JSONParsingException from
     * validation is logged with the required keys and turned into JSONException.
     */
    public final JSONObject jsonRepresentation() throws JSONException {
        JSONObject result = jsonRepresentationInternal();
        try {
            if (!isValidJSON(result)) {
                Log.warn("Invalid JSON for '" + this + "', json: '" + result + "'. Required keys '" + requiredJSONKeys() + "'.");
                throw new JSONException("Invalid internal JSON representation");
            }
            return result;
        } catch (JSONParsingException e) {
            Log.warn("Invalid JSON for '" + this + "', json: '" + result + "'. Required keys '" + requiredJSONKeys() + "'.", e);
            throw new JSONException("Invalid internal JSON representation");
        }
    }

    // ---- Internal methods

    public JSONObject jsonRepresentationInternal() throws JSONException {
        // Subclasses call super first and add their keys to the returned object, as AdInfo does.
        return new JSONObject();
    }

    public ArrayList<String> requiredJSONKeys() {
        // A new list is returned on each call, so subclasses can append to it without affecting
        // other calls.
        return new ArrayList<>();
    }
}
