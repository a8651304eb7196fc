/*
 * Declares one conversion from a link string to another string.
 */
package fi.selbenix.maggio.library.integrations;

public interface UniversalLinkUnwrapper {
    String unwrap(String link);
}
