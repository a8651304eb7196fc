/*
 * Chooses by classId between handling a loaded podcast for billing in the fragment and continuing
 * a purchase through a billing client once a Unit signal arrives. For id 0 the captured values are
 * an identifier, a fragment and a SingleSubject; for every other id they are a billing client, an
 * optional activity and a product.
 */
package fi.selbenix.booklibraryui.fragments

import android.app.Activity
import com.android.billingclient.api.BillingClient
import fi.selbenix.booklibraryui.feed.Podcast
import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.maggio.library.billing.BillingServiceConnector
import fi.selbenix.maggio.library.billing.InAppBillingProduct
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlin.Unit

class BookDetailsFragmentLambda44(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    // Selects which of the merged callbacks this instance runs.
    @JvmField val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> BookDetailsFragment.onPodcastBilling(
                first as PodcastIdentifier,
                second as BookDetailsFragment,
                third as SingleSubject<*>,
                p1 as Podcast,
            )
            else -> BillingServiceConnector.onPurchaseResult(
                first as BillingClient,
                second as Activity?,
                third as InAppBillingProduct,
                p1 as kotlin.Unit,
            )
        }
}
