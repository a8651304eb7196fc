/*
 * Parses a link's area, given as [x, y, width, height], into a RectF of edges, and writes it back
 * in the same form. A missing key or a bad URL makes parsing throw. The no-argument constructor
 * starts with both fields null, and a null field is left out of the JSON.
 */
package fi.selbenix.editions.reader.model;

import android.graphics.RectF;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link of a page: the tappable area, in page coordinates, and the URL it opens. Stored as JSON
 * with the keys area ([x, y, width, height]) and url.
 */
public class ContentDataLink extends BaseModel {
	private RectF mArea;
	private URL mURL;

	public ContentDataLink() {
		super();
	}

	public ContentDataLink(JSONObject aJSONRepresentation) throws JSONParsingException, JSONException {
		super(aJSONRepresentation);
		JSONArray theArea = aJSONRepresentation.getJSONArray("area");
		float x = (float) theArea.getDouble(0);
		float y = (float) theArea.getDouble(1);
		// Width and height become right and bottom edges. For example, [10, 20, 100, 50] gives
		// left 10, top 20, right 110, bottom 70.
		mArea = new RectF(x, y, x + (float) theArea.getDouble(2), y + (float) theArea.getDouble(3));
		try {
			mURL = new URL(aJSONRepresentation.getString("url"));
		} catch (MalformedURLException e) {
			// The MalformedURLException is kept as the cause, and the message holds the whole link
			// JSON.
			throw new JSONParsingException("Invalid link URL in '" + aJSONRepresentation + "'", e);
		}
	}

	public RectF getArea() {
		return mArea;
	}

	public void setArea(RectF anArea) {
		mArea = anArea;
	}

	public URL getUrl() {
		return mURL;
	}

	public void setURL(URL aURL) {
		mURL = aURL;
	}

	@Override
	public JSONObject jsonRepresentationInternal() throws JSONException {
		JSONObject theRepresentation = super.jsonRepresentationInternal();
		if (mArea != null) {
			JSONArray theArea = new JSONArray();
			theArea.put(mArea.left);
			theArea.put(mArea.top);
			// width() and height() turn the edges back into sizes, so [10, 20, 100, 50] is written
			// out as it was read.
			theArea.put(mArea.width());
			theArea.put(mArea.height());
			theRepresentation.put("area", theArea);
		}
		if (mURL != null) {
			theRepresentation.put("url", mURL.toString());
		}
		return theRepresentation;
	}

	@Override
	public ArrayList<String> requiredJSONKeys() {
		// Adds to the base class's keys rather than replacing them.
		ArrayList<String> theKeys = super.requiredJSONKeys();
		theKeys.add("area");
		theKeys.add("url");
		return theKeys;
	}
}
