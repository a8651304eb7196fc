package fi.selbenix.maggio.library.bookshelflist

import fi.selbenix.common.Log
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider

/** Connection to the List API. */
class ListApiConnection(
    val requestFactory: UrlSingleFactory,
    val jwtProvider: () -> String?,
    /** User ID of the dummy backend [requestFactory] connects to, if applicable. */
    val dummyUserId: String?,
) {

    /**
     * The JWT is read from provider on every call rather than captured here. A null provider gives
     * a null JWT.
     */
    companion object {
        /** Make a connection to the List API as [provider], or as a dummy user using [dummyBackend], if it is
         * set.
         * @param requestFactory The mechanism used for making non-dummy requests: will only be used if
         * [dummyBackend] is set to `null`. */
        fun make(
            provider: EntitlementsProvider?,
            requestFactory: UrlSingleFactory,
            dummyBackend: ListApiDummyBackend? = ListApiDummyBackend.shared,
        ) = dummyBackend?.let {
            Log.info("List API: using the dummy backend as ${it.userId}")
            // Both factory and JWT come from the dummy. Here provider and requestFactory go
            // unused.
            ListApiConnection(it.requestFactory, jwtProvider = { it.jwt }, dummyUserId = it.userId)
        } ?: ListApiConnection(
            requestFactory = requestFactory,
            jwtProvider = { provider?.jwt },
            dummyUserId = null,
        )
    }
}
