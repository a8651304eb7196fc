/*
 * Builds requests for the bookshelf list service through ListApi, runs them as Singles from
 * UrlSingleFactory, and maps each outcome to a Failure tagged with its Operation. A caller first
 * gets a request from one of the make methods, which can throw AuthenticationNotFoundException or
 * MalformedURLException, then passes it to add, delete or getAll. Transport errors become
 * NetworkError in all three. Add and delete succeed with Unit on any 2xx status. GetAll needs
 * exactly 200 and parses the body through ListApiParser.
 */
package fi.selbenix.maggio.library.bookshelflist;

import fi.selbenix.common.rx.UrlDownloadRequest;
import fi.selbenix.common.rx.UrlDownloadResponse;
import fi.selbenix.common.rx.UrlSingleFactory;
import fi.selbenix.rxjava.Single;

import java.net.MalformedURLException;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ListApiNetworking {
    public static final int $stable = 8;
    /**
     * Requests are built apart from their execution, so the checked exceptions of building are
     * thrown to the caller directly rather than inside a Single.
     */
    private final ListApi api;
    private final UrlSingleFactory requestFactory;
    /**
     * Used only by parseAll to turn a 200 body into ListApiData.
     */
    private final ListApiParser bookshelfListParser;

    public ListApiNetworking(ListApi api, UrlSingleFactory requestFactory, ListApiParser bookshelfListParser) {
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(requestFactory, "requestFactory");
        Intrinsics.checkNotNullParameter(bookshelfListParser, "bookshelfListParser");
        this.api = api;
        this.requestFactory = requestFactory;
        this.bookshelfListParser = bookshelfListParser;
    }

    public final UrlDownloadRequest makeGetAllRequest() throws AuthenticationNotFoundException, MalformedURLException {
        return this.api.getAllRequest();
    }

    public final UrlDownloadRequest makeAddRequest(Operation.Add action) throws AuthenticationNotFoundException, MalformedURLException {
        Intrinsics.checkNotNullParameter(action, "action");
        // The list, item and body of the action pass to ListApi unchanged.
        return this.api.addRequest(action.getList(), action.getItem(), action.getBody());
    }

    public final UrlDownloadRequest makeDeleteRequest(Operation.Delete action) throws AuthenticationNotFoundException, MalformedURLException {
        Intrinsics.checkNotNullParameter(action, "action");
        return this.api.deleteRequest(action.getList(), action.getItem());
    }

    /**
     * The action does not shape the request; it only tags any Failure, so it should be the one the
     * request was made from.
     */
    public final Single<Unit> add(Operation.Add action, UrlDownloadRequest request) {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(request, "request");

        Single<UrlDownloadResponse.Memory> singleResponse = this.requestFactory.makeMemorySingle(request);
        // onErrorResumeNext sits before flatMap, so only errors from the transfer become
        // NetworkError, and a BadStatus raised below is not wrapped a second time.
        Single<UrlDownloadResponse.Memory> response = singleResponse
                .onErrorResumeNext(error -> Single.error(new Failure.NetworkError(action, error)));
        Single<Unit> result = response.flatMap(memory -> {
            int statusCode = memory.getStatusCode();
            // The half-open range 200 to 299: 204 gives Unit, while 199, 300 and 404 give
            // BadStatus carrying that code.
            if (200 <= statusCode && statusCode < 300) {
                return Single.just(Unit.INSTANCE);
            }
            return Single.error(new Failure.BadStatus(action, memory.getStatusCode()));
        });
        Intrinsics.checkNotNullExpressionValue(result, "singleResponse\n            .onErrorResumeNext { error ->\n                Single.error(Failure.NetworkError(action, error))\n            }\n            .flatMap { result ->\n                when (result) {\n                    is UrlDownloadResponse.Memory -> {\n                        if (result.statusCode in 200..299) {\n                            Single.just(Unit)\n                        } else {\n                            Single.error(Failure.BadStatus(action, result.statusCode))\n                        }\n                    }\n                }\n            }");
        return result;
    }

    /**
     * Same pipeline and status rule as add, tagged with the Delete action.
     */
    public final Single<Unit> delete(Operation.Delete action, UrlDownloadRequest request) {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(request, "request");

        Single<UrlDownloadResponse.Memory> singleResponse = this.requestFactory.makeMemorySingle(request);
        Single<UrlDownloadResponse.Memory> response = singleResponse
                .onErrorResumeNext(error -> Single.error(new Failure.NetworkError(action, error)));
        Single<Unit> result = response.flatMap(memory -> {
            int statusCode = memory.getStatusCode();
            if (200 <= statusCode && statusCode < 300) {
                return Single.just(Unit.INSTANCE);
            }
            return Single.error(new Failure.BadStatus(action, memory.getStatusCode()));
        });
        Intrinsics.checkNotNullExpressionValue(result, "singleResponse\n            .onErrorResumeNext { error ->\n                Single.error(Failure.NetworkError(action, error))\n            }\n            .flatMap { result ->\n                when (result) {\n                    is UrlDownloadResponse.Memory -> {\n                        if (result.statusCode in 200..299) {\n                            Single.just(Unit)\n                        } else {\n                            Single.error(Failure.BadStatus(action, result.statusCode))\n                        }\n                    }\n                }\n            }");
        return result;
    }

    /**
     * No action is passed in, so failures are tagged with the shared GetAll instance.
     */
    public final Single<ListApiDataContainer> getAll(UrlDownloadRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");

        Single<UrlDownloadResponse.Memory> singleResponse = this.requestFactory.makeMemorySingle(request);
        Single<UrlDownloadResponse.Memory> response = singleResponse
                .onErrorResumeNext(error -> Single.error(new Failure.NetworkError(Operation.GetAll.INSTANCE, error)));
        Single<ListApiDataContainer> result = response.flatMap(this::parseAll);
        Intrinsics.checkNotNullExpressionValue(result, "singleResponse\n            .onErrorResumeNext { error ->\n                Single.error(Failure.NetworkError(Operation.GetAll, error))\n            }\n            .parseAll()");
        return result;
    }

    // Only a 200 response is parsed; parse failures become BadData, other statuses BadStatus.
    private Single<ListApiDataContainer> parseAll(UrlDownloadResponse.Memory it) {
        // Only exactly 200 is parsed: a 204 or 201 ends as BadStatus, not as empty data.
        if (it.getStatusCode() == 200) {
            try {
                // The body bytes are decoded as UTF-8 before parsing.
                String json = new String(it.getBytes(), Charsets.UTF_8);
                // The container keeps both the parsed data and the raw JSON text.
                return Single.just(new ListApiDataContainer(this.bookshelfListParser.parse(json), json));
            } catch (Exception exception) {
                return Single.error(new Failure.BadData(Operation.GetAll.INSTANCE, exception));
            }
        }
        return Single.error(new Failure.BadStatus(Operation.GetAll.INSTANCE, it.getStatusCode()));
    }
}
