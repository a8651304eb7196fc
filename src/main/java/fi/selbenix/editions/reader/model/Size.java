/*
 * Holds a width and a height as public mutable floats. The JSON constructor reads both values as
 * doubles and narrows them to float, and jsonRepresentationInternal adds them to the base class's
 * dictionary.
 */
package fi.selbenix.editions.reader.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A width and a height, read from and written to a JSON dictionary with the keys width and height.
 */
public class Size extends BaseModel {
	public float width;
	public float height;

	public Size(float aWidth, float aHeight) {
		super();
		width = aWidth;
		height = aHeight;
	}

	public Size(JSONObject aJSONRepresentation) throws JSONParsingException, JSONException {
		super(aJSONRepresentation);
		// getDouble throws JSONException when the key is missing or its value is not numeric.
		width = (float) aJSONRepresentation.getDouble("width");
		height = (float) aJSONRepresentation.getDouble("height");
	}

	@Override
	public JSONObject jsonRepresentationInternal() throws JSONException {
		JSONObject theRepresentation = super.jsonRepresentationInternal();
		theRepresentation.put("width", width);
		theRepresentation.put("height", height);
		return theRepresentation;
	}

	@Override
	public ArrayList<String> requiredJSONKeys() {
		ArrayList<String> theKeys = super.requiredJSONKeys();
		theKeys.add("width");
		theKeys.add("height");
		return theKeys;
	}
}
