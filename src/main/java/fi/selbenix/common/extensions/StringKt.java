package fi.selbenix.common.extensions;

import android.net.Uri;

import kotlin.jvm.functions.Function1;

import unnamed.tzb;

public final class StringKt {
    /**
     * Returns null for null input or when tzb.E holds for it. Otherwise it returns the input
     * unchanged.
     */
    public static final String ifNotNullOrBlank(String $this$ifNotNullOrBlank) {
        if ($this$ifNotNullOrBlank != null && !tzb.E($this$ifNotNullOrBlank)) {
            return $this$ifNotNullOrBlank;
        }
        return null;
    }

    public static final String encodeUrlQueryAllowed(String $this$encodeUrlQueryAllowed) {
        // Characters in this set are left as they are. Every other character is percent-encoded by
        // Uri.encode.
        return Uri.encode($this$encodeUrlQueryAllowed, "!$&\\'()*+,-./0123456789:;=?@ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz~");
    }

    /**
     * Call a function with a non-blank String
     * @param $this$ifNotNullOrBlank    the string to consider
     * @param action        the function that should be called with the non-blank string
     */
    public static final String ifNotNullOrBlank(String $this$ifNotNullOrBlank, Function1 action) {
        if ($this$ifNotNullOrBlank != null && !tzb.E($this$ifNotNullOrBlank)) {
            action.invoke($this$ifNotNullOrBlank);
            return $this$ifNotNullOrBlank;
        }
        return null;
    }

    /**
     * prefix("abcdef", 3) gives "abc". When i exceeds the length, the whole string is returned. A
     * negative i throws StringIndexOutOfBoundsException.
     */
    public static final String prefix(String $this$prefix, int i) {
        if (i <= $this$prefix.length()) {
            String substring = $this$prefix.substring(0, i);
            substring.getClass();
            return substring;
        }
        return $this$prefix;
    }

    /**
     * suffix("abcdef", 2) gives "ef". When i exceeds the length, the whole string is returned. A
     * negative i throws StringIndexOutOfBoundsException.
     */
    public static final String suffix(String $this$suffix, int i) {
        if (i <= $this$suffix.length()) {
            String substring = $this$suffix.substring($this$suffix.length() - i, $this$suffix.length());
            substring.getClass();
            return substring;
        }
        return $this$suffix;
    }
}
