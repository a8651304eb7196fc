/*
 * A plain stand-in for the app's backend (its distribution service, the services that an appconfig
 * names, its identity provider; none is served here): a loopback HTTP server (the JDK's
 * com.sun.net.httpserver, on 127.0.0.1 and a free port) that serves a folder, and the same over https ([Backend.httpsBase],
 * another free port) with the stand-in's own certificate (backend.p12 here, for 127.0.0.1, password "backend"), which the
 * JVM of the stand-in alone trusts: while it runs, HttpsURLConnection's default socket factory (the app's download queue,
 * reader mode's index and sidecars among its fetches) trusts that certificate and no other.
 * - The distribution service is [Backend.distributionService] (BASE/dist): its appconfig request answers
 *   the folder's appconfig.json. Any other path is the file of that path under the folder.
 * - "HTTPS_BASE" in any served text (a file with no extension too), and in the covers' addresses (issues.master_cover) of a served .sqlite3 catalog
 *   (in a copy of it, through SQLite), is replaced by the https address, then "BASE" by the http address ([Backend.base]).
 * - What PUT or POST sends to a path (lists, playlists, positions) is kept, and the next GET of that path
 *   answers it; DELETE forgets it. A POST to a path that is a file of the folder (a query) answers that file;
 *   a metadata query ({"book_guids":[...]} to .../metadata) answers, of that file, the items whose guid it names
 *   (books, albums, playlists, podcast_episodes; a missing array is empty; guids compared in lower case) and,
 *   in not_found, the named guids that the file lacks.
 * - Searches, known by the folder's own config: a GET of an SDK appconfig's (dist/sdk/<app id>/appconfig.json)
 *   books_search url answers, in `data` (books, albums, playlists, podcast_episodes by guid, and their `order`), the
 *   items of its metadata file (book_prefix_url/metadata) whose title or author holds the search_term_parameter's term
 *   (in any case), of the kinds that the filter_parameter's `kind:[...]` names and, for its `categories:<name>`, in
 *   that book list of the _categories composition (composition_prefix_url/_categories.json). A GET of
 *   appconfig.json's topBarConfig.searchConfig.searchBaseUrlTemplate, a term for {{query}}, answers a feed: the first
 *   of its tabs' feeds (news_feed.url), whose articles are those of all these feeds whose title holds the term.
 * - Sign-in: BASE/authorize redirects to the redirect_uri it is given with a code and the given state;
 *   BASE/token issues a token for the code. BASE/entitlements answers with no entitlements: nothing is paid
 *   here, only a test's own handler may grant.
 * Callers (tests) answer paths of their own with [Backend.serve]; those go before the folder.
 */
package backend

import android.database.sqlite.SQLiteDatabase
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

class Backend(private val folder: File? = null) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val base = "http://127.0.0.1:${server.address.port}"
    val distributionService = "$base/dist"
    private val https = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val httpsBase = "https://127.0.0.1:${https.address.port}"
    private val trusted = HttpsURLConnection.getDefaultSSLSocketFactory()
    private val kept = ConcurrentHashMap<String, ByteArray>()
    private val textFiles = setOf("json", "html", "htm", "xml", "txt", "css", "js")

    init {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
        val keys = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("repo.root") ?: ".", "stubs/backend/backend.p12").inputStream().use { load(it, "backend".toCharArray()) }
        }
        val tls = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "backend".toCharArray()) }.keyManagers,
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers, null)
        }
        https.httpsConfigurator = HttpsConfigurator(tls)
        https.createContext("/") { exchange -> answer(exchange) }
        https.start()
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
    }

    /** Answers [path] (and the paths under it) with [handler] in place of the folder. */
    fun serve(path: String, handler: HttpHandler) {
        server.createContext(path, handler)
        https.createContext(path, handler)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        when {
            path == "/authorize" -> {
                val target = query["redirect_uri"].orEmpty()
                val state = query["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") }.orEmpty()
                exchange.responseHeaders.add("Location", "$target${if ('?' in target) '&' else '?'}code=code-1$state")
                send(exchange, 302, null)
            }
            path == "/token" -> {
                val idToken = jwt("""{"sub":"reader-1","exp":${System.currentTimeMillis() / 1000 + 3600}}""")
                send(exchange, 200, """{"access_token":"access-1","id_token":"$idToken","refresh_token":"refresh-1","expires_in":3600}""".toByteArray())
            }
            path == "/entitlements" -> send(exchange, 200, """{"token":"${jwt("""{"entitlements":[]}""")}"}""".toByteArray())
            exchange.requestMethod == "POST" && path.endsWith("/metadata") && file(path) != null ->
                send(exchange, 200, metadata(file(path)!!, JSONObject(exchange.requestBody.readBytes().decodeToString())))
            exchange.requestMethod == "POST" && file(path) != null -> send(exchange, 200, read(file(path)!!))
            exchange.requestMethod == "PUT" || exchange.requestMethod == "POST" ->
                exchange.requestBody.readBytes().let { kept[path] = it; send(exchange, 200, it) }
            exchange.requestMethod == "DELETE" -> send(exchange, 200, kept.remove(path))
            else -> {
                val body = kept[path] ?: booksSearch(path, query) ?: newsSearch(exchange.requestURI.toString()) ?: file(path)?.let(::read)
                // An editions catalog (.sqlite3) goes by the type that the catalog's updater reads.
                val type = if (path.endsWith(".sqlite3")) "application/vnd.sqlite3" else URLConnection.guessContentTypeFromName(path)
                exchange.responseHeaders.add("Content-Type", type ?: "application/json")
                send(exchange, if (body == null) 404 else 200, body)
            }
        }
    }

    /** The folder's file of [path]: the distribution service's appconfig request is appconfig.json. */
    private fun file(path: String) =
        folder?.resolve(if (path.trimEnd('/') == "/dist") "appconfig.json" else path.removePrefix("/"))?.takeIf { it.isFile }

    private fun read(file: File) = file.readBytes().let { bytes ->
        when (file.extension) {
            in textFiles, "" -> based(bytes.decodeToString()).toByteArray()
            "sqlite3" -> catalog(file)
            else -> bytes
        }
    }

    /** [text] with the https address for HTTPS_BASE, then the http address for BASE. */
    private fun based(text: String) = text.replace("HTTPS_BASE", httpsBase).replace("BASE", base)

    /** A copy of the catalog [file] whose covers' addresses have the server's addresses for HTTPS_BASE and BASE. */
    private fun catalog(file: File) = File.createTempFile("catalog", ".sqlite3").let { copy ->
        file.copyTo(copy, overwrite = true)
        SQLiteDatabase.openOrCreateDatabase(copy, null).use {
            it.execSQL("UPDATE issues SET master_cover = replace(replace(master_cover, 'HTTPS_BASE', ?), 'BASE', ?)", arrayOf(httpsBase, base))
        }
        copy.readBytes().also { copy.delete() }
    }

    /** [file]'s answer to the metadata [query]: the items it names and, in not_found, the named guids that it lacks. */
    private fun metadata(file: File, query: JSONObject): ByteArray {
        val guids = query.getJSONArray("book_guids").let { names -> List(names.length()) { names.getString(it) } }
        val data = JSONObject(based(file.readText())).getJSONObject("data")
        val named = guids.map { it.lowercase() }
        val items = listOf("books", "albums", "playlists", "podcast_episodes").associateWith { kind ->
            (data.optJSONArray(kind) ?: JSONArray()).let { all -> List(all.length()) { all.getJSONObject(it) } }
                .filter { it.getString("guid").lowercase() in named }
        }
        val found = items.values.flatten().map { it.getString("guid").lowercase() }.toSet()
        val notFound = guids.filter { it.lowercase() !in found }
        return JSONObject(mapOf("data" to JSONObject(items + ("not_found" to notFound)))).toString().toByteArray()
    }

    /**
     * The books search's answer when [path] is an SDK appconfig's books_search url: the items of its metadata file whose
     * title or author holds the term (any case), of the filter's kinds and, for `categories:<name>`, in that book list of
     * the _categories composition; by kind and guid, in the file's order. Null for another path.
     */
    private fun booksSearch(path: String, query: Map<String, String>): ByteArray? {
        val config = folder?.resolve("dist/sdk")?.listFiles().orEmpty().mapNotNull { json(it.resolve("appconfig.json")) }
            .firstOrNull { it.optJSONObject("books_search")?.optString("url")?.removePrefix("BASE") == path } ?: return null
        val search = config.getJSONObject("books_search")
        val term = query[search.getString("search_term_parameter")].orEmpty().lowercase()
        val filter = query[search.getString("filter_parameter")].orEmpty().split("&&").associate { it.substringBefore(':') to it.substringAfter(':') }
        val kinds = filter["kind"]?.removeSurrounding("[", "]")?.split(',')
        val listed = filter["categories"]?.let { name ->
            val lists = json(file(config.getString("composition_prefix_url").removePrefix("BASE") + "/_categories.json"))
                ?.getJSONObject("data")?.optJSONArray("book_lists") ?: JSONArray()
            (0 until lists.length()).map { lists.getJSONObject(it) }.filter { it.optString("name") == name }
                .flatMap { list -> list.getJSONArray("books").let { books -> List(books.length()) { books.getString(it) } } }
        }
        val data = json(file(config.getString("book_prefix_url").removePrefix("BASE") + "/metadata"))?.getJSONObject("data") ?: JSONObject()
        val found = mapOf("books" to "book", "albums" to "album", "playlists" to "playlist", "podcast_episodes" to "podcast_episode")
            .mapValues { (key, kind) ->
                (data.optJSONArray(key) ?: JSONArray()).let { all -> List(all.length()) { all.getJSONObject(it) } }.filter { item ->
                    (kinds == null || item.optString("kind").ifEmpty { kind } in kinds) && (listed == null || item.getString("guid") in listed) &&
                        listOf("title", "author").any { item.optString(it).lowercase().contains(term) }
                }
            }
        val order = found.values.flatten().map { it.getString("guid") }
        val results = found.mapValues { (_, items) -> JSONObject(items.associateBy { it.getString("guid") }) } + ("order" to JSONArray(order))
        return JSONObject(mapOf("data" to JSONObject(results))).toString().let(::based).toByteArray()
    }

    /**
     * The news search's answer when [uri] is appconfig.json's topBarConfig.searchConfig.searchBaseUrlTemplate with a
     * term for {{query}}: the first tab feed (news_feed.url) with, as its articles, those of all the tabs' feeds whose
     * title holds the term (any case). Null for another address.
     */
    private fun newsSearch(uri: String): ByteArray? {
        val config = json(file("/appconfig.json")) ?: return null
        val template = config.optJSONObject("topBarConfig")?.optJSONObject("searchConfig")?.optString("searchBaseUrlTemplate") ?: return null
        val match = Regex(Regex.escape(template.removePrefix("BASE")).replace("{{query}}", "\\E([^&]*)\\Q")).matchEntire(uri)
        val term = match?.groupValues?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8").lowercase() } ?: return null
        val tabs = config.optJSONArray("tabs_configuration") ?: JSONArray()
        val feeds = (0 until tabs.length()).mapNotNull { tabs.getJSONObject(it).optJSONObject("news_feed")?.optString("url") }.distinct()
            .mapNotNull { json(file(it.removePrefix("BASE"))) }
        val articles = feeds.flatMap { feed -> feed.optJSONArray("articles").let { all -> List(all?.length() ?: 0) { all!!.getJSONObject(it) } } }
            .filter { it.optString("title").lowercase().contains(term) }
        return (feeds.firstOrNull() ?: JSONObject()).put("articles", JSONArray(articles)).toString().let(::based).toByteArray()
    }

    /** [file]'s JSON object, or null when there is no such file or it holds none. */
    private fun json(file: File?) = file?.let { runCatching { JSONObject(it.readText()) }.getOrNull() }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray?) {
        exchange.sendResponseHeaders(status, if (body == null || body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { if (body != null) it.write(body) }
    }

    /** An unsigned token of [claims], as the sign-in and entitlements services hand them out. */
    private fun jwt(claims: String) = listOf("""{"alg":"none"}""", claims)
        .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"

    override fun close() {
        server.stop(0)
        https.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted)
    }
}
