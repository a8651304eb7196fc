/*
 * Holds a case-insensitive regex that matches a <!DOCTYPE declaration up to its first '>'.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public abstract class SCSHtmlUtil {
    public static final Regex DOCTYPE_REGEX = new Regex("<!DOCTYPE[^>]*>", RegexOption.IGNORE_CASE);
}
