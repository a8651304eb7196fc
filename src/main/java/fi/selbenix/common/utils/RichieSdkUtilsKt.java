/*
 * Returns a short form of the embedded hash string: its first ten characters at most, or an empty
 * string when the helper yields null.
 */
package fi.selbenix.common.utils;

import fi.selbenix.common.extensions.StringKt;

import kotlin.jvm.internal.Intrinsics;

public final class RichieSdkUtilsKt {
  public static final String richieSdkGitCommitHash() {
    String commitHash = StringKt.ifNotNullOrBlank("2a02da38f7f358a276b6b08e69cb90addee0f164");
    if (commitHash == null) {
      return "";
    }
    int length = commitHash.length();
    // This caps the length at ten, so a 40-character hash gives substring(0, 10) and a 7-character
    // one comes back whole.
    if (length >= 10) {
      length = 10;
    }
    String substring = commitHash.substring(0, length);
    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
    return substring;
  }
}
