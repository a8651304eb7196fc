/*
 * Serves List API requests from an in-memory map for a single user id. requestFactory answers each
 * request at once through respond. respond splits the URL into a list key and an item id, then
 * reads, upserts or deletes items by the request method. jwt carries userId as its subject. shared
 * is created only when the build config names a non-blank user.
 */
package fi.selbenix.maggio.library.bookshelflist

import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.rx.UrlDownloadRequest
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.standalone.BuildConfig
import fi.selbenix.rxjava.Single
import java.util.Base64
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** A pretend List API backend that stores everything in-memory. */
class ListApiDummyBackend(
    val userId: String,
) {
    /**
     * Keyed by the URL up to its last path segment. Within each list the item ids are unique,
     * because PUT first removes any item with the same id.
     */
    private val lists = mutableMapOf<String, List<ListApiItem>>()

    /**
     * Wraps the synchronous answer of respond in an already completed Single.
     */
    val requestFactory = UrlSingleFactory {
        Single.just(respond(it))
    }

    /** This is not a proper JWT! It's just the payload with some dummy stuff. */
    val jwt = arrayOf(
        "dummy",
        buildJsonObject {
            // The middle part is the unpadded URL-safe Base64 of {"sub": userId}, placed between
            // two dummy parts and joined with dots.
            put("sub", userId)
        }.toString().toByteArray().run(BASE64::encodeToString),
        "dummy",
    ).joinToString(".")

    /**
     * Serialises every read and write of lists across concurrent callers.
     */
    @Synchronized
    fun respond(req: UrlDownloadRequest): UrlDownloadResponse.Memory {
        // For example, ".../abc/x1/" trims to ".../abc/x1", which gives listId ".../abc" and
        // itemId "x1". A URL with no slash uses the whole URL for both.
        val url = req.url.toString().trimEnd('/')
        val listId = url.substringBeforeLast('/')
        val itemId = url.substringAfterLast('/', url)
        return when (req.method) {
            // GET treats the whole URL as the list key, so for ".../abc" the items stored by PUT
            // ".../abc/x1" come back under the key "abc". A list that does not exist comes back
            // empty.
            URLDownload.RequestMethod.GET -> response(200, data = ListApiData(
                mapOf(itemId to (lists[url] ?: emptyList()))
            ).let { JsonSerialization.default.encodeToString(it) })

            URLDownload.RequestMethod.PUT -> {
                // Only the "properties" object of the body is kept. A missing body, a missing key
                // or a non-object value gives null, and malformed JSON throws from
                // decodeFromString.
                val itemProperties = req.bytesToUpload?.toString(Charsets.UTF_8)?.let {
                    JsonSerialization.default.decodeFromString(JsonElement.serializer(), it)
                        .jsonObject["properties"]
                } as? JsonObject
                // Removing and then appending moves an updated item to the end of its list.
                lists[listId] = (lists[listId] ?: emptyList()).filter { it.id != itemId } + ListApiItem(itemId, itemProperties)
                response(200)
            }

            URLDownload.RequestMethod.DELETE -> {
                // Deleting an absent item still answers 204 and stores an empty list for that key.
                lists[listId] = (lists[listId] ?: emptyList()).filter { it.id != itemId }
                response(204)
            }

            else -> response(405)
        }
    }

    /**
     * Responses carry no headers, since the lookup always returns null, and default to an empty
     * body.
     */
    private fun response(status: Int, data: String = "") =
        UrlDownloadResponse.Memory(data.toByteArray(Charsets.UTF_8), { _: String -> null }, status)

    /**
     * When the build config user is null or blank, shared is null, and ListApiConnection.make then
     * uses the real request factory.
     */
    companion object {
        /** Shared dummy backend instance. */
        val shared by lazy { fromUserId(user = BuildConfig.LIST_API_DUMMY_USER) }

        /** A dummy backend for [user], or `null` if [user] is `null` or blank. */
        fun fromUserId(user: String?) = user?.trim()?.takeIf(String::isNotEmpty)?.let(::ListApiDummyBackend)

        // Uses the URL-safe alphabet with no padding, the encoding used for JWT segments.
        private val BASE64 = Base64.getUrlEncoder().withoutPadding()
    }
}
