/*
 * Maps text identifiers from configuration to values: a style key to one of the fonts held by
 * BooksConfig.Fonts, and a tab identifier to a Tab, with null for any identifier not listed.
 */
package fi.selbenix.maggio.library.books;

import fi.selbenix.booklibraryui.Tab;

public final class BooksConfigKt {

    /**
     * Returns the font configured for the given style key, or null if the key is unknown.
     *
     * @param identifier The style key
     */
    static final String resolve(BooksConfig.Fonts fonts, String identifier) {
        // A null identifier throws NullPointerException from the string switch rather than
        // reaching default; keys match exactly and case-sensitively, so "Body" returns null.
        switch (identifier) {

            case "semiboldTitle":
                return fonts.getSemiboldTitle();
            case "italicBody":
                return fonts.getItalicBody();
            case "secondaryBold":
                return fonts.getSecondaryBold();
            case "boldTitle":
                return fonts.getBoldTitle();
            case "secondary":
                return fonts.getSecondary();
            case "lightTitle":
                return fonts.getLightTitle();
            case "body":
                return fonts.getBody();
            case "time":
                return fonts.getTime();
            case "title":
                return fonts.getTitle();
            case "lightBody":
                return fonts.getLightBody();
            case "mediumTitle":
                return fonts.getMediumTitle();
            case "boldBody":
                return fonts.getBoldBody();
            case "boldTime":
                return fonts.getBoldTime();
            default:
                return null;
        }
    }

    /**
     * Only "front_page" is recognized, giving Tab.FEATURED; every other identifier gives null, and
     * a null identifier throws as in resolve.
     */
    public static final Tab tabFromIdentifier(String identifier) {
        switch (identifier) {
    
            case "front_page":
                return Tab.FEATURED;
            default:
                return null;
         }
    }
}
