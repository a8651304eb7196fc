/*
 * Reads an image's density scale from its file-name suffix, defaulting to 1.
 */
package fi.selbenix.maggio.library.assetpacks;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

public final class AssetPackKt {
    private static final Regex imageFileScaleSuffix = new Regex("@([1-9])x(\\.[^.@]*)?$");

    public static final int imageFileScale(String fileName) {
        String scale;
        fileName.getClass();
        MatchResult matchResult = imageFileScaleSuffix.find(fileName, 0);
        return (matchResult == null || (scale = matchResult.getGroupValues().get(1)) == null) ? 1 : Integer.parseInt(scale);
    }
}
