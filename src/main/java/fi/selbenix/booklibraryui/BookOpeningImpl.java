/*
 * Default book opening hook: it ignores the opened-book notification and immediately continues
 * presentation with the policy it was given, unchanged.
 */
package fi.selbenix.booklibraryui;

import fi.selbenix.booklibraryui.library.Book;

import kotlin.jvm.functions.Function1;

public final class BookOpeningImpl implements BookOpening {
    @Override
    public void onDidOpenBook(Book book, BookType type) {
    }

    @Override
    public void onWillOpenBook(Book book, BookOpeningPolicy policy, Function1 continuePresentation) {
        continuePresentation.invoke(policy);
    }
}
