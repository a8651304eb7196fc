package fi.selbenix.common.reducerstore

import android.os.Looper
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

/**
 * A reference implementation of the reducers concept with [Value] and [Action] data types.
 *
 * @param initialValue a value to use as the starting point when initializing [currentValue]
 * @param reducer a pure function closure describing how to get to next [currentValue]
 * @param requiredLooper an optional looper which must be used for all interaction
 */
public class ReducerStore<Value, Action : Any>(
    private val initialValue: Value,
    private val reducer: Reducer<Value, Action>,
    private val requiredLooper: Looper? = null,
    private var value: Value = initialValue,
    private val valuePublisher: PublishSubject<StoreValueChange<Value>> = PublishSubject.create(),
) {
    /**
     * The current value of this store
     */
    public val currentValue: Value get() = value

    /**
     * An observable for store's value changes.
     */
    public val valueObservable: Observable<StoreValueChange<Value>> get() = valuePublisher

    /**
     * Set the value of the store to the given value.
     */
    private fun updateValue(value: Value) {
        // The field is assigned before subscribers are notified, so reading currentValue inside a
        // listener gives the new value; the change object carries both.
        val oldValue = this.value
        this.value = value
        valuePublisher.onNext(StoreValueChange(oldValue, value))
    }

    /**
     * Apply an [action] to the store.
     *
     * The store will first execute the pure [reducer] function, store the output state and execute any returned
     * [Effect]. Once the effect completes, it may produce a new action which is in turn sent back to the store.
     */
    public fun send(action: Action) {
        // The check runs on every send, including actions sent back by effects through ::send.
        requiredLooper?.let {
            if (Looper.myLooper() != requiredLooper) {
                throw AssertionError("Wrong looper: Expected $requiredLooper, got ${Looper.myLooper()}))")
            }
        }
        val (newState, effects) = reducer.run(value, action)
        updateValue(newState)
        // Effects run only after the new state is stored, so an action an effect sends back is
        // reduced against that state.
        effects.forEach { it.run(::send) }
    }
}
