/*
 * Builds the single Library and keeps it in a static field for getInstance. initializeLibrary
 * wipes and recreates a temporary cache directory, then wires a DRM, a download queue, the shared
 * file-system, CPU and UI executors and an event broadcaster into a BookFactory and the Library,
 * and registers a billing analytics listener. It must run before getInstance, which otherwise logs
 * an error and returns null.
 */
package fi.selbenix.booklibraryui.books;

import android.content.Context;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.URLDownloadQueue;

import java.io.File;
import java.util.concurrent.Executor;


public class LibraryProvider {

    private static Library stInstance;

    public static Library getInstance() {
        if (stInstance == null) {
            Log.error("Instance hasn't been set yet");
        }

        return stInstance;
    }

    public static Library initializeLibrary(Context context, AdManager adManager) {
        final File basePath = new File(context.getFilesDir(), "richie-books");
        final File tempPath = new File(context.getCacheDir(), "richie-books-temp");

        // The temp directory is deleted on every initialization, so nothing in it survives between
        // runs; a failure to recreate it is asserted and logged, but initialization carries on.
        Helpers.deleteDirectory(tempPath);

        boolean mkdirWorked = true;
        if (!tempPath.exists()) {
            mkdirWorked = tempPath.mkdirs();
        }
        Assertions.assertTrue(mkdirWorked);
        if (!mkdirWorked) {
            Log.error("Couldn't create temp directory '" + tempPath.getAbsolutePath() + "'.");
        }


        final DRM drm = new DRM(context);

        ExecutorPool executorPool = ExecutorPool.INSTANCE;
        Executor diskExecutor = executorPool.getFsExecutor();
        Executor cpuExecutor = executorPool.getCpuExecutor();

        // The networking object comes from a reflective lookup and is null if that lookup failed.
        URLDownloadQueue urlDownloadQueue = new URLDownloadQueue(
                "fi.selbenix.books.downloads", context, AdsPrivateApi.getAppdataNetworking(adManager)
        );

        Executor uiExecutor = executorPool.getUiExecutor();
        BookEventBroadcaster broadcaster = new BookEventBroadcaster(context);

        BookFactory bookFactory = new BookFactory(
                urlDownloadQueue,
                uiExecutor,
                diskExecutor,
                cpuExecutor,
                drm.extractedFileEncryptorProvider(),
                drm.extractedFileDecryptorProvider()
        );

        Library library = new Library(
                basePath,
                tempPath,
                bookFactory,
                uiExecutor,
                diskExecutor,
                broadcaster
        );

        library.addReadingUiEventListener(new BillingAnalyticsLogger(adManager));

        setInstance(library);
        return library;
    }

    private static void setInstance(Library instance) {
        // Only the first instance is stored; a later initialization logs an error and getInstance
        // keeps returning the first, although initializeLibrary returns the new one.
        if (stInstance == null) {
            stInstance = instance;
        } else {
            Log.error("Library instance already exists");
        }
    }
}
