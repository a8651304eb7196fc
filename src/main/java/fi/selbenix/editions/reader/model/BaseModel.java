package fi.selbenix.editions.reader.model;

import fi.selbenix.common.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public abstract class BaseModel {
	/**
	 * Holds the constructor's JSON only until awakeFromJSONRepresentation() passes it on and
	 * clears it.
	 */
	private JSONObject mSourceJSONRepresentation;
	
	public BaseModel() {
	}
	
	/**
	 * Validation runs before any subclass field is assigned. Overrides of isValidJSON,
	 * requiredJSONKeys and toString therefore see default field values here.
	 */
	public BaseModel(JSONObject aJSONRepresentation) throws JSONParsingException, JSONException {
		if (!isValidJSON(aJSONRepresentation)) {
			throw new JSONParsingException("Invalid JSON dictionary for " + this + ": '" + aJSONRepresentation + "'");
		}
		
		mSourceJSONRepresentation = aJSONRepresentation;
	}
	
	/**
	 * Collect the JSON objects of an array, skipping elements that are not objects.
	 * 
	 * @param aJSONArray The JSON array of objects, may be null.
	 * @return The objects of the array, or an empty list for a null array.
	 */
	public static ArrayList<JSONObject> jsonObjectArray(JSONArray aJSONArray) {
		ArrayList<JSONObject> theResult = new ArrayList<JSONObject>();
		if (aJSONArray != null) {
			for (int i = 0; i < aJSONArray.length(); ++i) {
				try {
					theResult.add(aJSONArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return theResult;
	}

	public final void awakeFromJSONRepresentation() {
		awakeFromJSONRepresentation(mSourceJSONRepresentation);
		// Cleared after the hook so the source JSON is handed over once. A second call passes null
		// to the hook.
		mSourceJSONRepresentation = null;
	}

	/**
	 * Subclasses can override to finish their setup from the source JSON
	 * after construction.
	 * 
	 * @param theJSONObject The JSON the model was constructed from.
	 */
	public void awakeFromJSONRepresentation(JSONObject theJSONObject) {
	}

	/**
	 * At this level the method returns true or throws. Subclasses may also return false, and the
	 * constructor turns false into JSONParsingException.
	 */
	public boolean isValidJSON(JSONObject jsonObject) throws JSONParsingException {
		for (String key : requiredJSONKeys()) {
			try {
				// A missing key makes get throw JSONException, which is rethrown below with the
				// same message.
				if (jsonObject.get(key) == null) {
					throw new JSONParsingException("Invalid JSON for " + this + ": '" + jsonObject + "' is missing key '" + key + "'");
				}
			} catch (JSONException e) {
				throw new JSONParsingException("Invalid JSON for " + this + ": '" + jsonObject + "' is missing key '" + key + "'", e);
			}
		}
		return true;
	}
	
	/**
	 * Output is checked against the same required keys as input. Either failure surfaces as
	 * JSONException.
	 */
	public final JSONObject jsonRepresentation() throws JSONException {
		JSONObject theJSONObject = jsonRepresentationInternal();
		try {
			if (isValidJSON(theJSONObject)) {
				return theJSONObject;
			}
		} catch (JSONParsingException e) {
			// Catch, warn and rethrow actual as general error.
			Log.warn("Invalid JSON for '" + this + "', json: '" + theJSONObject + "'. Required keys '" + requiredJSONKeys() + "'.", e);
			throw new JSONException("Invalid internal JSON representation");
		}
		// Warn and exit if invalid internal representation.
		Log.warn("Invalid JSON for '" + this + "', json: '" + theJSONObject + "'. Required keys '" + requiredJSONKeys() + "'.");
		throw new JSONException("Invalid internal JSON representation");
	}
	
	// Defaults for subclasses to extend.

	public JSONObject jsonRepresentationInternal() throws JSONException {
		return new JSONObject();
	}

	/**
	 * A fresh list on every call, so subclasses can append to the super result without affecting
	 * later calls.
	 */
	public ArrayList<String> requiredJSONKeys() {
		return new ArrayList<String>();
	}
}
