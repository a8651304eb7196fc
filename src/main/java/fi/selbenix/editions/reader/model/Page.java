/*
 * Models one page of an issue, built from its JSON dictionary and written back to JSON through the
 * BaseModel contract. The constructor first lets BaseModel validate the dictionary through
 * requiredJSONKeys and the overridden isValidJSON. It then reads the fields and builds a
 * PageOrientation for each orientation present, linking each one back to this page.
 * mPageOrientations is a derived list that updatePageOrientations rebuilds whenever an orientation
 * changes. Issue, article, spread and the slot-ad flag are never read from or written to JSON, so
 * callers set them afterwards.
 */
package fi.selbenix.editions.reader.model;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.common.Orientation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page extends BaseModel {
	private int mIndexInIssue;
	private String mGuid;
	private String mAnalyticsID;
	private PageOrientation mPortraitPageOrientation;
	private PageOrientation mLandscapePageOrientation;
	private boolean mNoAdsAfter;
	private List<String> mAdSlotNames;
	
	/**
	 * Derived from the two orientation fields, portrait first. It stays null on a page made with
	 * the no-argument constructor until an orientation setter runs.
	 */
	private ArrayList<PageOrientation> mPageOrientations;
	/**
	 * These relations and the slot-ad flag live only in memory; jsonRepresentationInternal does
	 * not write them.
	 */
	private Issue mIssue;
	private Article mArticle;
	private Spread mSpread;
	private boolean mIsSlotAdPage;
	
	public Page() {
		super();
	}
	
	/**
	 * Validation runs inside super(), before any field here is set. A missing indexInIssue or
	 * guid, or a dictionary with neither orientation, throws JSONParsingException before the reads
	 * below.
	 */
	public Page(JSONObject jsonObject) throws JSONParsingException, JSONException {
		super(jsonObject);

		mIndexInIssue = jsonObject.getInt("indexInIssue");
		mGuid = jsonObject.getString("guid");

		if (jsonObject.has("analyticsID")) {
			mAnalyticsID = jsonObject.getString("analyticsID");
		}
		// An explicit JSON null is treated like an absent key, so either orientation can stay null
		// here; isValidJSON only guarantees that at least one of the two exists.
		if (jsonObject.has("portraitPageOrientation") && !jsonObject.isNull("portraitPageOrientation")) {
			mPortraitPageOrientation = new PageOrientation(jsonObject.getJSONObject("portraitPageOrientation"));
			mPortraitPageOrientation.setPage(this);
		}
		if (jsonObject.has("landscapePageOrientation") && !jsonObject.isNull("landscapePageOrientation")) {
			mLandscapePageOrientation = new PageOrientation(jsonObject.getJSONObject("landscapePageOrientation"));
			mLandscapePageOrientation.setPage(this);
		}
		// An absent noAdsAfter leaves the default false, and an absent adSlotNames leaves the list
		// null rather than empty.
		if (jsonObject.has("noAdsAfter")) {
			mNoAdsAfter = jsonObject.getBoolean("noAdsAfter");
		}
		if (jsonObject.has("adSlotNames") && !jsonObject.isNull("adSlotNames")) {
			final JSONArray thumbnailsArray = jsonObject.getJSONArray("adSlotNames");

			mAdSlotNames = new ArrayList<String>(thumbnailsArray.length());
			for (int i = 0; i < thumbnailsArray.length(); i++) {
				mAdSlotNames.add(thumbnailsArray.getString(i));
			}		
		}

		// Must run after both orientation fields are read, so that the derived list holds them.
		updatePageOrientations();
	}
	
	private void updatePageOrientations() {
		mPageOrientations = new ArrayList<PageOrientation>();
		if (mPortraitPageOrientation != null) {
			mPageOrientations.add(mPortraitPageOrientation);
		}
		if (mLandscapePageOrientation != null) {
			mPageOrientations.add(mLandscapePageOrientation);
		}
	}
	
	/**
	 * Reached through BaseModel's final awakeFromJSONRepresentation(), which drops the stored
	 * source JSON afterwards. Each orientation is woken through its own no-argument form, so it
	 * works from the JSON it was built from.
	 */
	@Override
	public void awakeFromJSONRepresentation(JSONObject theJSONObject) {
		super.awakeFromJSONRepresentation(theJSONObject);

		if (mPortraitPageOrientation != null) {
			mPortraitPageOrientation.awakeFromJSONRepresentation();
		}
		if (mLandscapePageOrientation != null) {
			mLandscapePageOrientation.awakeFromJSONRepresentation();
		}
	}
	
	public List<String> getAdSlotNames() {
		return mAdSlotNames;
	}
	
	public String getAnalyticsID() {
		return mAnalyticsID;
	}

	public Article getArticle() {
		return mArticle;
	}

	public String getGuid() {
		return mGuid;
	}

	public int getIndexInIssue() {
		return mIndexInIssue;
	}

	public Issue getIssue() {
		return mIssue;
	}

	public PageOrientation getLandscapePageOrientation() {
		return mLandscapePageOrientation;
	}

	/**
	 * Asserts that the orientation exists. Any value other than PORTRAIT returns the landscape
	 * one, so check hasPageOrientationForOrientation first.
	 */
	public PageOrientation getPageOrientation(Orientation anOrientation) {
		Assertions.assertTrue(hasPageOrientationForOrientation(anOrientation));
		if (anOrientation == Orientation.PORTRAIT) {
			return mPortraitPageOrientation;
		} else {
			return mLandscapePageOrientation;
		}
	}

	public ArrayList<PageOrientation> getPageOrientations() {
		return mPageOrientations;
	}

	public PageOrientation getPortraitPageOrientation() {
		return mPortraitPageOrientation;
	}

	public Spread getSpread() {
		return mSpread;
	}
	
	/**
	 * Any value other than PORTRAIT or LANDSCAPE gives false.
	 */
	public boolean hasPageOrientationForOrientation(Orientation anOrientation) {
		if (anOrientation == Orientation.PORTRAIT) {
			return mPortraitPageOrientation != null;
		} else if (anOrientation == Orientation.LANDSCAPE) {
			return mLandscapePageOrientation != null;
		}
		return false;
	}

	/**
	 * Ad status comes only from the flag set by setSlotAdPage.
	 */
	public boolean isAdPage() {
		return isSlotAdPage();
	}
	
	public boolean isNoAdsAfter() {
		return mNoAdsAfter;
	}

	public boolean isSlotAdPage() {
		return mIsSlotAdPage;
	}

	/**
	 * Returning false makes the BaseModel constructor throw JSONParsingException and makes
	 * jsonRepresentation throw JSONException. isNull is true for both a missing key and an
	 * explicit null, so a page needs at least one real orientation object.
	 */
	@Override
	public boolean isValidJSON(JSONObject jsonObject) throws JSONParsingException {
		if (!super.isValidJSON(jsonObject)) {
			return false;
		}
		// Check detailed validity:
		if (jsonObject.isNull("portraitPageOrientation") && jsonObject.isNull("landscapePageOrientation")) {
			Log.error("Dictionary is missing keys 'portraitPageOrientation' and/or 'landscapePageOrientation', json: '" + jsonObject + "'.");
			return false;
		}
		return true;
	}

	/**
	 * guid is skipped when it is null, but it is a required key, so jsonRepresentation then fails
	 * validation. The same happens when both orientations are null. noAdsAfter is always written.
	 */
	@Override
	public JSONObject jsonRepresentationInternal() throws JSONException {
		JSONObject theRepresentation = super.jsonRepresentationInternal();
		theRepresentation.put("indexInIssue", mIndexInIssue);
		if (mGuid != null) {
			theRepresentation.put("guid", mGuid);
		}
		if (mAnalyticsID != null) {
			theRepresentation.put("analyticsID", mAnalyticsID);
		}
		if (mPortraitPageOrientation != null) {
			theRepresentation.put("portraitPageOrientation", mPortraitPageOrientation.jsonRepresentation());
		}
		if (mLandscapePageOrientation != null) {
			theRepresentation.put("landscapePageOrientation", mLandscapePageOrientation.jsonRepresentation());
		}
		theRepresentation.put("noAdsAfter", mNoAdsAfter);
		if (mAdSlotNames != null)
			theRepresentation.put("adSlotNames", new JSONArray(mAdSlotNames));

		return theRepresentation;
	}

    /**
     * BaseModel.isValidJSON checks these keys, and a missing key throws rather than returning
     * false.
     */
    @Override 
    public ArrayList<String> requiredJSONKeys() {
    	ArrayList<String> theKeys = super.requiredJSONKeys();
		theKeys.add("indexInIssue");
		theKeys.add("guid");
    	return theKeys;
    }
	
	public void setAdSlotNames(List<String> mAdSlotNames) {
		this.mAdSlotNames = mAdSlotNames;
	}
	public void setAnalyticsID(String anAnalyticsID) {
		mAnalyticsID = anAnalyticsID;
	}
	
	public void setArticle(Article anArticle) {
		mArticle = anArticle;
	}
	
	public void setGuid(String aGuid) {
		mGuid = aGuid;
	}
	
	public void setIndexInIssue(int anIndexInIssue) {
		mIndexInIssue = anIndexInIssue;
	}

	public void setIssue(Issue anIssue) {
		mIssue = anIssue;
	}

	/**
	 * The argument must not be null, because setPage is called on it. The old orientation's
	 * back-reference is cleared first. The derived list is rebuilt as a new list, so a list
	 * fetched earlier from getPageOrientations keeps the old entries.
	 */
	public void setLandscapePageOrientation(PageOrientation aPageOrientation) {
		if (mLandscapePageOrientation != null) {
			mLandscapePageOrientation.setPage(null);
		}
		mLandscapePageOrientation = aPageOrientation;
		mLandscapePageOrientation.setPage(this);
		updatePageOrientations();
	}

	public void setNoAdsAfter(boolean aFlag) {
		mNoAdsAfter = aFlag;
	}
	
	/**
	 * Same steps as setLandscapePageOrientation, for the portrait slot.
	 */
	public void setPortraitPageOrientation(PageOrientation aPageOrientation) {
		if (mPortraitPageOrientation != null) {
			mPortraitPageOrientation.setPage(null);
		}
		mPortraitPageOrientation = aPageOrientation;
		mPortraitPageOrientation.setPage(this);
		updatePageOrientations();
	}

	public void setSlotAdPage(boolean flag) {
		mIsSlotAdPage = flag;
	}
	
	public void setSpread(Spread aSpread) {
		mSpread = aSpread;
	}

	/**
	 * BaseModel's error messages use this, including during construction, when indexInIssue is
	 * still 0.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Page");
		builder.append("@");
		builder.append(Integer.toHexString(super.hashCode()));
		builder.append("{ ");
		builder.append("indexInIssue=").append(mIndexInIssue);
		builder.append(", noAdsAfter=").append(mNoAdsAfter);
		builder.append(" }");
		return builder.toString();
	}
	
	public boolean wantsFullscreenLayout() {
		return isAdPage();
	}
}
