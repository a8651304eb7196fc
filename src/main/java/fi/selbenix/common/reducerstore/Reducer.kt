package fi.selbenix.common.reducerstore

/**
 * The pure function of a [ReducerStore]: from the current value and an action, the next value and
 * the effects to run.
 */
public fun interface Reducer<Value, Action : Any> {
    public fun run(value: Value, action: Action): Pair<Value, List<Effect<Action>>>
}
