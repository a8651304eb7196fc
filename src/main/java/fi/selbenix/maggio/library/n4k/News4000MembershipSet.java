/*
 * String constants naming membership sets; the private constructor makes INSTANCE the only object
 * of this class.
 */
package fi.selbenix.maggio.library.n4k;

public final class News4000MembershipSet {
    public static final News4000MembershipSet INSTANCE = new News4000MembershipSet();
    public static final String SAVED_ARTICLES = "saved_articles";
    public static final String SELECTED_TAB = "selected_tab";
    public static final String UNREAD_ARTICLES = "unread_articles";

    private News4000MembershipSet() {
    }
}
