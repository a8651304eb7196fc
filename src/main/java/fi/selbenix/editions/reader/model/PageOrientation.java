/*
 * Holds the resources of a page for one orientation: its file reference, sizes, thumbnails,
 * content links and optional crosswords. It is built from JSON and written back through the
 * BaseModel contract. orientation, pageFileReference and pageSize are required and the rest are
 * optional. Thumbnails and links are built through their own model constructors, while crosswords
 * go through Gson. The owning Page sets the mPage back-reference, and setContentData can later
 * replace the links and crosswords.
 */
package fi.selbenix.editions.reader.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import fi.selbenix.common.Log;
import fi.selbenix.common.Orientation;
import fi.selbenix.editions.reader.crosswords.CrosswordsPageModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A PageOrientation describes the resources of a page for one orientation, normally: {PORTRAIT, LANDSCAPE}.
 * 
 */
public class PageOrientation extends BaseModel {
	private Orientation mOrientation;
	private PageFileReference mPageFileReference;
	private Size mPageSize;
	private Size mOriginalPageSize;
	private ArrayList<Thumbnail> mThumbnails;
	private ArrayList<ContentDataLink> mLinks;
	private CrosswordsPageModel mCrosswords;
	
	/**
	 * Back-reference set by Page. It is never serialized and stays null until a Page adopts this
	 * orientation.
	 */
	private Page mPage;
	
	public PageOrientation() {
		super();
	}
	
	/**
	 * BaseModel checks the three required keys before these reads, so the first three lookups
	 * below find their keys present.
	 */
	public PageOrientation(JSONObject aJSONRepresentation) throws JSONParsingException, JSONException {
		super(aJSONRepresentation);

		mOrientation = Orientation.fromInt(aJSONRepresentation.getInt("orientation"));
		mPageFileReference = new PageFileReference(aJSONRepresentation.getJSONObject("pageFileReference"));
		mPageSize = new Size(aJSONRepresentation.getJSONObject("pageSize"));

		if (aJSONRepresentation.has("originalPageSize")) {
			mOriginalPageSize = new Size(aJSONRepresentation.getJSONObject("originalPageSize"));
		}

		// jsonObjectArray skips elements that are not objects, so this list can be shorter than
		// the JSON array.
		if (aJSONRepresentation.has("thumbnails")) {
			ArrayList<Thumbnail> aThmbnails = new ArrayList<Thumbnail>();
			for (JSONObject jsonObject : jsonObjectArray(aJSONRepresentation.getJSONArray("thumbnails"))) {
				aThmbnails.add(new Thumbnail(jsonObject));
			}
			mThumbnails = aThmbnails;
		}

		if (aJSONRepresentation.has("links")) {
			ArrayList<ContentDataLink> aLinks = new ArrayList<ContentDataLink>();
			for (JSONObject jsonObject : jsonObjectArray(aJSONRepresentation.getJSONArray("links"))) {
				aLinks.add(new ContentDataLink(jsonObject));
			}
			mLinks = aLinks;
		}
		
		// Gson parses the whole orientation object, not just the crosswords value, so the model's
		// fields are matched against this object's top-level keys. Any failure inside fromJson is
		// logged at debug level and leaves crosswords null instead of failing the whole
		// orientation.
		if (aJSONRepresentation.has("crosswords")) {
			Gson gson = new GsonBuilder().create();
			Type listType = new TypeToken<CrosswordsPageModel>(){}.getType();
			JsonObject jObject = (JsonObject)new JsonParser().parse(aJSONRepresentation.toString());
			try {
				mCrosswords = gson.fromJson(jObject, listType);
			} catch (Exception e) {
				Log.debug("Error parsing crosswords: " + e);
				mCrosswords = null;
			}
		}
	}
	
	// Getters.
	
	/**
	 * @return The crosswords for this particular orientation.
	 */
	public CrosswordsPageModel getCrosswords() {
		return mCrosswords;
	}
	
	/**
	 * @return The array of links found in the content data for this particular orientation.
	 */
	public ArrayList<ContentDataLink> getLinks() {
		return mLinks;
	}
	
	public Orientation getOrientation() {
		return mOrientation;
	}
	
	public Size getOriginalPageSize() {
		return mOriginalPageSize;
	}
	
	public Page getPage() {
		return mPage;
	}
	
	public PageFileReference getPageFileReference() {
		return mPageFileReference;
	}
	
	public Size getPageSize() {
		return mPageSize;
	}
	
	/**
	 * @return The array of thumbnails for this orientation.
	 */
	public ArrayList<Thumbnail> getThumbnails() {
		return mThumbnails;
	}
	
	/**
	 * orientation, pageFileReference and pageSize are used without null checks, so they must be
	 * set before serializing. Empty thumbnail or link lists are left out, so they come back as
	 * null when parsed again.
	 */
	@Override
	public JSONObject jsonRepresentationInternal() throws JSONException {
		JSONObject theRepresentation = super.jsonRepresentationInternal();
		theRepresentation.put("orientation", mOrientation.toInt());
		theRepresentation.put("pageFileReference", mPageFileReference.jsonRepresentation());
		theRepresentation.put("pageSize", mPageSize.jsonRepresentation());
		
		if (mOriginalPageSize != null) {
			theRepresentation.put("originalPageSize", mOriginalPageSize.jsonRepresentation());
		}
		
		if (mThumbnails != null && mThumbnails.size() > 0) {
			JSONArray thumbnails = new JSONArray();
			for (Thumbnail thumbnail : mThumbnails) {
				thumbnails.put(thumbnail.jsonRepresentation());
			}
			theRepresentation.put("thumbnails", thumbnails);
		}
		
		if (mLinks != null && mLinks.size() > 0) {
			JSONArray links = new JSONArray();
			for (ContentDataLink link : mLinks) {
				links.put(link.jsonRepresentation());
			}
			theRepresentation.put("links", links);
		}

		// Only the list from getCrosswords() is written, as a JSON array under the crosswords key.
		if (mCrosswords != null) {
			Gson gson = new GsonBuilder().create();
			theRepresentation.put("crosswords", new JSONArray(gson.toJson(mCrosswords.getCrosswords())));
		}

		return theRepresentation;
	}
    
    /**
     * BaseModel.isValidJSON checks these keys both in the constructor and in jsonRepresentation,
     * and a missing key throws.
     */
    @Override 
    public ArrayList<String> requiredJSONKeys() {
    	ArrayList<String> theKeys = super.requiredJSONKeys();
		theKeys.add("orientation");
		theKeys.add("pageFileReference");
		theKeys.add("pageSize");
    	return theKeys;
    }
	
	// Setters.
	
	/**
	 * @param aContentData The content data to be applied on this orientation.
	 */
    public void setContentData(ContentData aContentData) {
    	// A null content data leaves both fields untouched. Otherwise links and crosswords are
    	// replaced together, even when the content data returns null for them.
    	if (aContentData != null) {
    		mLinks = aContentData.getLinks();
    		mCrosswords = aContentData.getCrosswords();
    	}
    }

	public void setOrientation(Orientation anOrientation) {
		mOrientation = anOrientation;
	}

	public void setOriginalPageSize(Size anOriginalPageSize) {
		mOriginalPageSize = anOriginalPageSize;
	}
	
	public void setPage(Page aPage) {
		mPage = aPage;
	}
	
	public void setPageFileReference(PageFileReference aPageFileReference) {
		mPageFileReference = aPageFileReference;
	}
	
	public void setPageSize(Size aPageSize) {
		mPageSize = aPageSize;
	}
	
	public void setThumbnails(ArrayList<Thumbnail> aThumbnails) {
		mThumbnails = aThumbnails;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PageOrientation");
		builder.append("@");
		builder.append(Integer.toHexString(super.hashCode()));
		builder.append("{ ");
		// The page is not set yet while the constructor reports invalid JSON.
		builder.append("page.indexInIssue=").append(getPage() != null ? String.valueOf(getPage().getIndexInIssue()) : "null");
		builder.append(", orientation=").append(mOrientation);
		builder.append(getPageFileReference() != null ? ", filePath='" + getPageFileReference().getFilePath() + "'" : "");
		builder.append(" }");

		return builder.toString();
	}
}
