/*
 * Compacts the news cache database at most once a day, keeping the last run time in shared
 * preferences and running the vacuum in the given scope.
 */
package fi.selbenix.maggio.library.news.cache

import android.content.SharedPreferences
import android.text.format.DateUtils
import androidx.core.content.edit
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.getDate
import fi.selbenix.common.putDate
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.maggio.library.Provider
import java.util.Date
import kotlinx.coroutines.CoroutineScope

fun vacuumNewsCache(
  sharedPreferences: SharedPreferences,
  cleaningScope: CoroutineScope,
) {
  val lastVacuumCacheDate = sharedPreferences.getDate("lastvacuumcachedate")
  // With no stored date the baseline is 0, so the first call vacuums.
  val lastVacuumCacheDateTime = lastVacuumCacheDate?.time ?: 0L

  // Vacuum at most once per day
  if (Date().time - lastVacuumCacheDateTime > DateUtils.DAY_IN_MILLIS) {
    Log.debug { "Vacuuming news cache" }

    // Stored before launching, so a vacuum that fails still waits a full day before its next try.
    sharedPreferences.edit {
      putDate("lastvacuumcachedate", Date())
    }
    cleaningScope.launchWithOuterScope {
      val newsCache = runCatching {
        Provider.newsCache.single.valueOrThrow()
      }.onFailure { Log.warn(it) }.getOrNull()
      newsCache?.value?.vacuum()
    }
  } else {
    Log.debug { "Last vacuum date is less than 24 hours ago: $lastVacuumCacheDate" }
  }
}
