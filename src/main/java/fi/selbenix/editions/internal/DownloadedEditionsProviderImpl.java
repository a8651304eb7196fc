/*
 * Lists the downloaded editions stored on disk and answers whether a given edition is downloaded,
 * in both cases counting only editions whose on-disk data is ready to be prepared for
 * presentation. Both queries read the map from OnDiskEditionsProvider again on each call, and each
 * asserts that it runs on the main thread.
 */
package fi.selbenix.editions.internal;

import fi.selbenix.common.Assertions;
import fi.selbenix.editions.DownloadedEdition;
import fi.selbenix.editions.DownloadedEditionsProvider;
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider;
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider.OnDiskData;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public final class DownloadedEditionsProviderImpl implements DownloadedEditionsProvider {

    private final OnDiskEditionsProvider onDiskEditionsProvider;

    public DownloadedEditionsProviderImpl(OnDiskEditionsProvider onDiskEditionsProvider) {
        this.onDiskEditionsProvider = onDiskEditionsProvider;
    }

    @Override
    public List<DownloadedEdition> downloadedEditions() {
        Assertions.assertMainThread();

        // An edition with no recorded download date gets the current time, so its reported date
        // changes from call to call.
        return onDiskEditionsProvider.getOnDiskEditions().values().stream()
                .filter(OnDiskData::isReadyToBePreparedForPresentation)
                .map(
                        it -> new DownloadedEdition(
                                it.getEdition(),
                                Objects.requireNonNullElse(it.getDownloadDate(), new Date())
                        )
                )
                .collect(Collectors.toList());
    }

    @Override
    public boolean isEditionDownloaded(UUID uuid) {
        Assertions.assertMainThread();

        OnDiskData onDiskData = onDiskEditionsProvider.getOnDiskEditions().get(uuid);
        // An unknown uuid gives false, the same as an edition that is on disk but not yet ready.
        return (onDiskData != null) && onDiskData.isReadyToBePreparedForPresentation();
    }
}
