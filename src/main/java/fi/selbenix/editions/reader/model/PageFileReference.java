package fi.selbenix.editions.reader.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The files of one page image within the issue contents: the plain file, and for the native render
 * variant its mdf file, bitmap store and text store. Paths are relative to the issue file source.
 */
public class PageFileReference extends BaseModel {
	private String mFilePath;
	private String mMdfPath;
	private String mBitmapStorePath;
	private String mTextStorePath;

	public PageFileReference() {
		super();
	}

	public PageFileReference(JSONObject aJSONRepresentation) throws JSONParsingException, JSONException {
		super(aJSONRepresentation);
		mFilePath = aJSONRepresentation.getString("filePath");
		mMdfPath = aJSONRepresentation.optString("mdfPath", null);
		mBitmapStorePath = aJSONRepresentation.optString("bitmapStorePath", null);
		mTextStorePath = aJSONRepresentation.optString("textStorePath", null);
	}

	public String getBitmapStorePath() {
		return mBitmapStorePath;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getMdfPath() {
		return mMdfPath;
	}

	public String getTextStorePath() {
		return mTextStorePath;
	}

	@Override
	public JSONObject jsonRepresentationInternal() throws JSONException {
		JSONObject theRepresentation = super.jsonRepresentationInternal();
		theRepresentation.put("filePath", mFilePath);
		theRepresentation.putOpt("mdfPath", mMdfPath);
		theRepresentation.putOpt("bitmapStorePath", mBitmapStorePath);
		theRepresentation.putOpt("textStorePath", mTextStorePath);
		return theRepresentation;
	}

	@Override
	public ArrayList<String> requiredJSONKeys() {
		ArrayList<String> theKeys = super.requiredJSONKeys();
		theKeys.add("filePath");
		return theKeys;
	}
}
