package fi.selbenix.common

/**
 * The value as a T, without a check of T's type arguments (erased): null stays null. A value of
 * another class fails where it is used as a T.
 */
@Suppress("UNCHECKED_CAST")
fun <T> safeUncheckedCast(value: Any?): T? = value as T?

@JvmName("safeUncheckedCastReceiver")
fun <T> Any.safeUncheckedCast(): T? = safeUncheckedCast<T>(this)

/**
 * The receiver as a T, unchecked: for values whose type the caller knows but the compiler lost
 * (erased generics, zip results). A value of another class fails where it is used as a T.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any?.unsafeCast(): T = this as T
