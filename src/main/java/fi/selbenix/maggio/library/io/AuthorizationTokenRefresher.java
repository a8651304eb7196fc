/*
 * Sends a POST to a token-refresh endpoint with the profile's current authorization as the
 * Authorization header and a provider-supplied identifier in the query, then stores the returned
 * token on the user profile. refresh builds the request, attaches a listener and hands the
 * download to the shared queue. getJSONResponse and getAuthToken turn the response body into a
 * token, each yielding null instead of throwing. The completion callback gets FALSE on any failure
 * and TRUE only after the new token has been stored.
 */
package fi.selbenix.maggio.library.io;

import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.maggio.library.UserProfile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

// Refreshes the token authorization of the user profile from the remote server
public final class AuthorizationTokenRefresher {
    public static final int $stable = 8;

    private final IUrlDownloadQueue downloadQueue;
    private final UserProfile userProfile;
    private final Function0 authorizationIdentifierProvider;

    public AuthorizationTokenRefresher(
        IUrlDownloadQueue downloadQueue,
        UserProfile userProfile,
        Function0 authorizationIdentifierProvider
    ) {
        this.downloadQueue = downloadQueue;
        this.userProfile = userProfile;
        this.authorizationIdentifierProvider = authorizationIdentifierProvider;
    }

    /**
     * On the two early exits completion is invoked with FALSE synchronously, before anything is
     * queued; otherwise it is invoked later from the download listener. Nothing here retries a
     * failed refresh.
     */
    public final void refresh(Function1 completion) {
        URL urlObject;
        try {
            // The provider is invoked on every refresh and its result is appended as-is to the
            // query string; any exception from the provider or the URL constructor lands in the
            // catch and reports FALSE.
            urlObject = new URL("https://appdata.example/auth/v1/refreshtoken?identifier=" + this.authorizationIdentifierProvider.invoke());
        } catch (Exception ex) {
            Log.error(ex);
            completion.invoke(Boolean.FALSE);
            return;
        }

        // The download object is created before the authorization check, so when no authorization
        // exists it is built but never queued.
        URLDownload download = this.downloadQueue.getUrlDownloadFactory().downloadToMemory(urlObject);

        download.setRequestMethod(URLDownload.RequestMethod.POST);
        if (this.userProfile.getAuthorization() != null) {
            download.setRequestHeader("Authorization", this.userProfile.getAuthorization());
        } else {
            Log.error("There is no authorization to be refreshed");
            completion.invoke(Boolean.FALSE);
            return;
        }

        download.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload download, boolean success, Exception exception) {
                // Both 200 and 206 count as success; a transport failure or any other status
                // reports FALSE without reading the body.
                if (success && (download.getHttpStatusCode() == HttpURLConnection.HTTP_OK || download.getHttpStatusCode() == HttpURLConnection.HTTP_PARTIAL)) {
                    byte[] downloadedBytes = download.getDownloadedBytes();

                    Charset charset = Charset.forName("UTF-8");
                    String result = new String(downloadedBytes, charset);
                    JSONObject tokenObject = AuthorizationTokenRefresher.this.getJSONResponse(result);
                    String refreshedToken = AuthorizationTokenRefresher.this.getAuthToken(tokenObject);
                    // Null here covers a body that is not a JSON object as well as one without a
                    // "refreshed_token" field.
                    if (refreshedToken == null) {
                        completion.invoke(Boolean.FALSE);
                    } else {
                        // The profile is updated before completion runs, so the callback already
                        // sees the new token.
                        AuthorizationTokenRefresher.this.userProfile.setTokenAuthorization(refreshedToken);
                        completion.invoke(Boolean.TRUE);
                    }
                } else {
                    completion.invoke(Boolean.FALSE);
                }
            }
        });
        this.downloadQueue.queueDownload(download);
    }

    /**
     * Returns null for null input or unparsable JSON instead of throwing, so the caller only has
     * to check for null.
     */
    private JSONObject getJSONResponse(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = result != null ? new JSONObject(result) : null;
        } catch (JSONException ex) {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Null input or a missing "refreshed_token" key both give null; the JSONException is swallowed
     * on purpose.
     */
    private String getAuthToken(JSONObject jsonRespone) {
        String refreshedToken=null;
        if (jsonRespone != null) {
            try {
                refreshedToken = jsonRespone.getString("refreshed_token");
            } catch (JSONException ex) {
                // no token in the response
            }
        }
        return refreshedToken;
    }
}
