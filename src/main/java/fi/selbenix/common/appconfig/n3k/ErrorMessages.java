/*
 * Builds error text by appending a JSON element's string form to a message prefix.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonElement;

public final class ErrorMessages {

    private ErrorMessages() { }

    public static String of(String messageBegin, JsonElement element) {
        return messageBegin + element;
    }
}
