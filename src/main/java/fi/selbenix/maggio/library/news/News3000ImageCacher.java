/*
 * Turns display-item images into URLs through News3000ImageURLMaker and passes the collected list
 * to precacheImages in a single call. Images whose URL comes back null are skipped, so the list
 * can be shorter than the input. An empty or all-null input still invokes precacheImages, with an
 * empty list.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.maggio.library.n3k.DisplayItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class News3000ImageCacher {
    private final Function1 precacheImages;
    private final News3000ImageURLMaker urlMaker;

    public News3000ImageCacher(News3000ImageURLMaker urlMaker, Function1 precacheImages) {
        this.urlMaker = urlMaker;
        this.precacheImages = precacheImages;
    }

    private final URL urlFor(DisplayItem.Image image) {
        return this.urlMaker.urlForImage(image);
    }

    public final void cacheImages(List<DisplayItem.Image> images) {
        Collection arrayList = new ArrayList();
        for (DisplayItem.Image image : images) {
            URL url = urlFor(image);
            if (url != null) {
                arrayList.add(url);
            }
        }
        this.precacheImages.invoke(arrayList);
    }
}
