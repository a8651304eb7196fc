/*
 * Immutable value grouping an input JSON string and a JavaScript bundle string with an asset
 * access.
 */
package fi.selbenix.maggio.library.n4k;

import fi.selbenix.maggio.library.n3k.AssetAccess;

public final class News4000LoadValues {
    private final AssetAccess assetAccess;
    private final String bundleJs;
    private final String inputJson;

    /**
     * The parameter order is input JSON, then bundle; both are strings, so swapping them still
     * compiles.
     */
    public News4000LoadValues(String inputJson, String bundleJs, AssetAccess assetAccess) {
        this.inputJson = inputJson;
        this.bundleJs = bundleJs;
        this.assetAccess = assetAccess;
    }

    public final AssetAccess getAssetAccess() {
        return this.assetAccess;
    }

    public final String getBundleJs() {
        return this.bundleJs;
    }

    public final String getInputJson() {
        return this.inputJson;
    }
}
