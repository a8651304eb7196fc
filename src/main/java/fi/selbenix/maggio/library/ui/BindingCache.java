package fi.selbenix.maggio.library.ui;

import androidx.annotation.NonNull;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding;
import fi.selbenix.common.ViewStateCache;

/**
 * Process-wide cache of view bindings.
 *
 * Carefully consider before adding items to this cache as it gives
 * full reference to view and/or layout xml.
 */
public final class BindingCache {
    public static final BindingCache INSTANCE = new BindingCache();

    /**
     * This field is static, so a cached binding and its views are held for the life of the
     * process.
     */
    @NonNull
    private static final ViewStateCache<BooklibraryuiMiniplayerBinding> miniplayer = new ViewStateCache<>();

    private BindingCache() { }

    @NonNull
    public final ViewStateCache<BooklibraryuiMiniplayerBinding> getMiniplayer() {
        return miniplayer;
    }
}
