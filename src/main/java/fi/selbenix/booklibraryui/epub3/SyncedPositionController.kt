package fi.selbenix.booklibraryui.epub3

import android.app.Activity
import android.app.AlertDialog
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.controllers.SyncedReadingPositionProvider
import fi.selbenix.booklibraryui.position.MediaType
import fi.selbenix.common.Guid
import fi.selbenix.common.extensions.almostEquals
import fi.selbenix.common.extensions.isAlmostZero
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import org.readium.r2.shared.publication.Locator
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Picks the EPUB position to open with, asking the user when this device and another device
 * disagree.
 */
public class SyncedPositionController(
    private val syncedPositionProvider: SyncedReadingPositionProvider,
) {

    /**
     * Emits once per onResume. A PublishSubject keeps no value, so only subscribers present at
     * that moment see it.
     */
    private val foregroundObservable: PublishSubject<Unit> = PublishSubject.create()

    private suspend fun alertForPositionChoice(
        thisDevicePosition: Locator?,
        syncedPosition: Locator,
        activity: Activity,
    ): PositionChoiceResult =
        if (thisDevicePosition != null && almostEquals(thisDevicePosition.getTotalProgressionPercent(), syncedPosition.getTotalProgressionPercent())) {
            PositionChoiceResult(thisDevicePosition, didAskUser = false)
        } else {
            val progressMessage = when {
                // A null or almost-zero position on this device uses the "this device on first
                // page" message.
                thisDevicePosition != null && !thisDevicePosition.getTotalProgressionPercent().isAlmostZero() -> {
                    // Locale.ROOT always gives a dot decimal separator, so 42.5 becomes "42.50" on
                    // any device locale.
                    val thisDeviceProgress = String.format(Locale.ROOT, "%.2f", thisDevicePosition.getTotalProgressionPercent())
                    // When the other device is almost at zero, only this device's progress is
                    // shown.
                    when (syncedPosition.getTotalProgressionPercent().isAlmostZero()) {
                        true -> activity.getString(
                            R.string.books_position_choice_progress_message_other_first_page,
                            thisDeviceProgress,
                        )
                        false -> {
                            val otherDeviceProgress = String.format(Locale.ROOT, "%.2f", syncedPosition.getTotalProgressionPercent())
                            activity.getString(
                                R.string.books_position_choice_progress_message,
                                thisDeviceProgress,
                                otherDeviceProgress,
                            )
                        }
                    }
                }
                else -> {
                    val otherDeviceProgress = String.format(Locale.ROOT, "%.2f", syncedPosition.getTotalProgressionPercent())
                    activity.getString(
                        R.string.books_position_choice_progress_message_this_first_page,
                        otherDeviceProgress,
                    )
                }
            }

            // Suspends until a button or cancel resumes it. Each path resumes exactly once.
            suspendCoroutine { continuation: Continuation<PositionChoiceResult> ->
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.books_position_choice_title))
                    .setMessage(progressMessage)
                    .setPositiveButton(
                        activity.getString(R.string.books_position_choice_buttons_jump),
                    ) { _, _ ->
                        continuation.resume(PositionChoiceResult(syncedPosition, didAskUser = true))
                    }
                    .setNegativeButton(
                        activity.getString(R.string.books_position_choice_buttons_stay),
                    ) { _, _ ->
                        continuation.resume(PositionChoiceResult(thisDevicePosition, didAskUser = false))
                    }
                    .setOnCancelListener {
                        // Back press or an outside tap counts as "stay", the same as the negative
                        // button.
                        continuation.resume(PositionChoiceResult(thisDevicePosition, didAskUser = false))
                    }.create().show()
            }
        }

    /**
     * @return [Locator] of the newest EPUB position
     * from positions which originate from different device than calling device.
     * Null if not available.
     */
    private fun syncedPosition(guid: Guid): Locator? =
        syncedPositionProvider.latestPositionOnOtherDevice(guid)?.epub3?.locator?.value

    /**
     * @return [Locator] of the newest EPUB position
     * from positions which originate from the calling device.
     * Null if not available.
     */
    private fun thisDeviceSyncedPosition(guid: Guid): Locator? =
        syncedPositionProvider.latestPositionOnThisDevice(guid)?.epub3?.locator?.value

    /**
     * scan(0) emits its seed when subscribed, so the combined stream fires on the first provider
     * update even before any onResume. After that, each onResume and each update fires once.
     */
    public fun afterForegroundPositionUpdate(): Observable<Unit> =
        Observable.combineLatest(
            foregroundObservable.scan(0) { count, _ -> count + 1 },
            syncedPositionProvider.updatedObservable(MediaType.EPUB),
        ) { _, _ ->
            Unit
        }

    /**
     * Drives afterForegroundPositionUpdate. Call it on every resume.
     */
    public fun onResume() {
        foregroundObservable.onNext(Unit)
    }

    /**
     * @param guid the [Guid] which identifies that which the [Locator] belongs to.
     * @param thisDevicePosition the [Locator] which the library detected to be the position of a book.
     * @param activity the [Activity] which requested the position.
     *
     * Method to inform caller which [Locator]'s should be used for initializing a [org.readium.r2.navigator.epub.EpubNavigatorFragment].
     *
     * If the [thisDevicePosition] is equal to the respective [MediaType.EPUB] [Locator] from
     * a different device which has latest timestamp, the method returns [thisDevicePosition] and false.
     *
     * If there exists a [MediaType.EPUB] [Locator] from a different device which has latest timestamp,
     * and it is not equal to [thisDevicePosition], the user is [alertForPositionChoice] to determine
     * which should be used when initializing the [org.readium.r2.navigator.epub.EpubNavigatorFragment].
     * The chosen [Locator] is then passed back to the caller.
     *
     * If there doesn't exist a [MediaType.EPUB] [Locator] from a different device, the method returns
     * [thisDevicePosition] and false.
     */
    public suspend fun position(
        guid: Guid,
        thisDevicePosition: Locator?,
        activity: Activity,
    ): PositionChoiceResult {
        // Without a position from the library, falls back to the newest position this device has
        // synced.
        val validThisDevicePosition = thisDevicePosition ?: thisDeviceSyncedPosition(guid)
        val syncedPosition = syncedPosition(guid)

        // The dialog only appears when another device has an EPUB position.
        return if (syncedPosition != null) {
            alertForPositionChoice(validThisDevicePosition, syncedPosition, activity)
        } else {
            PositionChoiceResult(validThisDevicePosition, didAskUser = false)
        }
    }
}
