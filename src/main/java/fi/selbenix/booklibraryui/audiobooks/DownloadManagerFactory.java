/*
 * Builds the offline download stack for audiobook tracks. One Cronet engine feeds an HTTP data
 * source factory, and a SimpleCache under destDir stores the downloaded bytes. A DownloadManager
 * ties them together through a download index database that it shares with the cache. All three
 * are returned as a Triple, so the caller can read cached content with the same cache and factory
 * the downloads used.
 */
package fi.selbenix.booklibraryui.audiobooks;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.datasource.cronet.CronetDataSource;
import androidx.media3.exoplayer.offline.DownloadManager;

import java.io.File;
import java.util.concurrent.Executors;

import kotlin.Triple;

import org.chromium.net.CronetEngine;
import org.chromium.net.impl.JavaCronetProvider;

public final class DownloadManagerFactory {
    public static final DownloadManagerFactory INSTANCE = new DownloadManagerFactory();

    private DownloadManagerFactory() {
    }

    public final Triple<DownloadManager, CronetDataSource.Factory, SimpleCache> create(Context context, File destDir) {
        StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context.getApplicationContext());
        CronetEngine engine;
        try {
            engine = new CronetEngine.Builder(context).build();
        } catch (UnsatisfiedLinkError e) {
            // Without Cronet's native library the Java implementation serves, as in CronetFactory.
            engine = new JavaCronetProvider(context).createBuilder().build();
        }
        CronetDataSource.Factory cacheReadDataSourceFactory = new CronetDataSource.Factory(engine, Executors.newSingleThreadExecutor());
        // NoOpCacheEvictor never evicts, so downloaded content stays until it is removed
        // explicitly. Media3 allows one SimpleCache per directory at a time, so a second create
        // for the same destDir needs the first cache released.
        SimpleCache downloadCache = new SimpleCache(destDir, new NoOpCacheEvictor(), databaseProvider);
        // Download tasks run directly on the calling thread.
        DownloadManager downloadManager = new DownloadManager(context, databaseProvider, downloadCache, cacheReadDataSourceFactory, runnable -> runnable.run());
        downloadManager.setMaxParallelDownloads(1);
        return new Triple<>(downloadManager, cacheReadDataSourceFactory, downloadCache);
    }
}
