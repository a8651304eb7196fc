package fi.selbenix.editions.reader.model;

import fi.selbenix.common.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * One or two pages shown side by side. A spread with only one page has it on the left or on the
 * right; the forced page orientation is INVALID when the spread follows the device.
 */
public class Spread {
	private int mIndexInIssue;
	private Orientation mForcedPageOrientation = Orientation.INVALID;
	private Page mLeftPage;
	private Page mRightPage;
	private Issue mIssue;

	public Page getFirstPage() {
		return mLeftPage != null ? mLeftPage : mRightPage;
	}

	public Orientation getForcedPageOrientation() {
		return mForcedPageOrientation;
	}

	public int getIndexInIssue() {
		return mIndexInIssue;
	}

	public Issue getIssue() {
		return mIssue;
	}

	public Page getLastPage() {
		return mRightPage != null ? mRightPage : mLeftPage;
	}

	public Page getLeftPage() {
		return mLeftPage;
	}

	public int getPageCount() {
		return getPages().size();
	}

	/** The pages left to right, without the empty side. */
	public List<Page> getPages() {
		List<Page> pages = new ArrayList<Page>(2);
		if (mLeftPage != null) {
			pages.add(mLeftPage);
		}
		if (mRightPage != null) {
			pages.add(mRightPage);
		}
		return pages;
	}

	public Page getRightPage() {
		return mRightPage;
	}

	public void setForcedPageOrientation(Orientation anOrientation) {
		mForcedPageOrientation = anOrientation;
	}

	public void setIndexInIssue(int anIndexInIssue) {
		mIndexInIssue = anIndexInIssue;
	}

	public void setIssue(Issue anIssue) {
		mIssue = anIssue;
	}

	public void setLeftPage(Page aPage) {
		mLeftPage = aPage;
		if (aPage != null) {
			aPage.setSpread(this);
		}
	}

	public void setRightPage(Page aPage) {
		mRightPage = aPage;
		if (aPage != null) {
			aPage.setSpread(this);
		}
	}

	@Override
	public String toString() {
		return "Spread{indexInIssue=" + mIndexInIssue + ", left=" + mLeftPage + ", right=" + mRightPage + "}";
	}
}
