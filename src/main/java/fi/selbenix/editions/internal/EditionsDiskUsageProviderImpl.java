/*
 * Measures how many bytes downloaded editions take up in the issues cache directory for the
 * configured storage location. Each public method walks the files on the background executor and
 * then hands the result to the callback through the main-thread executor, so the caller never
 * blocks and always gets the answer on the main thread. One method measures a single edition's
 * subdirectory and the other measures the whole cache directory. When the directory is missing or
 * no edition matches, the callback receives 0.
 */
package fi.selbenix.editions.internal;

import android.content.Context;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.StorageOption;
import fi.selbenix.editions.EditionsDiskUsageProvider;
import fi.selbenix.editions.internal.util.DataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Implements disk usage stats for Editions SDK
 */
public final class EditionsDiskUsageProviderImpl implements EditionsDiskUsageProvider {
    private final Context context;
    private final StorageOption storageLocation;
    private final Executor mainThreadExecutor;
    private final Executor backgroundExecutor;

    public EditionsDiskUsageProviderImpl(Context context,
                                         StorageOption storageLocation,
                                         Executor mainThreadExecutor,
                                         Executor backgroundExecutor) {
        this.context = context;
        this.storageLocation = storageLocation;
        this.mainThreadExecutor = mainThreadExecutor;
        this.backgroundExecutor = backgroundExecutor;
    }

    /**
     * Returns the absolute paths of the direct subdirectories of parentFile and skips plain files.
     * A null or missing directory gives an empty list, as does a null result from listFiles.
     */
    private List<String> onDiskEditionPaths(File parentFile) {
        List<String> filteredPaths = new ArrayList<>();
        if (parentFile == null || !parentFile.exists()) {
            return filteredPaths;
        }

        File[] files = parentFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    filteredPaths.add(file.getAbsolutePath());
                }
            }
        }

        return filteredPaths;
    }

    @Override
    public void diskUsageByDownloadedEdition(UUID editionId,
                                             Function1<? super Long, Unit> callback) {
        backgroundExecutor.execute(() -> {
            // The cache directory is looked up on the background thread on every call, so a change
            // of storage state between calls is picked up.
            File file = DataStorage.issuesCacheDir(context, storageLocation);
            if (file != null) {
                List<String> allDownloadedEditionsPaths = onDiskEditionPaths(file);
                String requestedEditionPath = null;

                // The first subdirectory whose absolute path contains the UUID string is used.
                // Matching is a substring test and the order follows listFiles.
                for (String path : allDownloadedEditionsPaths) {
                    if (path.contains(editionId.toString())) {
                        requestedEditionPath = path;
                        break;
                    }
                }

                if (requestedEditionPath != null) {
                    // bytes is effectively final, which lets the lambda capture it for the
                    // main-thread callback.
                    long bytes = Helpers.getFolderSize(new File(requestedEditionPath));
                    mainThreadExecutor.execute(() -> callback.invoke(bytes));
                } else {
                    mainThreadExecutor.execute(() -> callback.invoke(0L));
                };

            } else {
                mainThreadExecutor.execute(() -> callback.invoke(0L));
            }
        });
    }

    @Override
    public void totalDiskUsageByDownloadedEditionsInBytes(Function1<? super Long, Unit> callback) {
        backgroundExecutor.execute(() -> {
            File file = DataStorage.issuesCacheDir(context, storageLocation);

            if (file != null) {
                // This reports the size of the whole cache directory rather than the sum of the
                // matched edition folders.
                long issuesCacheDirSize = Helpers.getFolderSize(file);
                mainThreadExecutor.execute(() -> callback.invoke(issuesCacheDirSize));
            } else {
                mainThreadExecutor.execute(() -> callback.invoke(0L));
            }

        });
    }
}
