/*
 * Pairs a thumbnail's Size with its PageFileReference. Both are built from the nested dictionaries
 * under size and fileReference and written back the same way, on top of the base class's
 * dictionary.
 */
package fi.selbenix.editions.reader.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scaled-down image of a page orientation: its size and the file that holds it.
 */
public class Thumbnail extends BaseModel {
	private Size mSize;
	private PageFileReference mFileReference;

	public Thumbnail() {
		super();
	}

	public Thumbnail(JSONObject aJSONRepresentation) throws JSONParsingException, JSONException {
		super(aJSONRepresentation);
		// Both nested dictionaries are required: getJSONObject throws when either key is missing,
		// and each nested constructor then needs its own keys, such as filePath.
		mSize = new Size(aJSONRepresentation.getJSONObject("size"));
		mFileReference = new PageFileReference(aJSONRepresentation.getJSONObject("fileReference"));
	}

	public PageFileReference getFileReference() {
		return mFileReference;
	}

	public Size getSize() {
		return mSize;
	}

	public void setSize(Size aSize) {
		mSize = aSize;
	}

	@Override
	public JSONObject jsonRepresentationInternal() throws JSONException {
		JSONObject theRepresentation = super.jsonRepresentationInternal();
		theRepresentation.put("size", mSize.jsonRepresentation());
		theRepresentation.put("fileReference", mFileReference.jsonRepresentation());
		return theRepresentation;
	}

	@Override
	public ArrayList<String> requiredJSONKeys() {
		ArrayList<String> theKeys = super.requiredJSONKeys();
		theKeys.add("size");
		theKeys.add("fileReference");
		return theKeys;
	}
}
