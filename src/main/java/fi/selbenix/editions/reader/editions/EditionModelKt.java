/*
 * Converts the legacy issue presentation model into the reader's EditionsReaderModel.
 * presentationInfoToEditionsReaderModel walks the issue's spreads once, building a Page for each
 * printed page and a spread model for each two-page, single-page or ad spread;
 * orientationToEditionPageFilePaths supplies each page's file paths. It then turns the
 * table-of-contents articles into LegacyArticle entries and hands pages and articles to
 * issueToEdition. Pages are numbered from 1 in spread order, and a missing required value makes
 * the conversion throw rather than return a partial model.
 */
package fi.selbenix.editions.reader.editions;

import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.InternalAccessor;
import fi.selbenix.ads.SlotAdFlight;
import fi.selbenix.common.Orientation;
import fi.selbenix.editions.reader.EditionsReader;
import fi.selbenix.editions.reader.crosswords.CrosswordsPageModel;
import fi.selbenix.editions.reader.model.Article;
import fi.selbenix.editions.reader.model.ContentDataLink;
import fi.selbenix.editions.reader.model.IssueFileSource;
import fi.selbenix.editions.reader.model.PageFileReference;
import fi.selbenix.editions.reader.model.PageOrientation;
import fi.selbenix.editions.reader.model.Size;
import fi.selbenix.editions.reader.model.Thumbnail;
import fi.selbenix.editions.reader.model.view.IssueViewModel;
import fi.selbenix.editions.reader.model.view.PageViewModel;
import fi.selbenix.editions.reader.model.view.SpreadViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

public final class EditionModelKt {
    public static final LegacyEdition issueToEdition(IssueViewModel issue, List<Page> pages,
            List<LegacyArticle> articles) {
        // Each requireNonNull throws NullPointerException when the issue lacks its ID, title,
        // product name or product tag. The ad slot name and maximum zoom factor are passed on
        // unchecked.
        return new LegacyEdition(Objects.requireNonNull(issue.getID()), Objects.requireNonNull(issue.getTitle()),
                Objects.requireNonNull(issue.getProductName()), Objects.requireNonNull(issue.getProductTag()), pages,
                issue.getAdSlotName(), articles, issue.getIssue().getMaximumZoomFactor());
    }

    private static final EditionPageFilePaths orientationToEditionPageFilePaths(PageOrientation orientation)
            throws IllegalStateException {
        // The page file reference and issue file source are checked before the thumbnail, so if
        // either is missing the method throws NullPointerException rather than the
        // IllegalStateException below.
        PageFileReference pageFileReference = Objects.requireNonNull(orientation.getPageFileReference());
        IssueFileSource issueFileSource = Objects.requireNonNull(
                orientation.getPage().getIssue().getIssueFileSource());
        // Only the first thumbnail is used. An empty list, a null file reference or a null file
        // path all fall through to the IllegalStateException at the end.
        Thumbnail thumbnail = CollectionsKt.firstOrNull(orientation.getThumbnails());
        if (thumbnail != null) {
            PageFileReference fileReference = thumbnail.getFileReference();
            if (fileReference != null) {
                String thumbnailPath = fileReference.getFilePath();
                if (thumbnailPath != null) {
                    // The mdf, bitmap-store and text-store paths are checked only once a thumbnail
                    // path exists; any of them missing throws NullPointerException.
                    String mdfPath = Objects.requireNonNull(pageFileReference.getMdfPath());
                    String bitmapStorePath = Objects.requireNonNull(pageFileReference.getBitmapStorePath());
                    String textStorePath = Objects.requireNonNull(pageFileReference.getTextStorePath());
                    return new EditionPageFilePaths(issueFileSource, thumbnailPath, mdfPath, bitmapStorePath,
                            textStorePath);
                }
            }
        }
        throw new IllegalStateException("Thumbnail path not found");
    }

    public static final EditionsReaderModel presentationInfoToEditionsReaderModel(
            EditionsReader.IssuePresentationInfo info, AdManager adManager) throws IllegalStateException {
        IssueViewModel issue = info.getIssue();
        List<Page> pages = new ArrayList<>();
        List<EditionsSpreadModel> spreadModels = new ArrayList<>();
        // Counts the pages placed so far. Ad spreads and spreads with no page leave it unchanged,
        // so page numbers run from 1 without gaps.
        int pageIndex = 0;
        for (SpreadViewModel spread : issue.getSpreads()) {
            PageViewModel leftPage = spread.getLeftPage();
            PageViewModel rightPage = spread.getRightPage();
            EditionsSpreadModel spreadModel;
            // Branch order decides the spread type. A spread with both pages is always a two-page
            // spread, even if its first page is an ad; the ad check comes before the left-only and
            // right-only branches.
            if (leftPage != null && rightPage != null) {
                PageOrientation leftOrientation = leftPage.getPageOrientation(Orientation.PORTRAIT);
                PageOrientation rightOrientation = rightPage.getPageOrientation(Orientation.PORTRAIT);
                Size pageSize = leftOrientation.getPageSize();
                Size rightPageSize = rightOrientation.getPageSize();
                Size pageOriginalSize = leftOrientation.getOriginalPageSize();
                Size rightPageOriginalSize = rightOrientation.getOriginalPageSize();
                // The left page takes the next number and the right page the one after. With
                // pageIndex 0, left gets 1, and after += 2 the right page gets 2.
                int leftIndex = pageIndex + 1;
                pageIndex += 2;

                // Sizes are packed into a long: width in the upper 32 bits, height in the lower 32 bits
                long leftEncodedSize = (long) (int) pageSize.width << 32 | (int) pageSize.height & 0xffffffffL;
                // A missing original size encodes as 0 in both halves.
                long leftEncodedOriginalSize = (long) (pageOriginalSize != null ? (int) pageOriginalSize.width : 0) << 32
                        | (pageOriginalSize != null ? (int) pageOriginalSize.height : 0) & 0xffffffffL;
                // UUID.fromString throws IllegalArgumentException for a guid not in UUID form, and
                // that aborts the whole conversion.
                UUID leftId = UUID.fromString(leftPage.getGuid());
                String leftTitle = leftPage.getTitle();
                String leftKicker = leftPage.getKicker();
                String leftAnalyticsID = Objects.requireNonNull(leftPage.getAnalyticsID());
                EditionPageFilePaths leftFilePaths = orientationToEditionPageFilePaths(leftOrientation);
                boolean leftNoAdsAfter = leftPage.getPage().isNoAdsAfter();
                CrosswordsPageModel leftCrosswords = leftOrientation.getCrosswords();
                // Null links stay null rather than becoming an empty list. Each link is converted
                // with its page's guid, and collectionSizeOrDefault sizes the list from the
                // collection's size, or 10 when the size is not known.
                Iterable leftLinks = leftOrientation.getLinks();
                ArrayList leftPageLinks;
                if (leftLinks != null) {
                    leftPageLinks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(leftLinks, 10));
                    for (ContentDataLink link : (Iterable<ContentDataLink>) leftLinks) {
                        leftPageLinks.add(EditionsLink.Companion.fromLegacyLink(leftPage.getGuid(), link));
                    }
                } else {
                    leftPageLinks = null;
                }
                Page leftPageModel = Page.create(leftId, leftIndex, leftTitle, leftKicker, leftAnalyticsID,
                        leftEncodedSize, leftEncodedOriginalSize, leftFilePaths, leftNoAdsAfter, leftCrosswords,
                        leftPageLinks);

                long rightEncodedSize = (long) (int) rightPageSize.width << 32
                        | (int) rightPageSize.height & 0xffffffffL;
                long rightEncodedOriginalSize = (long) (rightPageOriginalSize != null
                        ? (int) rightPageOriginalSize.width : 0) << 32
                        | (rightPageOriginalSize != null ? (int) rightPageOriginalSize.height : 0) & 0xffffffffL;
                UUID rightId = UUID.fromString(rightPage.getGuid());
                String rightTitle = rightPage.getTitle();
                String rightKicker = rightPage.getKicker();
                String rightAnalyticsID = Objects.requireNonNull(rightPage.getAnalyticsID());
                EditionPageFilePaths rightFilePaths = orientationToEditionPageFilePaths(rightOrientation);
                boolean rightNoAdsAfter = rightPage.getPage().isNoAdsAfter();
                CrosswordsPageModel rightCrosswords = rightOrientation.getCrosswords();
                Iterable rightLinks = rightOrientation.getLinks();
                ArrayList rightPageLinks;
                if (rightLinks != null) {
                    rightPageLinks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rightLinks, 10));
                    for (ContentDataLink link : (Iterable<ContentDataLink>) rightLinks) {
                        rightPageLinks.add(EditionsLink.Companion.fromLegacyLink(rightPage.getGuid(), link));
                    }
                } else {
                    rightPageLinks = null;
                }
                Page rightPageModel = Page.create(rightId, pageIndex, rightTitle, rightKicker, rightAnalyticsID,
                        rightEncodedSize, rightEncodedOriginalSize, rightFilePaths, rightNoAdsAfter,
                        rightCrosswords, rightPageLinks);
                pages.add(leftPageModel);
                pages.add(rightPageModel);
                // The spread refers to its pages only by id; the Page models themselves go into
                // pages.
                spreadModel = new EditionsSpreadModel.Spread(leftPageModel.getId(), rightPageModel.getId());
            } else if (spread.getFirstPage().isAdPage()) {
                // Ad pages of this issue format are slot-ad pages (PageViewModel from SlotAdInfo),
                // which name no static ad of the issue's container: their ad is the slot flight.
                String adID = null;
                // With adID null, hasAd is true only when the first page carries a slot ad flight;
                // without one, the ad spread is dropped.
                SlotAdFlight slotAdFlight = spread.getFirstPage().getSlotAdFlight();
                boolean hasAd = adID != null || slotAdFlight != null;

                if (!hasAd) {
                    spreadModel = null;
                } else if (adID != null && !(adManager != null && InternalAccessor.hasLoadedAdInternal(adManager,
                        adID, Objects.requireNonNull(issue.getAdsContainerPath())))) {
                    spreadModel = null;
                } else {
                    // The ads container path is required here. An ad spread adds no Page and
                    // leaves pageIndex unchanged.
                    spreadModel = new EditionsSpreadModel.Ad(new EditionsAd.Static(adID,
                            Objects.requireNonNull(issue.getAdsContainerPath()), slotAdFlight));
                }
            } else if (leftPage != null) {
                // A left-only spread takes the next number, because pageIndex is incremented
                // before use, and becomes a Back spread.
                PageOrientation page = leftPage.getPageOrientation(Orientation.PORTRAIT);
                Size pageSize = page.getPageSize();
                Size pageOriginalSize = page.getOriginalPageSize();
                pageIndex++;
                UUID id = UUID.fromString(leftPage.getGuid());
                String title = leftPage.getTitle();
                String kicker = leftPage.getKicker();
                String analyticsID = Objects.requireNonNull(leftPage.getAnalyticsID());
                long encodedSize = (long) (int) pageSize.width << 32 | (int) pageSize.height & 0xffffffffL;
                long encodedOriginalSize = (long) (pageOriginalSize != null ? (int) pageOriginalSize.width : 0) << 32
                        | (pageOriginalSize != null ? (int) pageOriginalSize.height : 0) & 0xffffffffL;
                EditionPageFilePaths filePaths = orientationToEditionPageFilePaths(page);
                boolean noAdsAfter = leftPage.getPage().isNoAdsAfter();
                CrosswordsPageModel crosswords = page.getCrosswords();
                Iterable links = page.getLinks();
                ArrayList pageLinks;
                if (links != null) {
                    pageLinks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(links, 10));
                    for (ContentDataLink link : (Iterable<ContentDataLink>) links) {
                        pageLinks.add(EditionsLink.Companion.fromLegacyLink(leftPage.getGuid(), link));
                    }
                } else {
                    pageLinks = null;
                }
                Page pageModel = Page.create(id, pageIndex, title, kicker, analyticsID, encodedSize, encodedOriginalSize,
                        filePaths, noAdsAfter, crosswords, pageLinks);
                pages.add(pageModel);
                spreadModel = new EditionsSpreadModel.Back(pageModel.getId());
            } else if (rightPage != null) {
                // A right-only spread is numbered the same way but becomes a Cover spread.
                PageOrientation page = rightPage.getPageOrientation(Orientation.PORTRAIT);
                Size pageSize = page.getPageSize();
                Size pageOriginalSize = page.getOriginalPageSize();
                pageIndex++;
                UUID id = UUID.fromString(rightPage.getGuid());
                String title = rightPage.getTitle();
                String kicker = rightPage.getKicker();
                String analyticsID = Objects.requireNonNull(rightPage.getAnalyticsID());
                long encodedSize = (long) (int) pageSize.width << 32 | (int) pageSize.height & 0xffffffffL;
                long encodedOriginalSize = (long) (pageOriginalSize != null ? (int) pageOriginalSize.width : 0) << 32
                        | (pageOriginalSize != null ? (int) pageOriginalSize.height : 0) & 0xffffffffL;
                EditionPageFilePaths filePaths = orientationToEditionPageFilePaths(page);
                boolean noAdsAfter = rightPage.getPage().isNoAdsAfter();
                CrosswordsPageModel crosswords = page.getCrosswords();
                Iterable links = page.getLinks();
                ArrayList pageLinks;
                if (links != null) {
                    pageLinks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(links, 10));
                    for (ContentDataLink link : (Iterable<ContentDataLink>) links) {
                        pageLinks.add(EditionsLink.Companion.fromLegacyLink(rightPage.getGuid(), link));
                    }
                } else {
                    pageLinks = null;
                }
                Page pageModel = Page.create(id, pageIndex, title, kicker, analyticsID, encodedSize, encodedOriginalSize,
                        filePaths, noAdsAfter, crosswords, pageLinks);
                pages.add(pageModel);
                spreadModel = new EditionsSpreadModel.Cover(pageModel.getId());
            } else {
                // A spread with no page that is not an ad yields null, and the check below skips
                // it.
                spreadModel = null;
            }
            if (spreadModel != null) {
                spreadModels.add(spreadModel);
            }
        }

        Iterable articlesForToc = issue.getArticlesForToc();
        // Each table-of-contents article keeps its page ids as UUIDs parsed from the page guids,
        // in the order the article lists them.
        ArrayList<LegacyArticle> articles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(articlesForToc, 10));
        for (Article article : (Iterable<Article>) articlesForToc) {
            Iterable articlePages = article.getPages();
            ArrayList<UUID> pageIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(articlePages, 10));
            for (fi.selbenix.editions.reader.model.Page page
                    : (Iterable<fi.selbenix.editions.reader.model.Page>) articlePages) {
                pageIds.add(UUID.fromString(page.getGuid()));
            }
            // indexInIssue counts from 0, so an article starting on the page at index 0 shows page
            // number "1".
            String pageNumber = String.valueOf(article.getFirstPage().getIndexInIssue() + 1);
            articles.add(new LegacyArticle(article.getTitle(), article.getAuthor(), article.getKicker(),
                    article.getShortDescription(), pageIds, pageNumber));
        }
        // Pages and articles go into the edition, and the spread list goes in alongside, in spread
        // order.
        return new EditionsReaderModel(issueToEdition(issue, pages, articles), spreadModels);
    }
}
