/*
 * Wraps an Issue for display. Each of the issue's spreads becomes a SpreadViewModel in issue
 * order, and the other getters read straight through to the Issue. addSlotInfos changes only this
 * list, inserting ad spread view models and shifting the indexes of the spreads and pages behind
 * them.
 */
package fi.selbenix.editions.reader.model.view;

import fi.selbenix.editions.reader.model.Article;
import fi.selbenix.editions.reader.model.Issue;
import fi.selbenix.editions.reader.model.SlotAdInfo;
import fi.selbenix.editions.reader.model.Spread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The issue as the reader presents it: its spreads wrapped in view models, into which slot ad
 * spreads can be inserted without changing the issue itself.
 */
public class IssueViewModel
{
    private final Issue mIssue;
    private final List<SpreadViewModel> mSpreads = new ArrayList<>();

    public IssueViewModel(Issue issue)
    {
        mIssue = issue;
        for (Spread spread : issue.getSpreads()) {
            mSpreads.add(new SpreadViewModel(spread, this));
        }
    }

    /**
     * Inserts one ad spread per info before the spread at its index; the spreads and pages after
     * it move one index on.
     */
    public void addSlotInfos(List<SlotAdInfo> slotAdInfos)
    {
        int inserted = 0;
        for (SlotAdInfo info : slotAdInfos) {
            // Adding inserted maps an index among the issue's own spreads onto the grown list when
            // the infos come in ascending order, and Math.min turns an index past the end into an
            // append. Example: with six spreads, infos at 2 and 4 land at positions 2 and 5.
            int position = Math.min(info.getSpreadIndexInIssue() + inserted, mSpreads.size());
            int pageIndex = 0;
            // pageIndex ends as the number of pages before the insertion point, which is the index
            // the ad spread's page takes.
            for (int i = 0; i < position; i++) {
                pageIndex += mSpreads.get(i).getPages().size();
            }
            // The existing spreads are shifted before the insert, so the new spread is not shifted
            // itself.
            for (int i = position; i < mSpreads.size(); i++) {
                SpreadViewModel spread = mSpreads.get(i);
                spread.incrementIndexInIssue();
                for (PageViewModel page : spread.getPages()) {
                    page.incrementIndexInIssue();
                }
            }
            mSpreads.add(position, new SpreadViewModel(info, position, pageIndex, this));
            inserted++;
        }
    }

    public String getAdSlotName()
    {
        return mIssue.getAdSlotName();
    }

    public File getAdsContainerPath()
    {
        return mIssue.getAdsContainerPath();
    }

    public List<Article> getArticlesForToc()
    {
        return mIssue.getArticles();
    }

    public String getID()
    {
        return mIssue.getID();
    }

    public Issue getIssue()
    {
        return mIssue;
    }

    public String getProductName()
    {
        return mIssue.getProductName();
    }

    public String getProductTag()
    {
        return mIssue.getProductTag();
    }

    public SpreadViewModel getSpread(int index)
    {
        return mSpreads.get(index);
    }

    public List<SpreadViewModel> getSpreads()
    {
        return mSpreads;
    }

    public String getTitle()
    {
        return mIssue.getTitle();
    }

    public int spreadCount()
    {
        return mSpreads.size();
    }
}
