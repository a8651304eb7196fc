/*
 * Wraps a Page together with its spread and issue view models, plus an index that can move away
 * from the page's own index. One constructor wraps an existing Page and copies its index. The
 * other builds a fresh Page flagged as a slot ad page, gives it a portrait and a landscape
 * orientation of unit size, and keeps the SlotAdInfo that drives getSlotAdFlight() and isAdPage().
 * The title and kicker getters read through to the page's article and return null when it has
 * none.
 */
package fi.selbenix.editions.reader.model.view;

import fi.selbenix.ads.SlotAdFlight;
import fi.selbenix.common.Orientation;
import fi.selbenix.editions.reader.model.Article;
import fi.selbenix.editions.reader.model.Page;
import fi.selbenix.editions.reader.model.PageOrientation;
import fi.selbenix.editions.reader.model.Size;
import fi.selbenix.editions.reader.model.SlotAdInfo;
import fi.selbenix.editions.reader.model.Thumbnail;

import java.util.ArrayList;

/**
 * A wrapper for {@link fi.selbenix.editions.reader.model.Page} to provide a means for disambiguating
 * repeating pages.
 */
public class PageViewModel
{
    private final Page mPage;
    private final SpreadViewModel mSpreadViewModel;
    private final IssueViewModel mIssueViewModel;
    private final SlotAdInfo mSlotAdInfo;
    /**
     * Starts equal to the index given to, or read from, the Page, and then changes only through
     * incrementIndexInIssue(); the Page's own index is never updated here. Example: a page at
     * index 4 reports 6 here after two increments, while getPage().getIndexInIssue() still returns
     * 4.
     */
    private int mIndexInIssue;

    public PageViewModel(Page page, SpreadViewModel spreadViewModel, IssueViewModel issueViewModel)
    {
        mPage = page;
        mSpreadViewModel = spreadViewModel;
        mIssueViewModel = issueViewModel;
        mIndexInIssue = page.getIndexInIssue();
        mSlotAdInfo = null;
    }

    /**
     * The synthesized Page and this view model start with the same index. mPage must be assigned
     * before createSlotAdPageOrientations runs, because that method writes through the field
     * rather than through its parameter.
     */
    public PageViewModel(SlotAdInfo slotAdInfo, int pageIndexInIssue, SpreadViewModel spreadViewModel, IssueViewModel issueViewModel)
    {
        mPage = new Page();
        mPage.setIssue(issueViewModel.getIssue());
        mPage.setSlotAdPage(true);
        mPage.setIndexInIssue(pageIndexInIssue);
        mSpreadViewModel = spreadViewModel;
        mIssueViewModel = issueViewModel;
        createSlotAdPageOrientations(mPage);
        mSlotAdInfo = slotAdInfo;
        mIndexInIssue = pageIndexInIssue;
    }

    /**
     * Each orientation gets a 1.0 by 1.0 page size and a one-item thumbnail list of the same size,
     * whichever aspect is passed.
     */
    private PageOrientation createPageOrientation(Orientation aspect, Page page)
    {
        PageOrientation pageOrientation = new PageOrientation();
        pageOrientation.setOrientation(aspect);
        pageOrientation.setPage(page);
        pageOrientation.setPageSize(new Size(1.0f, 1.0f));
        Thumbnail portraitThumbnail = new Thumbnail();
        portraitThumbnail.setSize(new Size(1.0f, 1.0f));
        ArrayList<Thumbnail> portraitThumbnails = new ArrayList<>();
        portraitThumbnails.add(portraitThumbnail);
        pageOrientation.setThumbnails(portraitThumbnails);

        return pageOrientation;
    }

    private void createSlotAdPageOrientations(Page page)
    {
        mPage.setPortraitPageOrientation(createPageOrientation(Orientation.PORTRAIT, page));
        mPage.setLandscapePageOrientation(createPageOrientation(Orientation.LANDSCAPE, page));
    }

    public String getAnalyticsID()
    {
        return mPage.getAnalyticsID();
    }

    public String getGuid()
    {
        return mPage.getGuid();
    }

    /**
     * The index of this page in the issue.
     * <p>
     * Note that this may not be the same number as returned by
     * {@link fi.selbenix.editions.reader.model.Page#getIndexInIssue()}, as it can be moved with
     * {@link #incrementIndexInIssue()}.
     */
    public int getIndexInIssue()
    {
        return mIndexInIssue;
    }

    public IssueViewModel getIssue()
    {
        return mIssueViewModel;
    }

    public String getKicker()
    {
        Article article = mPage.getArticle();
        return (article == null) ? null : article.getKicker();
    }

    public Page getPage()
    {
        return mPage;
    }

    public PageOrientation getPageOrientation(Orientation aspectRatio)
    {
        return mPage.getPageOrientation(aspectRatio);
    }

    /**
     * Returns null for view models built from an existing Page, because that constructor leaves
     * mSlotAdInfo null.
     */
    public SlotAdFlight getSlotAdFlight()
    {
        return (mSlotAdInfo != null) ? mSlotAdInfo.getSlotAdFlight() : null;
    }

    public SpreadViewModel getSpread()
    {
        return mSpreadViewModel;
    }

    public String getTitle()
    {
        Article article = mPage.getArticle();
        return (article == null) ? null : article.getTitle();
    }

    public void incrementIndexInIssue()
    {
        mIndexInIssue++;
    }

    /**
     * A slot ad view model counts as an ad page through a non-null mSlotAdInfo, whatever its
     * synthesized Page reports.
     */
    public boolean isAdPage()
    {
        return mPage.isAdPage() || (mSlotAdInfo != null);
    }

    @Override
    public String toString()
    {
        // The spread is left out because SpreadViewModel.toString() prints its page view models,
        // so printing the spread here would recurse without end.
        return "PageViewModel{" + "mPage=" + mPage + ", mIndexInIssue=" + mIndexInIssue + '}';
    }
}
