package fi.selbenix.booklibraryui.extensions;

import androidx.annotation.NonNull;

import kotlin.text.StringsKt;

public final class StringExtensionsKt {
    public static final int getHexToArgbInt(@NonNull String hex) {
        // A leading '#' is optional. Input that is empty or not hex makes Long.parseLong throw
        // NumberFormatException.
        long color = Long.parseLong(StringsKt.replace(hex, "#", "", false), 16);
        // Colors without an alpha component get a fully opaque alpha
        if (color < 0x1000000) {
            // "#FF0000" parses to 0xFF0000; minus 0x1000000 gives -0x10000, which as an int is
            // 0xFFFF0000.
            color -= 0x1000000;
        }
        return (int) color;
    }
}
