/*
 * Immutable pair of a value before and after one store update.
 */
package fi.selbenix.common.reducerstore

public data class StoreValueChange<Value>(val old: Value, val new: Value)
