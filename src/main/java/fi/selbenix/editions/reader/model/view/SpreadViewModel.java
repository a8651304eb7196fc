/*
 * Wraps a Spread with one PageViewModel per page, each pointing back to this spread, plus an index
 * of its own that can be moved. The second constructor builds a one-page slot ad spread and sets
 * its synthesized page as the left page. The first, last, left and right getters ask the Spread
 * for a Page and map it back to the matching view model by identity.
 */
package fi.selbenix.editions.reader.model.view;

import fi.selbenix.common.Orientation;
import fi.selbenix.editions.reader.model.Page;
import fi.selbenix.editions.reader.model.SlotAdInfo;
import fi.selbenix.editions.reader.model.Spread;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper for {@link fi.selbenix.editions.reader.model.Spread} to provide a means for disambiguating repeating spreads.
 */
public class SpreadViewModel
{
    private final List<PageViewModel> mPageViewModels;
    private final Spread mSpread;
    private final SlotAdInfo mSlotAdInfo;
    private int mIndexInIssue;

    /**
     * The page view models receive this object before mSlotAdInfo and mIndexInIssue are set. That
     * works because PageViewModel's constructor only stores the reference.
     */
    public SpreadViewModel(Spread spread, IssueViewModel issueViewModel)
    {
        mSpread = spread;
        mPageViewModels = createPageViewModels(spread.getPages(), issueViewModel);
        mSlotAdInfo = null;
        mIndexInIssue = spread.getIndexInIssue();
    }

    public SpreadViewModel(SlotAdInfo slotAdInfo, int spreadIndexInIssue, int pageIndexInIssue, IssueViewModel issueViewModel)
    {
        mPageViewModels = new ArrayList<>();

        PageViewModel pageViewModel = new PageViewModel(slotAdInfo, pageIndexInIssue, this, issueViewModel);
        mPageViewModels.add(pageViewModel);

        mSpread = new Spread();
        mSpread.setIndexInIssue(spreadIndexInIssue);
        mSpread.setForcedPageOrientation(Orientation.INVALID);
        mSpread.setLeftPage(pageViewModel.getPage());
        mSpread.setIssue(issueViewModel.getIssue());

        mSlotAdInfo = slotAdInfo;
        mIndexInIssue = spreadIndexInIssue;
    }

    private List<PageViewModel> createPageViewModels(List<Page> pages, IssueViewModel issueViewModel)
    {
        ArrayList<PageViewModel> viewModels = new ArrayList<>();
        for (Page page : pages) {
            viewModels.add(new PageViewModel(page, this, issueViewModel));
        }
        return viewModels;
    }

    public PageViewModel getFirstPage()
    {
        return getPageViewModelForPage(mSpread.getFirstPage());
    }

    public int getIndexInIssue()
    {
        return mIndexInIssue;
    }

    public PageViewModel getLastPage()
    {
        return getPageViewModelForPage(mSpread.getLastPage());
    }

    public PageViewModel getLeftPage()
    {
        return getPageViewModelForPage(mSpread.getLeftPage());
    }

    public int getPageCount()
    {
        return mSpread.getPageCount();
    }

    /**
     * @return The PageViewModel instance wrapping the given page. Returns null if requested page is null, or is not a part of this spread.
     */
    public PageViewModel getPageViewModelForPage(Page page)
    {
        if (page == null) {
            return null;
        }

        for (PageViewModel model : mPageViewModels) {
            if (model.getPage() == page) {
                return model;
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself, so callers see, and can change, the spread's own page view
     * models.
     */
    public List<PageViewModel> getPages()
    {
        return mPageViewModels;
    }

    public PageViewModel getRightPage()
    {
        return getPageViewModelForPage(mSpread.getRightPage());
    }

    public Spread getSpread()
    {
        return mSpread;
    }

    /**
     * Moves only this view model's index; the Spread's index and the indexes of the pages stay as
     * they are.
     */
    public void incrementIndexInIssue()
    {
        mIndexInIssue++;
    }

    public boolean isSlotAdSpread()
    {
        return (mSlotAdInfo != null);
    }

    /**
     * Requires the spread's last page to be one of the wrapped pages, because the result of
     * getLastPage() is dereferenced without a null check.
     */
    public boolean noAdsAfter()
    {
        return getLastPage().getPage().isNoAdsAfter();
    }

    @Override
    public String toString()
    {
        return "SpreadViewModel{" + "mSpread=" + mSpread + ", mPageViewModels=" + mPageViewModels + ", mSlotAdInfo=" + mSlotAdInfo + ", mIndexInIssue=" + mIndexInIssue + '}';
    }
}
