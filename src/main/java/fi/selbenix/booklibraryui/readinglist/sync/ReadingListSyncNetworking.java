/*
 * Syncs reading-list edits with one server URL and parses the reply into a ReadingListResponse.
 * update passes a request-building function to TokenProviderDownload.perform under the trigger
 * given at construction, then maps the completed download through parseResponse. The constructor
 * derives a private Gson from the caller's, adding adapters for NewState and Date, so the request
 * body and the parsed reply both use them. An empty edit list becomes a GET with no body; a
 * non-empty one becomes a POST of a ReadingListEdits wrapping the edits and a timestamp.
 */
package fi.selbenix.booklibraryui.readinglist.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.selbenix.booklibraryui.TokenProviderDownload;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.shared.TokenProvider;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.rxjava.Single;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

public final class ReadingListSyncNetworking {
    private final UrlDownloadFactory downloadFactory;
    private final Gson gson;
    private final TokenProviderDownload tokenProviderDownload;
    private final TokenProvider.TokenRequestTrigger tokenProviderRequestTrigger;
    private final URL url;

    public ReadingListSyncNetworking(URL url, UrlDownloadFactory downloadFactory, TokenProvider tokenProvider, TokenProvider.TokenRequestTrigger tokenProviderRequestTrigger, IUrlDownloadQueue urlDownloadQueue, Gson gson) {
        this.url = url;
        this.downloadFactory = downloadFactory;
        this.tokenProviderRequestTrigger = tokenProviderRequestTrigger;
        // newBuilder leaves the caller's Gson as it was; only this copy gets the adapters.
        GsonBuilder newBuilder = gson.newBuilder();
        newBuilder.registerTypeAdapter(ReadingListEdit.NewState.class, new NewStateParser());
        // Dates are written with ReadingListSyncDateSerializer and read with the deserializer from
        // ReadingListSyncDateDeserializerFactory.
        newBuilder.registerTypeAdapter(Date.class, new ReadingListSyncDateSerializer());
        newBuilder.registerTypeAdapter(Date.class, ReadingListSyncDateDeserializerFactory.INSTANCE.create());
        this.gson = newBuilder.create();
        this.tokenProviderDownload = new TokenProviderDownload(tokenProvider, urlDownloadQueue);
    }

    public final Single<ReadingListResponse> update(final List<IdentifiedReadingListEdit> readingListEdits) {
        Function0 request = () -> createDownload(readingListEdits);
        Single single = this.tokenProviderDownload.perform(request, this.tokenProviderRequestTrigger);
        final Function1 parser = download -> parseResponse((URLDownload) download);
        // Each emitted download is parsed, so a GET and a POST both yield a ReadingListResponse.
        return single.map(new ReadingListResponseMapFunction(parser));
    }

    // Without edits the current list is fetched with GET; otherwise the edits are POSTed.
    private URLDownload createDownload(List<IdentifiedReadingListEdit> list) {
        URLDownload download = this.downloadFactory.downloadToMemory(this.url);
        download.setRequestMethod(!list.isEmpty() ? URLDownload.RequestMethod.POST : URLDownload.RequestMethod.GET);
        download.setContentType("application/json");
        if (!list.isEmpty()) {
            Iterator<IdentifiedReadingListEdit> it = list.iterator();
            // Only the inner edits are sent; the identifying wrapper of each
            // IdentifiedReadingListEdit is dropped.
            ArrayList<ReadingListEdit> edits = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            while (it.hasNext()) {
                edits.add(it.next().getEdit());
            }
            // The timestamp is taken when perform invokes the request function, not when update is
            // called.
            ReadingListEdits readingListEdits = new ReadingListEdits(edits, new Date());
            String json = null;
            try {
                json = this.gson.toJson(readingListEdits);
            } catch (Exception e) {
                // On a serialization failure the warning is logged and no upload bytes are set.
                Log.warn(e);
            }
            if (json != null) {
                byte[] bytes = json.getBytes(Charsets.UTF_8);
                download.setBytesToUpload(bytes);
            }
        }
        return download;
    }

    private ReadingListResponse parseResponse(URLDownload download) {
        // The whole body is decoded as UTF-8 before Gson parses it.
        return this.gson.fromJson(download.getResponseAsUTF8String(), ReadingListResponse.class);
    }

    /**
     * Package-private so ReadingListResponseMapFunction can call it.
     */
    static ReadingListResponse invokeMapper(Function1 mapper, Object download) {
        return (ReadingListResponse) mapper.invoke(download);
    }
}
