package fi.selbenix.editions.internal.provider

import fi.selbenix.rxjava.Single

/**
 * A source of the editions catalog that can bring itself up to date.
 */
internal interface EditionsListProvider {
    fun update(): Single<Unit>
}
