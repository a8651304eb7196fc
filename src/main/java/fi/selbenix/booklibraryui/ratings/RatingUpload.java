/*
 * Posts a user's rating for one content item as a JSON body to a URL made by appending the item's
 * guid to a configured prefix. sendRating hands a request-building function to
 * TokenProviderDownload.perform under the USER_RATINGS_POST trigger, then maps the finished
 * download to Unit and discards the response. The prefix is read when that function runs, not when
 * sendRating is called, so setPrefixUrl has to have been called by then.
 */
package fi.selbenix.booklibraryui.ratings;

import android.net.Uri;

import fi.selbenix.booklibraryui.TokenProviderDownload;
import fi.selbenix.common.Guid;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.shared.TokenProvider;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.rxjava.Single;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class RatingUpload {
    private final UrlDownloadFactory downloadFactory;
    private final TokenProviderDownload tokenProviderDownload;
    /**
     * Not final and never set by the constructor; only setPrefixUrl assigns it.
     */
    private URL prefixUrl;

    public RatingUpload(UrlDownloadFactory downloadFactory, IUrlDownloadQueue urlDownloadQueue, TokenProvider tokenProvider) {
        this.downloadFactory = downloadFactory;
        this.tokenProviderDownload = new TokenProviderDownload(tokenProvider, urlDownloadQueue);
    }

    public final Single<Unit> sendRating(final Guid contentGuid, final int rating) {
        // Function0.invoke declares no checked exceptions, so MalformedURLException from the URL
        // constructor is passed through rethrow unchanged.
        Function0 request = () -> {
            try {
                return createRatingDownload(contentGuid, rating);
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        };
        // The download is built by perform calling the request function, not here, so URL and body
        // are fixed only at that point.
        Single single = this.tokenProviderDownload.perform(request, TokenProvider.TokenRequestTrigger.USER_RATINGS_POST);
        final Function1 toUnit = download -> ignoreResponse((URLDownload) download);
        // Success carries Unit alone; the reply is never inspected.
        return single.map(download -> invokeMapper(toUnit, download));
    }

    public final void setPrefixUrl(URL prefixUrl) {
        this.prefixUrl = prefixUrl;
    }

    private URLDownload createRatingDownload(Guid guid, int rating) throws MalformedURLException {
        // A prefix whose path ends in /ratings and a guid whose string is g give a path ending
        // /ratings/g; appendPath encodes the segment.
        URL url = new URL(Uri.parse(String.valueOf(this.prefixUrl)).buildUpon().appendPath(guid.toString()).build().toString());
        JSONObject json = null;
        URLDownload download = this.downloadFactory.downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.POST);
        download.setContentType("application/json");
        try {
            // For rating 4 the body is {"rating":4}.
            json = new JSONObject().put("rating", rating);
        } catch (Exception ignored) {
        }
        // A failed JSON build uploads the text "null".
        byte[] bytes = String.valueOf(json).getBytes(Charsets.UTF_8);
        download.setBytesToUpload(bytes);
        return download;
    }

    /**
     * Returns Unit.INSTANCE whatever the download holds.
     */
    private static Unit ignoreResponse(URLDownload download) {
        return Unit.INSTANCE;
    }

    private static Unit invokeMapper(Function1 mapper, Object download) {
        return (Unit) mapper.invoke(download);
    }

    // Rethrows checked exceptions unchanged from inside the request lambda.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
