package fi.selbenix.maggio.library.n4k

import android.content.Context
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.n3k.AssetAccess
import fi.selbenix.maggio.library.streak.StreakService
import fi.selbenix.maggio.library.util.ImageLoadingProvider
import kotlinx.coroutines.withContext

/**
 * The inputs needed to render a streak badge: the streak service, the
 * news4000 JS bundle with its asset access, image sources and today's date.
 */
public class News4000StreakBadgeSources(
    public val streakService: StreakService,
    public val bundleJs: String,
    public val assetAccess: AssetAccess,
    public val imageSources: News4000ImageSources,
    public val today: News4000Today,
) {
    public companion object {
        /**
         * Returns null if any of the required services or the bundle is unavailable.
         */
        public suspend fun await(context: Context): News4000StreakBadgeSources? {
            // A lookup with no value and a lookup whose wrapped value is absent both end in null.
            val streakService: StreakService = Provider.asyncOptionalSingle { it.streakService }
                .valueOrNull()
                ?.value
                ?: return null
            val stores: News4000StandaloneStores = Provider.asyncSingle { it.news4000Stores }.valueOrNull() ?: return null
            val imageLoading: ImageLoadingProvider = Provider.imageLoading.single.valueOrNull() ?: return null
            // Reading the bundle touches files, so it runs on the fs context. The elvis applies
            // before destructuring, so a missing bundle returns null instead of failing.
            val (bundleJs, assetAccess) = withContext(CoroutineContexts.fs) {
                News4000Bundle.INSTANCE.current()
            } ?: return null
            // Stores only supply today's date, and image sources are always built without the
            // news cache.
            return News4000StreakBadgeSources(
                streakService = streakService,
                bundleJs = bundleJs,
                assetAccess = assetAccess,
                imageSources = news4000StandaloneImageSources(
                    context = context,
                    loader = imageLoading.mainImageLoader,
                    newsCache = null,
                ),
                today = stores.today,
            )
        }
    }
}
