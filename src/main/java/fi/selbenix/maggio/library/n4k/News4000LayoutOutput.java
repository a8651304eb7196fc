/*
 * Immutable value grouping a root view with the asset access, fonts and scale passed alongside it,
 * so they travel as one object.
 */
package fi.selbenix.maggio.library.n4k;

import fi.selbenix.maggio.library.n3k.AssetAccess;

public final class News4000LayoutOutput {
    private final AssetAccess assetAccess;
    private final News4000Fonts fonts;
    private final News4000View root;
    private final News4000Scale scale;

    /**
     * Nothing is checked here; each argument is stored exactly as given.
     */
    public News4000LayoutOutput(News4000View root, AssetAccess assetAccess, News4000Fonts fonts, News4000Scale scale) {
        this.root = root;
        this.assetAccess = assetAccess;
        this.fonts = fonts;
        this.scale = scale;
    }

    public final AssetAccess getAssetAccess() {
        return this.assetAccess;
    }

    public final News4000Fonts getFonts() {
        return this.fonts;
    }

    public final News4000View getRoot() {
        return this.root;
    }

    public final News4000Scale getScale() {
        return this.scale;
    }
}
