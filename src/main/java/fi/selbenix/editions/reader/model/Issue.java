/*
 * Builds an issue from its issue.json and keeps the parsed JSON for writing it back. Pages are
 * built first. Spreads and articles then find their pages by indexInIssue through pageAt, so that
 * order is needed. The ads path, package version and file source are set afterwards by the loader
 * and live only in fields. loadIssue and toJSONBytes form a file round trip.
 */
package fi.selbenix.editions.reader.model;

import fi.selbenix.common.Orientation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A processed issue as stored in its issue.json: its identity, its pages, the spreads that pair
 * them and the articles of its table of contents. Spreads and articles name their pages by
 * indexInIssue.
 */
public class Issue extends BaseModel {
	public static final int CURRENT_FILE_FORMAT_VERSION = 1;
	public static final int METADATA_VERSION_MINIMUM = 1;
	public static final int ARCHIVE_VERSION_MINIMUM = 1;

	private String mID;
	private String mTitle;
	private String mProductName;
	private String mProductTag;
	private String mAdSlotName;
	private float mMaximumZoomFactor;
	private boolean mNativeRenderVariant;
	private String mCommonBitmapStorePath;
	private final ArrayList<String> mAdIdentifiers = new ArrayList<String>();
	private final List<Page> mPages = new ArrayList<Page>();
	private final List<Spread> mSpreads = new ArrayList<Spread>();
	private final List<Article> mArticles = new ArrayList<Article>();
	private File mAdsContainerPath;
	private IssueFileSource mIssueFileSource;
	private int mPackageVersion;
	/**
	 * Kept as parsed. toJSONBytes writes this, so later setter changes never reach the file.
	 */
	private final JSONObject mJSONRepresentation;

	public Issue(JSONObject json) throws JSONParsingException, JSONException {
		super(json);
		mJSONRepresentation = json;
		mID = json.getString("id");
		// Optional texts are null when their key is absent.
		mTitle = json.optString("title", null);
		mProductName = json.optString("productName", null);
		mProductTag = json.optString("productTag", null);
		mAdSlotName = json.optString("adSlotName", null);
		// Defaults to 1.0 when absent.
		mMaximumZoomFactor = (float) json.optDouble("maximumZoomFactor", 1.0);
		mNativeRenderVariant = json.optBoolean("nativeRenderVariant", false);
		mCommonBitmapStorePath = json.optString("commonBitmapStorePath", null);
		JSONArray adIdentifiers = json.optJSONArray("adIdentifiers");
		// The null check in the condition covers an issue with no adIdentifiers key.
		for (int i = 0; adIdentifiers != null && i < adIdentifiers.length(); i++) {
			mAdIdentifiers.add(adIdentifiers.getString(i));
		}
		// getJSONArray throws when pages is missing, so an issue must list its pages.
		for (JSONObject pageJSON : jsonObjectArray(json.getJSONArray("pages"))) {
			Page page = new Page(pageJSON);
			page.awakeFromJSONRepresentation();
			page.setIssue(this);
			mPages.add(page);
		}
		for (JSONObject spreadJSON : jsonObjectArray(json.getJSONArray("spreads"))) {
			Spread spread = new Spread();
			// A spread's index is its position in the spreads array.
			spread.setIndexInIssue(mSpreads.size());
			spread.setIssue(this);
			// A missing index reads as -1. pageAt returns null when no page has that index, so
			// that side of the spread stays empty.
			spread.setLeftPage(pageAt(spreadJSON.optInt("leftPageIndex", -1)));
			spread.setRightPage(pageAt(spreadJSON.optInt("rightPageIndex", -1)));
			spread.setForcedPageOrientation(Orientation.fromInt(spreadJSON.optInt("forcedPageOrientation", 0)));
			mSpreads.add(spread);
		}
		// Articles are optional, unlike pages and spreads.
		for (JSONObject articleJSON : jsonObjectArray(json.optJSONArray("articles"))) {
			Article article = new Article(articleJSON.optString("title", null), articleJSON.optString("author", null),
					articleJSON.optString("kicker", null), articleJSON.optString("shortDescription", null));
			JSONArray pageIndexes = articleJSON.getJSONArray("pageIndexes");
			for (int i = 0; i < pageIndexes.length(); i++) {
				Page page = pageAt(pageIndexes.getInt(i));
				// Indexes with no matching page are skipped without an error.
				if (page != null) {
					article.addPage(page);
				}
			}
			mArticles.add(article);
		}
	}

	/** Reads and parses an issue.json file. */
	public static Issue loadIssue(File file) throws IOException, JSONException, JSONParsingException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file's length. The loop reads until the buffer is full
			// or the stream ends, and read marks how much is used.
			byte[] buffer = new byte[(int) file.length()];
			int read = 0;
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			// Only the bytes actually read are decoded, as UTF-8.
			return new Issue(new JSONObject(new String(buffer, 0, read, StandardCharsets.UTF_8)));
		} finally {
			in.close();
		}
	}

	/**
	 * A linear search by indexInIssue, not by list position. It returns the first match, or null.
	 */
	private Page pageAt(int indexInIssue) {
		for (Page page : mPages) {
			if (page.getIndexInIssue() == indexInIssue) {
				return page;
			}
		}
		return null;
	}

	/** The issue.json form of this issue, which loadIssue reads back. */
	public byte[] toJSONBytes() {
		// Encoded as UTF-8, the charset loadIssue decodes.
		return mJSONRepresentation.toString().getBytes(StandardCharsets.UTF_8);
	}

	public ArrayList<String> getAdIdentifiers() {
		return mAdIdentifiers;
	}

	public String getAdSlotName() {
		return mAdSlotName;
	}

	public File getAdsContainerPath() {
		return mAdsContainerPath;
	}

	public List<Article> getArticles() {
		return mArticles;
	}

	public String getCommonBitmapStorePath() {
		return mCommonBitmapStorePath;
	}

	public String getID() {
		return mID;
	}

	public IssueFileSource getIssueFileSource() {
		return mIssueFileSource;
	}

	public float getMaximumZoomFactor() {
		return mMaximumZoomFactor;
	}

	/** The package (archive) version the issue was read from; 0 when unknown. */
	public int getPackageVersion() {
		return mPackageVersion;
	}

	public List<Page> getPages() {
		return mPages;
	}

	public String getProductName() {
		return mProductName;
	}

	public String getProductTag() {
		return mProductTag;
	}

	public List<Spread> getSpreads() {
		return mSpreads;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isNativeRenderVariant() {
		return mNativeRenderVariant;
	}

	@Override
	public ArrayList<String> requiredJSONKeys() {
		ArrayList<String> theKeys = super.requiredJSONKeys();
		// The keys the constructor reads with getString and getJSONArray.
		theKeys.add("id");
		theKeys.add("pages");
		theKeys.add("spreads");
		return theKeys;
	}

	public void setAdsContainerPath(File aPath) {
		mAdsContainerPath = aPath;
	}

	public void setPackageVersion(int packageVersion) {
		mPackageVersion = packageVersion;
	}

	public void setIssueFileSource(IssueFileSource anIssueFileSource) {
		mIssueFileSource = anIssueFileSource;
	}

	@Override
	public String toString() {
		// Gives counts rather than contents, so that log lines stay short.
		return "Issue{id=" + mID + ", pages=" + mPages.size() + ", spreads=" + mSpreads.size() + "}";
	}
}
