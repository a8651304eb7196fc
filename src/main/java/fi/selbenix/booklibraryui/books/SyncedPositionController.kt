/*
 * Decides where to open an EPUB when a synced reading position exists. position picks this
 * device's marker: the reader's current one, then this device's synced one, then the beginning. If
 * another device also has a position, it turns both markers into page indexes and shows a dialog
 * when the pages differ. The result is a Single of PositionChoiceResult.
 * afterForegroundPositionUpdate combines resume events from onResume with the provider's EPUB
 * updates so callers can run the choice again.
 */
package fi.selbenix.booklibraryui.books

import android.app.Activity
import android.app.AlertDialog

import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.controllers.SyncedReadingPositionProvider
import fi.selbenix.booklibraryui.position.MediaType
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.Singles
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.functions.BiFunction
import fi.selbenix.rxjava.subjects.PublishSubject

internal class SyncedPositionController(
    private val syncedPositionProvider: SyncedReadingPositionProvider
) {
    private val foregroundObservable: PublishSubject<Unit> = PublishSubject.create()

    fun position(
        reader: ReadingInteractor,
        guid: Guid,
        activity: Activity
    ): Single<PositionChoiceResult> {
        // Reads the reader's current marker now, and uses the reader's own page lookup to turn
        // markers into page indexes.
        return position(reader::getPageIndexForPositionMarker, guid, reader.getCurrentPositionMarker(), activity)
    }

    private fun alertForPositionChoice(
        thisDevicePositionMarker: PositionMarker,
        thisDevicePage: Int,
        otherDevicePositionMarker: PositionMarker,
        otherDevicePage: Int,
        activity: Activity
    ): Single<PositionChoiceResult> {
        // Equal pages mean no dialog: this device's marker is kept and didAskUser is false.
        if (thisDevicePage == otherDevicePage) {
            return Single.just(PositionChoiceResult(thisDevicePositionMarker, false))
        } else {
            val message: String
            // Page indexes are 0-based but shown 1-based; for example, this page 0 and other page
            // 11 give the this-first-page message with 12.
            if (thisDevicePage == 0) {
                message = activity.getString(R.string.books_position_choice_message_this_first_page, otherDevicePage + 1)
            } else if (otherDevicePage == 0) {
                message = activity.getString(R.string.books_position_choice_message_other_first_page, thisDevicePage + 1)
            } else {
                message = activity.getString(R.string.books_position_choice_message, thisDevicePage + 1, otherDevicePage + 1)
            }

            // Emits when a button is tapped or the dialog is cancelled (as stay); the error callback
            // is never called.
            // Subscribe on the main thread, since this builds and shows a dialog.
            return Singles.fromClosure<PositionChoiceResult> { callback: Function1<PositionChoiceResult, Unit>, _: Function1<Throwable, Unit> ->
                val alertBuilder = AlertDialog.Builder(activity)
                alertBuilder.setTitle(activity.getString(R.string.books_position_choice_title))
                alertBuilder.setMessage(message)
                // Cancelling keeps this device's position but still reports that the user was
                // asked.
                alertBuilder.setOnCancelListener {
                    callback.invoke(PositionChoiceResult(thisDevicePositionMarker, true))
                }
                alertBuilder.setPositiveButton(
                    activity.getString(R.string.books_position_choice_buttons_jump)
                ) { _, _ ->
                    callback.invoke(
                        PositionChoiceResult(otherDevicePositionMarker, true)
                    )
                }
                alertBuilder.setNegativeButton(
                    activity.getString(R.string.books_position_choice_buttons_stay)
                ) { _, _ ->
                    callback.invoke(
                        PositionChoiceResult(thisDevicePositionMarker, true)
                    )
                }
                alertBuilder.create().show()
            }
        }
    }

    private fun syncedPosition(guid: Guid): PositionMarker? {
        // Only the EPUB part of the provider's record is used, and a null at any step yields no
        // position.
        return this.syncedPositionProvider.latestPositionOnOtherDevice(guid)?.epub?.positionMarker
    }

    private fun thisDeviceSyncedPosition(guid: Guid): PositionMarker? {
        return this.syncedPositionProvider.latestPositionOnThisDevice(guid)?.epub?.positionMarker
    }

    // Emits whenever the app returns to the foreground or a synced EPUB position is updated.
    fun afterForegroundPositionUpdate(): Observable<Unit> {
        // The running count is never read. scan only turns each resume into a fresh value, so
        // combineLatest can emit again once both sources have emitted.
        val changesDuringForeground = foregroundObservable.scan(0) { previousValue: Int, _ ->
            previousValue + 1
        }
        // The emitted values carry no data; each one is only a signal.
        return Observable.combineLatest(
            changesDuringForeground,
            syncedPositionProvider.updatedObservable(MediaType.EPUB),
            BiFunction<Int, Unit, Unit> { _, _ -> Unit }
        )
    }

    fun onResume() {
        // Each call sends one resume event to subscribers of afterForegroundPositionUpdate.
        foregroundObservable.onNext(Unit)
    }

    fun position(
        getPageIndex: Function1<PositionMarker, Int>,
        guid: Guid,
        currentPositionMarker: PositionMarker?,
        activity: Activity
    ): Single<PositionChoiceResult> {
        // Shadowing the parameter with a var lets the fallbacks below reassign it.
        var currentPositionMarker = currentPositionMarker
        if (currentPositionMarker == null) {
            currentPositionMarker = thisDeviceSyncedPosition(guid)
        }

        // For example, with no current marker and no synced marker for this device, the result is
        // the beginning marker (chapter 0, paragraph -1).
        currentPositionMarker = currentPositionMarker ?: PositionMarker.beginningPositionMarker()
        val otherDevicePositionMarker = syncedPosition(guid)

        if (otherDevicePositionMarker == null) {
            // With no position from another device there is nothing to compare, so no dialog is
            // shown.
            return Single.just(PositionChoiceResult(currentPositionMarker, false))
        } else {
            // Both getPageIndex calls run here, before any dialog is built.
            return alertForPositionChoice(
                currentPositionMarker,
                getPageIndex(currentPositionMarker),
                otherDevicePositionMarker,
                getPageIndex(otherDevicePositionMarker),
                activity
            )
        }
    }

}
