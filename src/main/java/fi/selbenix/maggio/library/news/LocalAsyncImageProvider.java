/*
 * Holds two caller-supplied lookups. Each one maps an image URL to a Single of an optional Bitmap:
 * one finds an existing image, the other finds the largest image when query parameters are
 * ignored. The class only stores and returns them, and how each lookup works is up to whoever
 * builds it.
 */
package fi.selbenix.maggio.library.news;

import android.graphics.Bitmap;

import fi.selbenix.common.Optional;
import fi.selbenix.rxjava.Single;

import java.net.URL;

import kotlin.jvm.functions.Function1;

public final class LocalAsyncImageProvider {
    private final Function1<URL, Single<Optional<Bitmap>>> existingImage;
    private final Function1<URL, Single<Optional<Bitmap>>> largestImageIgnoringQueryParameters;

    public LocalAsyncImageProvider(Function1<URL, Single<Optional<Bitmap>>> existingImage, Function1<URL, Single<Optional<Bitmap>>> largestImageIgnoringQueryParameters) {
        this.existingImage = existingImage;
        this.largestImageIgnoringQueryParameters = largestImageIgnoringQueryParameters;
    }

    public final Function1<URL, Single<Optional<Bitmap>>> getExistingImage() {
        return this.existingImage;
    }

    public final Function1<URL, Single<Optional<Bitmap>>> getLargestImageIgnoringQueryParameters() {
        return this.largestImageIgnoringQueryParameters;
    }
}
