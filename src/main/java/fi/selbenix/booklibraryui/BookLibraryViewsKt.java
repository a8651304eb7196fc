/*
 * Sets up the shared font, color and drawable providers from a Context's resources, then inflates
 * the book library's main layout into a container. The providers are singletons, so configuring
 * them here affects every later user of them, not just this layout.
 */
package fi.selbenix.booklibraryui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.DrawableProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMainLayoutBinding;

public final class BookLibraryViewsKt {
    static final void initializeDefaultResourceProviders(Context context) {
        FontProvider.INSTANCE.initializeDefaultFontProvider(context);
        ColorProvider colorProvider = ColorProvider.INSTANCE;
        Resources resources = context.getResources();
        colorProvider.initializeDefaultColorProvider$booklibraryui(resources);
        DrawableProvider drawableProvider = DrawableProvider.INSTANCE;
        Resources drawableResources = context.getResources();
        drawableProvider.configure(drawableResources);
    }

    public static final BooklibraryuiMainLayoutBinding installBookLibraryView(LayoutInflater layoutInflater, ViewGroup container) {
        Context context = layoutInflater.getContext();
        // Runs before inflate so the providers are already configured when the layout is built.
        initializeDefaultResourceProviders(context);
        // attachToParent is true, so the inflated root is added to container right away and the
        // binding wraps views already in the hierarchy.
        return BooklibraryuiMainLayoutBinding.inflate(layoutInflater, container, true);
    }
}
