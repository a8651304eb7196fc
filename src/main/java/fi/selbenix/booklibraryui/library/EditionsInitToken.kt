/*
 * Tracks whether editions initialization finished and publishes WAITING, FAILED or COMPLETED; a
 * new subscriber receives the current status at once.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.common.Log
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.subjects.BehaviorSubject

class EditionsInitToken {

    private val initCompletedSubject = BehaviorSubject.createDefault<InitCompletion>(InitCompletion.WAITING)
    val initCompleted: CurrentValueObservable<InitCompletion> = CurrentValueObservable(initCompletedSubject)

    /**
     * Once COMPLETED, the status is fixed and later calls only log a warning. From WAITING or
     * FAILED either outcome may be set, so a failure can still become a completion.
     */
    fun setInitCompleted(isCompleted: Boolean) = when (initCompletedSubject.value) {
        InitCompletion.COMPLETED -> Log.warn("Already set as completed.")
        else -> initCompletedSubject.onNext(if (isCompleted) InitCompletion.COMPLETED else InitCompletion.FAILED)
    }

    enum class InitCompletion { WAITING, FAILED, COMPLETED }

    companion object {
        fun completed() = EditionsInitToken().apply {
            setInitCompleted(true)
        }
    }
}
