/*
 * Fetches the remote app config with ETag-based conditional requests, parsing accepted bodies into
 * a ConfigStore and keeping the ETag in SharedPreferences. download checks connectivity first,
 * then gives EtagDownload a delegate that supplies the stored ETag, records new ones, and handles
 * completion by feeding the body to the store. A missing body, a body the store rejects, or a
 * FAILED result clears the stored ETag. The caller's completion callback receives the final
 * result, including FAILED when offline.
 */
package fi.selbenix.common.appconfig;

import android.content.SharedPreferences;

import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.networking.EtagDownload;
import fi.selbenix.common.networking.NetworkStateProvider;
import fi.selbenix.common.urldownload.URLDownload;

import java.net.URL;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AppconfigDownload<T extends SdkConfig> {

    private final ConfigStore<T> configStore;

    private final EtagDownload download;

    private final SharedPreferences preferences;

    private final NetworkStateProvider networkStateProvider;

    public AppconfigDownload(URL url, UrlDownloadFactory downloadFactory, IUrlDownloadQueue downloadQueue, ConfigStore<T> configStore, SharedPreferences preferences, NetworkStateProvider networkStateProvider) {
        this.configStore = configStore;
        this.preferences = preferences;
        this.networkStateProvider = networkStateProvider;
        // requireNonNull makes construction fail with NullPointerException if the factory returns
        // no download for the URL.
        EtagDownload download = new EtagDownload(Objects.requireNonNull(downloadFactory.downloadToMemory(url)), downloadQueue);
        this.download = download;
    }

    private static final String internetUnavailableMessage() {
        return "Internet connection not available.";
    }

    public final void download(final Function1<? super EtagDownload.Result, Unit> completion) {
        // When offline, FAILED is reported at once, no request is queued and the stored ETag is
        // left untouched.
        if (!this.networkStateProvider.isInternetConnectionAvailable()) {
            Log.debug(() -> internetUnavailableMessage());
            completion.invoke(EtagDownload.Result.FAILED);
        } else {
            this.download.download(new EtagDownload.Delegate() {
                @Override
                public String getEtag() {
                    // The ETag is offered only while the store already holds a config, so with no
                    // config a full body is always requested instead of a not-modified reply that
                    // would leave nothing to use.
                    return AppconfigDownload.this.configStore.getConfig() != null ? AppconfigDownload.this.preferences.getString("richieappconfigetag", (String)null) : null;
                }

                @Override
                public void onDownloadCompleted(URLDownload download, EtagDownload.Result result) {
                    EtagDownload.Result downloadResult = result;
                    if (result == EtagDownload.Result.SUCCESS) {
                        String response = download.getResponseAsUTF8String();
                        // A SUCCESS whose body is null or is refused by setConfig is downgraded to
                        // FAILED.
                        if (response == null || !AppconfigDownload.this.configStore.setConfig(response)) {
                            downloadResult = EtagDownload.Result.FAILED;
                        }
                    }

                    // Dropping the ETag after a failure keeps the next request unconditional, so
                    // the server cannot answer "unchanged" for data the store never accepted;
                    // results other than FAILED keep it.
                    if (downloadResult == EtagDownload.Result.FAILED) {
                        SharedPreferences.Editor editor = AppconfigDownload.this.preferences.edit();
                        editor.remove("richieappconfigetag");
                        editor.apply();
                    }

                    completion.invoke(downloadResult);
                }

                @Override
                public void setEtag(String etag) {
                    SharedPreferences.Editor editor = AppconfigDownload.this.preferences.edit();
                    editor.putString("richieappconfigetag", etag);
                    editor.apply();
                }
            });
        }
    }
}
