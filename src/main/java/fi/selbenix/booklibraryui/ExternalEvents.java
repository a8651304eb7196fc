/*
 * Callback interface through which a share request, made of a subject and a text, is passed out.
 */
package fi.selbenix.booklibraryui;

public interface ExternalEvents {
    void onShare(String subject, String text);
}
