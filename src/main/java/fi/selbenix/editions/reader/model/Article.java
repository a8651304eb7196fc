/*
 * Keeps one table-of-contents entry's texts and the pages it covers. addPage appends a page and
 * points the page back at this article, so both sides stay in step.
 */
package fi.selbenix.editions.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An article of an issue, listed in the table of contents, and the pages it covers in issue order.
 */
public class Article {
	private final String mTitle;
	private final String mAuthor;
	private final String mKicker;
	private final String mShortDescription;
	/**
	 * In the order addPage was called, which Issue gives as the article's page indexes.
	 */
	private final List<Page> mPages = new ArrayList<Page>();

	public Article(String aTitle, String anAuthor, String aKicker, String aShortDescription) {
		mTitle = aTitle;
		mAuthor = anAuthor;
		mKicker = aKicker;
		mShortDescription = aShortDescription;
	}

	public void addPage(Page aPage) {
		mPages.add(aPage);
		aPage.setArticle(this);
	}

	public String getAuthor() {
		return mAuthor;
	}

	public Page getFirstPage() {
		// Null for an article with no pages, for example when none of its page indexes matched a
		// page.
		return mPages.isEmpty() ? null : mPages.get(0);
	}

	public String getKicker() {
		return mKicker;
	}

	public List<Page> getPages() {
		// The list itself. Pages added through it get no back link to the article.
		return mPages;
	}

	public String getShortDescription() {
		return mShortDescription;
	}

	public String getTitle() {
		return mTitle;
	}
}
