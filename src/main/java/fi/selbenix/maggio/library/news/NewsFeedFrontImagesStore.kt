/*
 * Manages front images stored on disk, where each file is named as a base path plus a
 * ".WIDTHxHEIGHT" suffix and is found by matching that base name as a prefix. When a new image
 * arrives, all but the widest stored versions are deleted on the filesystem executor, and weakly
 * held listeners are then told the base path. imageAvailableForSize parses the suffix to decide
 * whether the stored copy is large enough, and purgeImagesFromFeed removes files that belong to no
 * current article.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.Mutable
import fi.selbenix.common.files.SafeFileNamer
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

internal class NewsFeedFrontImagesStore(private val storeDir: String) {
    /**
     * All asynchronous filesystem work in this class runs on this shared executor.
     */
    private val backgroundExecutor: Executor = ExecutorPool.fsExecutor
    /**
     * Listeners are held weakly so that registering does not keep them alive. The list is replaced
     * with a filtered copy after each notification.
     */
    private var listeners: MutableList<WeakReference<NewsFeedFrontImagesStoreListener>> = ArrayList()

    /**
     * This method always calls completion() on the background filesystem queue
     */
    fun storedImagePath(path: String, completion: (String?) -> Unit) {
        backgroundExecutor.execute {
            val imageFile = File(path)
            // Returns the first listed file whose name starts with the base name, in the order
            // listFiles gives. It returns null when the parent directory is missing or cannot be
            // listed.
            val imageFiles = imageFile.parentFile?.listFiles()
            imageFiles?.forEach {
                if (it.name.startsWith(imageFile.name)) {
                    completion(it.absolutePath)
                    return@execute
                }
            }

            completion(null)
        }
    }

    /**
     * This method can be called on any queue
     */
    fun storedImagePath(path: String): String? {
        // Performs the same prefix lookup synchronously, on the caller's thread.
        val imageFile = File(path)
        val imageFiles = imageFile.parentFile?.listFiles()
        imageFiles?.forEach {
            if (it.name.startsWith(imageFile.name)) {
                return it.absolutePath
            }
        }

        return null
    }

    private fun purgeSmallerVersions(path: String, completion: () -> Unit) {
        backgroundExecutor.execute {
            val newImageFile = File(path)
            val imageFiles = ArrayList<File>()
            // List the files, so we can determine which is larger (e.g. what should we erase)
            val files = newImageFile.parentFile?.listFiles()
            files?.forEach {
                if (it.name.startsWith(newImageFile.name)) {
                    imageFiles.add(it)
                }
            }

            var largestWidth = 0
            imageFiles.forEach {
                try {
                    // For a name such as "abc.640x360" this extracts "640". Names that do not
                    // parse are logged and skipped.
                    val widthString = it.name.split(".")[1].split("x")[0]
                    largestWidth = Math.max(widthString.toInt(), largestWidth)
                 } catch (e: Exception) {
                        Log.warn("Image file not following the right naming")
                }
            }

            imageFiles.forEach {
                // Keeps only the versions with the largest width; given 320x180 and 640x360, the
                // 320 file is deleted.
                if (!it.name.contains(".${largestWidth}x")) {
                    it.delete()
                }
            }

            // The completion runs on the background executor after the deletions.
            completion()
        }
    }

    /**
     * Shares the instance lock with notifyListeners, so the list is never changed mid-iteration. A
     * listener already registered, compared by identity, is not added twice.
     */
    @Synchronized
    fun addListener(listener: NewsFeedFrontImagesStoreListener) {
        listeners.forEach {
            if (it.get() === listener) {
                return
            }
        }

        listeners.add(WeakReference(listener))
    }

    @Synchronized
    private fun notifyListeners(path: String) {
        listeners.forEach {
            // Callbacks run while the lock is held, on the background executor.
            it.get()?.imageAvailableAtPath(path)
        }

        // Clean-out
        listeners = listeners.filter { it.get() != null }.toMutableList()
    }

    /**
     * Builds storeDir/<safe name for the URL>/front_images. The !! throws if the namer returns
     * null.
     */
    fun feedPath(feedUrl: String) = File(File(storeDir, SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(feedUrl)!!), "front_images").absolutePath

    /**
     * For example, "abc" with a size of 640x360 becomes "abc.640x360".
     */
    fun appendSizeInformationToFileName(fileName: String, size: IntSize) = "$fileName.${size.width}x${size.height}"

    fun loadImage(path: String) {
        storedImagePath(path) { storedPath ->
            if (storedPath != null) {
                // Listeners are notified only when some stored version exists, and they receive
                // the base path rather than the stored file's path.
                notifyListeners(path)
            }
        }
    }

    fun newImageAvailable(path: String) {
        purgeSmallerVersions(path) {
            notifyListeners(path)
        }
    }

    fun imagePathFromStoredPath(path: String): String {
        val imageFile = File(path)
        val parent = imageFile.parentFile
        val name = imageFile.name

        // Drops everything from the first dot onward, so "/d/abc.640x360" becomes "/d/abc".
        val newName = name.split(".")[0]

        return File(parent, newName).absolutePath
    }

    fun purgeImagesFromFeed(feedUrl: String, articles: Array<NewsArticle>) {
        backgroundExecutor.execute {
            val articleFileNames = articles.map { article -> article.uuid().toString() }.toSet()
            val storedImages = File(feedPath(feedUrl)).listFiles()
            storedImages?.forEach {
                // A file is kept only if the part of its name before the first dot equals the UUID
                // string of one of the given articles.
                if (!articleFileNames.contains(it.name.split(".")[0])) {
                    it.delete()
                }
            }
        }
    }

    fun imageAvailableForSize(path: String, desiredSize: IntSize, availableRequestedSize: Mutable<IntSize?>): Boolean {
        // Runs synchronously. Both stored dimensions must be at least the desired ones; for
        // example, a stored 640x360 image fails a 600x400 request because 360 < 400. The found
        // size is written to availableRequestedSize only on success, and a name that fails to
        // parse returns false.
        val storedImagePath = storedImagePath(path) ?: return false
        val imageFile = File(storedImagePath)
        if (!imageFile.exists()) {
            return false
        }

        try {
            val widthAndHeight = imageFile.name.split(".")[1].split("x")
            val availableSize = IntSize(widthAndHeight[0].toInt(), widthAndHeight[1].toInt())
            val sizeOk = availableSize.width >= desiredSize.width && availableSize.height >= desiredSize.height
            if (sizeOk) {
                availableRequestedSize.value = availableSize
            }

            return sizeOk
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Receives callbacks when images are available in the store.
     */
    fun interface NewsFeedFrontImagesStoreListener {
        /**
         * The call may be made on any queue.
         *
         * @param path is the path for the image that has now been stored
         */
        fun imageAvailableAtPath(path: String)
    }
}
