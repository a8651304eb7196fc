/*
 * Fetches metadata for lists of guids, answering what it can from an in-memory LRU cache and
 * asking the wrapped BookMetadataProvider for the rest. metadata() builds a Single whose mapping
 * stores fetched items in the cache and merges them with the cached ones. It reports guids the
 * provider could not find through unavailableGuids and returns entries in the order of the
 * requested list. Pending Singles are kept in requests, keyed by the exact guid list, so LOCAL
 * calls for an equal list get the stored Single.
 */
package fi.selbenix.booklibraryui.feed;

import android.util.LruCache;

import fi.selbenix.booklibraryui.library.CombinedMetadataBookLibraryEntryHelpersKt;
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider;
import fi.selbenix.booklibraryui.metadata.Metadata;
import fi.selbenix.booklibraryui.metadata.MultiMetadataResult;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.subjects.PublishSubject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class RemoteMetadataProvider implements MetadataProvider {
	private final BookMetadataProvider metadataProvider;

	@NotNull
	private final PublishSubject<Collection<Guid>> unavailableGuidsSubject;

	@NotNull
	private final Observable<Collection<Guid>> unavailableGuids;

	/**
	 * Keys use List equality, so [a, b] and [b, a] are separate entries. An entry is removed in
	 * doFinally of its stored Single.
	 */
	@NotNull
	private final Map<List<Guid>, Single<List<Metadata>>> requests;

	/**
	 * Holds up to 1000 entries. Fetched items are added in the result mapping, and only LOCAL
	 * lookups read from it.
	 */
	@NotNull
	private final LruCache<Guid, Metadata> memoryCache;

	public RemoteMetadataProvider(@NotNull BookMetadataProvider metadataProvider) {
		super();
		this.metadataProvider = metadataProvider;
		requests = new LinkedHashMap<>();
		memoryCache = new LruCache<>(1000);
		unavailableGuidsSubject = PublishSubject.create();
		unavailableGuids = unavailableGuidsSubject;
	}

	@NotNull
	public Observable<Collection<Guid>> getUnavailableGuids() {
		return unavailableGuids;
	}

	@NotNull
	public Single<List<Metadata>> metadata(@NotNull List<Guid> guids, @NotNull final SourcePreference preference) {
		// Empty input is answered at once, without touching the cache or the provider.
		if (guids.isEmpty()) {
			return Single.just(CollectionsKt.emptyList());
		}

		final Single<List<Metadata>> existingRequest = requests.get(guids);
		// Only LOCAL calls reuse a pending request. Other preferences always start a new one, and
		// the put below overwrites the stored entry.
		if (existingRequest != null && preference == SourcePreference.LOCAL) {
			return existingRequest;
		}

		// On a guid clash the later value wins, and LinkedHashMap keeps the cached entries in the
		// order they were returned. Non-LOCAL preferences skip the cache entirely.
		Map<Guid, Metadata> cache = preference == SourcePreference.LOCAL
				? CombinedMetadataBookLibraryEntryHelpersKt.metadataWithOtherFormats(guids, guid -> cachedMetadata(this, guid))
				.stream().collect(Collectors.toMap(Metadata::getGuid, it -> it, (first, second) -> second, LinkedHashMap::new))
				: MapsKt.emptyMap();

		// Example: for guids a, b and c with only a cached, b and c are left to fetch.
		List<Guid> remainingGuids = CollectionsKt.minus(guids, cache.keySet());
		Log.debug(() -> "cached metadata: " + cache.keySet().size() +
				", remaining to fetch: " + remainingGuids.size());

		Single request = metadataProvider.metadata(remainingGuids, preference);
		Function1 function = (result) -> {
			for (Metadata item : ((MultiMetadataResult) result).getItems().values()) {
				memoryCache.put(item.getGuid(), item);
			}

			// MapsKt.plus lets freshly fetched items replace cached ones that have the same guid.
			Map<Guid, Metadata> combinedMetadata = MapsKt.plus(cache, ((MultiMetadataResult) result).getItems());
			// Fails the Single only when nothing was found anywhere and the provider also reported
			// no missing guids.
			if (combinedMetadata.isEmpty() && ((MultiMetadataResult) result).getNotFound().isEmpty()) {
				throw new IllegalStateException("No metadata available anywhere for requested ids");
			}

			// Missing guids are pushed to subscribers of unavailableGuids, while the found items
			// are still returned.
			if (!((MultiMetadataResult) result).getNotFound().isEmpty()) {
				unavailableGuidsSubject.onNext(((MultiMetadataResult) result).getNotFound());
			}

			// Rebuilds the result from the original guid list, looking each guid up in the merged
			// map.
			return CombinedMetadataBookLibraryEntryHelpersKt.metadataWithOtherFormats(guids, guid -> findMetadata(combinedMetadata, guid));

		};
		// The mapped, cached Single is stored under the same list, so a LOCAL call made while it
		// is stored gets this object rather than a second provider call.
		Single cached = request.map(o -> applyMapping(function, o)).cache()
				.doFinally(() -> requests.remove(guids));
		requests.put(guids, cached);
		return cached;
	}

	private static final List applyMapping(Function1 function, Object value) {
		return (List) function.invoke(value);
	}

	private static final Metadata cachedMetadata(RemoteMetadataProvider provider, Guid it) {
		return (Metadata) provider.memoryCache.get(it);
	}

	private static final Metadata findMetadata(Map metadataMap, Guid it) {
		return (Metadata) metadataMap.get(it);
	}
}
