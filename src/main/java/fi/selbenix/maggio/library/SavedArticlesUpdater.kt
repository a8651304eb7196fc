/*
 * Triggers an update on the saved-articles service if one is present; otherwise nothing happens.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.Optional
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService

internal val SavedArticlesUpdater: (Optional<SavedArticlesService>) -> Unit = { it.value?.update() }
