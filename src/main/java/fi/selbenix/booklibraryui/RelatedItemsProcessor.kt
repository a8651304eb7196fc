/*
 * Builds a RelatedViewModel of titled book lists by combining static book lists with
 * recommendation lists, which come either from a per-guid disk cache or from the network. process
 * collects the composition members and loads recommendations for each guid. DISK reads cached
 * JSON; NETWORK sends stored etags, writes successful responses and their etags to disk, then
 * rereads that cache. The merged result goes to createViewModel, which resolves item metadata for
 * every list. Disk work is moved onto backgroundExecutor, while fetching and view model building
 * are observed on mainExecutor.
 */
package fi.selbenix.booklibraryui

import com.google.gson.Gson
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.RecommendationsDeserializer
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.booklibraryui.metadata.Related
import fi.selbenix.booklibraryui.metadata.RelatedBookList
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.Recommendations
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.extensions.flatten
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.unsafeCast
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executor

class RelatedItemsProcessor(private val recommendationsFetch: CompositionRecommendationsFetch, private val contentProvider: AppContentProvider, private val cacheDir: File, private val mainExecutor: Executor, private val backgroundExecutor: Executor) {
    /**
     * Built from the shared default Gson, with RecommendationsDeserializer added so cached
     * recommendation files can be written and read back.
     */
    private val gson: Gson = GsonProvider.INSTANCE.defaultGson.newBuilder()
        .apply {
            registerTypeAdapter(RecommendationsRequests::class.java, RecommendationsDeserializer())
        }
        .create()

    init {
        // The cache root is created on backgroundExecutor, so the constructor returns without
        // doing disk work.
        backgroundExecutor.execute {
            cacheDir.mkdirs()
        }
    }

    /**
     * Resolves metadata for the guids, merges it into one list and labels it with displayName.
     */
    private fun item(displayName: String, guids: List<Guid>): Single<RelatedViewModel.Item> =
        contentProvider.itemMetadata(guids).map { metadata -> mergeMetadataToList(metadata) }.map { mergedMetadata -> RelatedViewModel.Item(displayName, mergedMetadata) }

    /**
     * Turns each member into zero or more (display name, guids) pairs and builds one Item per
     * pair. When recommendations is left null, members with recommendations contribute nothing.
     */
    private fun createViewModel(members: List<CompositionMember>, bookLists: Map<String, RelatedBookList>, recommendations: Map<CompositionMember, List<Recommendations>>? = null): Single<RelatedViewModel> =
        Single.just(members)
            .map { memberList ->
                val secondStageInput = mutableListOf<Pair<String, List<Guid>>>()
                memberList.forEach { member ->
                    secondStageInput.addAll(
                        if (member.style == CompositionMember.Style.HORIZONTAL || member.hasRecommendations) {
                            // hasRecommendations wins over bookListName. A horizontal member with
                            // recommendations but no entry in the map yields nothing rather than
                            // its book list.
                            when {
                                member.hasRecommendations -> {
                                    // Each Recommendations entry becomes its own list, titled by
                                    // its title.
                                    recommendations?.get(member)?.map { it.title to it.recommendations }
                                }
                                else -> {
                                    // A missing bookListName, or a name not present in bookLists,
                                    // yields nothing.
                                    member.bookListName?.let { bookLists[it] }
                                        ?.let { listOf(it.displayName to it.books) }
                                }
                            } ?: emptyList()
                        } else {
                            emptyList()
                        }
                    )
                }
                secondStageInput
            }.flatMap { displayNamesGuids ->
                if (displayNamesGuids.isEmpty()) {
                    // An empty input resolves directly to an empty list, so zip is never given
                    // zero sources.
                    Single.just(emptyList())
                } else {
                    // Zip passes results in input order as untyped values, which are cast back to
                    // Item.
                    Single.zip(displayNamesGuids.map { (displayName, guids) -> item(displayName, guids) }) { them ->
                        them.map { it.unsafeCast<RelatedViewModel.Item>() }
                    }
                }
            }.map { itemsRaw ->
                // leaving only unique (by display name) non-empty book lists
                val itemsUnique = itemsRaw
                    .filter { it.books.isNotEmpty() }
                    .distinctBy { it.displayName }
                // Empty lists are dropped first; then only the first list with each display name
                // is kept. For example, two non-empty lists both named "New" leave only the
                // earlier one.
                RelatedViewModel(itemsUnique)
            }


    /**
     * Only members with recommendations are read. A missing file or unparsable JSON gives an empty
     * list, and filterValues then drops that member from the map entirely.
     */
    private fun loadCachedRecommendations(guid: Guid, members: List<CompositionMember>): Single<Map<CompositionMember, List<Recommendations>>> =
        Single.just(members)
            .observeOn(Schedulers.from(backgroundExecutor))
            .map {
                it.filter { it.hasRecommendations }
                    .associateWith { member ->
                        var recommendations = emptyList<Recommendations>()
                        member.recommendations?.let { requestsObject ->
                            Helpers.loadStringFromDisk(recommendationsFile(guid, requestsObject))?.let { json ->
                                val cached = try {
                                    gson.fromJson(json, CachedRecommendations::class.java)
                                } catch (e: Exception) {
                                    Log.warn(e)
                                    // Leaves only the inner let, so recommendations stays empty
                                    // for this member.
                                    return@let
                                }
                                recommendations = cached.recommendations
                            }
                        }
                        recommendations
                    }
                    .filterValues { it.isNotEmpty() }
            }


    /**
     * A missing etag file or missing requests object becomes "", and blank values are filtered
     * out, so such members are sent without an etag.
     */
    private fun loadEtags(guid: Guid, members: List<CompositionMember>): Single<Map<CompositionMember, String>> =
        Single.just(members)
            .observeOn(Schedulers.from(backgroundExecutor))
            .map {
                it.associateWith { member ->
                    member.recommendations?.let { requestsObject -> Helpers.loadStringFromDisk(recommendationsEtagFile(guid, requestsObject)) } ?: ""
                }.filterValues { value -> value.isNotBlank() }
            }

    /**
     * Fetches recommendations and updates the disk cache. The returned map is always the reread
     * cache, not the network response itself.
     */
    private fun fetchAndSaveRecommendations(guid: Guid, members: List<CompositionMember>): Single<Map<CompositionMember, List<Recommendations>>> {
        val membersWithRecommendations = members.filter { it.hasRecommendations }
        return loadEtags(guid, membersWithRecommendations)
            .observeOn(Schedulers.from(mainExecutor))
            .flatMap {
                // Runs on mainExecutor with the etags loaded above, keyed by member.
                recommendationsFetch.fetchRecommendations(membersWithRecommendations, it)
            }.observeOn(Schedulers.from(backgroundExecutor))
            .map {
                it.forEach { member, response ->
                    member.recommendations?.let { requestsObject ->
                        if (response.etagResult == EtagDownload.Result.SUCCESS) {
                            try {
                                Helpers.saveStringToDisk(
                                    recommendationsFile(guid, requestsObject),
                                    gson.toJson(CachedRecommendations(response.recommendations))
                                )
                                // A success without an etag deletes the old etag file, so the next
                                // fetch does not send an etag that no longer matches the stored
                                // data.
                                recommendationsEtagFile(guid, requestsObject).let { file ->
                                    response.etag?.let { etag ->
                                        Helpers.saveStringToDisk(file, etag)
                                    } ?: let {
                                        file.delete()
                                    }
                                }
                            } catch (e: Exception) {
                                // A write failure is logged and the loop continues with the
                                // remaining members.
                                Log.warn(e)
                            }
                        }
                    }
                }
                it.mapValues { (_, response) ->
                    response.recommendations
                }
            }.flatMap {
                // the result is read back from the disk cache
                loadCachedRecommendations(guid, membersWithRecommendations)
            }
    }

    private fun bookDir(guid: Guid) = File(cacheDir, guid.toString())
    /**
     * Files are keyed by the SHA-256 hash of the request body, so members with identical request
     * bodies under the same guid share one cache entry.
     */
    private fun recommendationsEtagFile(guid: Guid, requests: RecommendationsRequests) = File(bookDir(guid), "rec-etag-${Helpers.sha256Hash(requests.body)}")
    private fun recommendationsFile(guid: Guid, requests: RecommendationsRequests) = File(bookDir(guid), "rec-${Helpers.sha256Hash(requests.body)}")

    /**
     * Errors only when no members exist. On the NETWORK path, fetch failures are logged and the
     * model is still built without recommendations.
     */
    fun process(guids: Collection<Guid>, relatedItems: Collection<Related>, source: RecommendationsSource): Single<RelatedViewModel> {
        val members = mutableListOf<CompositionMember>().apply {
            // Related entries whose members are null add nothing.
            relatedItems.forEach { addAll(it.members ?: emptyList()) }
        }

        if (members.isEmpty()) {
            return Single.error(Exception("cannot create view model"))
        }
        // Book lists from all related items are combined into one lookup keyed by list name.
        val bookLists = relatedItems.map { it.bookLists }.flatten()

        return when (source) {
            RecommendationsSource.DISK -> {
                // Each guid's cached map is loaded in parallel, and the maps are combined into one
                // before the view model is built on mainExecutor.
                Single.zip(guids.map { loadCachedRecommendations(it, members) }) { it.map { it.unsafeCast<Map<CompositionMember, List<Recommendations>>>() }.flatten() }
                    .observeOn(Schedulers.from(mainExecutor))
                    .flatMap { recommendations -> createViewModel(members, bookLists, recommendations) }
            }

            RecommendationsSource.NETWORK -> {
                Single.zip(guids.map { fetchAndSaveRecommendations(it, members) }) { it.map { it.unsafeCast<Map<CompositionMember, List<Recommendations>>>() }.flatten() }
                    .observeOn(Schedulers.from(mainExecutor))
                    .materialize()
                    .flatMap { recommendationsNotification ->
                        if (recommendationsNotification.error != null) {
                            Log.error(recommendationsNotification.error!!)
                        }

                        // on failure the view model is built without recommendations
                        createViewModel(members, bookLists, recommendationsNotification.value as? Map<CompositionMember, List<Recommendations>>)
                    }
            }
        }
    }

    /**
     * Deletion is queued on backgroundExecutor and this method returns before any directory is
     * removed.
     */
    fun removeCachedItems(guids: Collection<Guid>) {
        backgroundExecutor.execute {
            guids.forEach {
                Helpers.deleteDirectory(bookDir(it))
            }
        }
    }
}
