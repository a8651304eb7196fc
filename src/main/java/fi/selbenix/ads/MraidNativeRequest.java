/*
 * Carries out an ad's native request through the shared download queue and reports the answer to a
 * callback as JSON text. The URL and method are checked first, and if either fails the callback is
 * answered at once with status 0. Otherwise an in-memory download is built, given its method,
 * headers and body, and queued. Its completion listener reports status and response text. result
 * is the only place that forms the answer.
 */
package fi.selbenix.ads;

import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an HTTP request that an ad asks the app to make: the payload's "url", "method" (GET when
 * missing; an unknown one gets no request), "headers" and "body". The answer is `{"status": <HTTP status>, "body": <text>}`, with
 * status 0 when no answer came.
 */
class MraidNativeRequest {

    interface Callback {
        void onResult(String data);
    }

    private final IUrlDownloadQueue mUrlDownloadQueue;

    MraidNativeRequest(IUrlDownloadQueue urlDownloadQueue) {
        mUrlDownloadQueue = urlDownloadQueue;
    }

    void handleNativeRequest(JSONObject payload, Callback callback) {
        URL url = URLDownload.getUrlFromString(payload.optString("url"));
        if (url == null) {
            callback.onResult(result(0, null));
            return;
        }
        URLDownload.RequestMethod method;
        try {
            // valueOf needs the exact enum name, so the method is upper-cased first: "post"
            // becomes POST. A name that RequestMethod lacks throws and gets the status 0 answer.
            method = URLDownload.RequestMethod.valueOf(payload.optString("method", "GET").toUpperCase());
        } catch (IllegalArgumentException e) {
            callback.onResult(result(0, null));
            return;
        }
        URLDownload download = mUrlDownloadQueue.getUrlDownloadFactory().downloadToMemory(url);
        download.setRequestMethod(method);
        JSONObject headers = payload.optJSONObject("headers");
        if (headers != null) {
            for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                String name = names.next();
                download.setRequestHeader(name, headers.optString(name));
            }
        }
        // The body is sent as its optString text in UTF-8, so a non-string value is uploaded as
        // its JSON text.
        if (payload.has("body")) {
            download.setBytesToUpload(payload.optString("body").getBytes(StandardCharsets.UTF_8));
        }
        download.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload download, boolean success, Exception exception) {
                // The success flag and exception are not looked at. A failed download still
                // reports whatever status code and response text it holds.
                callback.onResult(result(download.getHttpStatusCode(), download.getResponseAsUTF8String()));
            }
        });
        mUrlDownloadQueue.queueDownload(download);
    }

    private static String result(int status, String body) {
        try {
            // A null body is stored as JSONObject.NULL so the "body" key stays present as JSON
            // null. Putting plain null would remove the key instead.
            return new JSONObject().put("status", status).put("body", body != null ? body : JSONObject.NULL).toString();
        } catch (JSONException e) {
            Log.error(e);
            return "{}";
        }
    }
}
