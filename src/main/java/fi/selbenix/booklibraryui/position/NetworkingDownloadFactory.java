/*
 * Builds ready-to-run HTTP requests for the position sync endpoints: user and device registration,
 * uploading a position, and fetching remote positions. Each method appends one path segment to the
 * current base URL, creates an in-memory download through the injected factory, and sets the
 * method and JSON content type and accept headers. The caller owns the returned download and must
 * start it. Any body is passed in as text and sent as UTF-8 bytes.
 */
package fi.selbenix.booklibraryui.position;

import android.net.Uri;

import fi.selbenix.common.extensions.URLKt;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.urldownload.ContentType;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.common.urldownload.URLDownloadExtensionsKt;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.text.Charsets;

public final class NetworkingDownloadFactory {

    /**
     * Kept mutable and read at the start of every request method, so setBaseURL changes only
     * requests built after it; downloads already returned keep their old URL.
     */
    private URL baseURL;
    private final UrlDownloadFactory downloadFactory;

    public NetworkingDownloadFactory(URL baseURL, UrlDownloadFactory downloadFactory) {
        super();
        this.baseURL = baseURL;
        this.downloadFactory = downloadFactory;
    }

    public URL getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(URL baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * Sends no body, so the server gets only the JSON headers.
     */
    public URLDownload registerUser() {
        // appendPath adds a segment after the base path, so a base path of /api gives
        // /api/userRegistration.
        Uri.Builder uriBuilder = URLKt.toAndroidUri(baseURL).buildUpon();
        uriBuilder.appendPath("userRegistration");
        URL url = toUrl(uriBuilder);
        URLDownload download = downloadFactory.downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.POST);
        URLDownloadExtensionsKt.setContentType(download, ContentType.JSON);
        URLDownloadExtensionsKt.setAccept(download, ContentType.JSON);
        return download;
    }

    public URLDownload registerDevice(String userKey) {
        Uri.Builder uriBuilder = URLKt.toAndroidUri(baseURL).buildUpon();
        uriBuilder.appendPath("deviceRegistration");
        URL url = toUrl(uriBuilder);
        URLDownload download = downloadFactory.downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.POST);
        URLDownloadExtensionsKt.setContentType(download, ContentType.JSON);
        URLDownloadExtensionsKt.setAccept(download, ContentType.JSON);
        // The key is sent as given, so the caller supplies whatever body format the server
        // expects.
        download.setBytesToUpload(userKey.getBytes(Charsets.UTF_8));
        return download;
    }

    /**
     * The position string is the request body, expected to be JSON text already because of the
     * content type.
     */
    public URLDownload uploadPosition(String position) {
        Uri.Builder uriBuilder = URLKt.toAndroidUri(baseURL).buildUpon();
        uriBuilder.appendPath("position");
        URL url = toUrl(uriBuilder);
        URLDownload download = downloadFactory.downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.POST);
        URLDownloadExtensionsKt.setContentType(download, ContentType.JSON);
        URLDownloadExtensionsKt.setAccept(download, ContentType.JSON);
        download.setBytesToUpload(position.getBytes(Charsets.UTF_8));
        return download;
    }

    public URLDownload remotePositions(String userKey, String tag) {
        Uri.Builder uriBuilder = URLKt.toAndroidUri(baseURL).buildUpon();
        uriBuilder.appendPath("positions");
        // appendQueryParameter encodes the value, so a key with spaces or & stays a single
        // parameter.
        uriBuilder.appendQueryParameter("user_key", userKey);
        URL url = toUrl(uriBuilder);
        URLDownload download = downloadFactory.downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.GET);
        URLDownloadExtensionsKt.setContentType(download, ContentType.JSON);
        URLDownloadExtensionsKt.setAccept(download, ContentType.JSON);
        // The tag goes out as If-None-Match, so the server can answer that the positions are
        // unchanged; the first read has none.
        if (tag != null) {
            URLDownloadExtensionsKt.setIfNoneMatch(download, tag);
        }
        return download;
    }

    // A malformed URL is rethrown unchecked.
    private static URL toUrl(Uri.Builder uriBuilder) {
        try {
            return new URL(uriBuilder.build().toString());
        } catch (MalformedURLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Casting to the erased type variable lets a checked exception leave without a throws clause.
     * The RuntimeException return type only lets callers write "throw", and the method never
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
