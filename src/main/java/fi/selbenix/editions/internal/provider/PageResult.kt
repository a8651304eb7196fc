@file:JvmName("PageResult")

package fi.selbenix.editions.internal.provider

import fi.selbenix.editions.Page

/**
 * Result.success(page), boxed, for Java code that cannot build a kotlin.Result itself.
 */
fun successfulPage(page: Page): Any = Result.success(page)
