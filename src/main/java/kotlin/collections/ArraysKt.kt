@file:kotlin.jvm.JvmMultifileClass
@file:kotlin.jvm.JvmName("ArraysKt")

package kotlin.collections

import kotlin.text.appendElement

/**
 * Fills the array or its subrange with the specified [element] value.
 *
 * @param fromIndex the start of the range (inclusive) to be filled, 0 by default.
 * @param toIndex the end of the range (exclusive) to be filled, size of this array by default.
 *
 * @throws IndexOutOfBoundsException or IllegalArgumentException when [fromIndex] or [toIndex] are out of this array's bounds,
 * or when `fromIndex > toIndex`.
 */
public fun <T> Array<out T>.fill(element: T?, fromIndex: Int = 0, toIndex: Int = size) {
    // Casting to Any? selects the Object overload of Arrays.fill, which throws on a bad range.
    java.util.Arrays.fill(this, fromIndex, toIndex, element as Any?)
}

/**
 * Copies this array or its subrange into the [destination] array and returns that destination array.
 *
 * It is allowed for [destination] to have different size than the subrange being copied.
 *
 * @param destination the array to copy to.
 * @param destinationOffset the position in the [destination] array to copy to, 0 by default.
 * @param startIndex the beginning (inclusive) of the subrange to copy, 0 by default.
 * @param endIndex the end (exclusive) of the subrange to copy, size of this array by default.
 *
 * @throws IndexOutOfBoundsException when [startIndex] or [endIndex] is out of range of this array indices
 * or when `startIndex > endIndex`.
 * @throws IndexOutOfBoundsException when the subrange doesn't fit into the [destination] array
 * starting at the specified [destinationOffset],
 * or when that index is out of the [destination] array indices range.
 *
 * @return the [destination] array.
 */
public fun ByteArray.copyInto(destination: ByteArray, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = this.size): ByteArray {
    // Length is endIndex - startIndex, e.g. 2 and 5 copy 3 elements; a reversed range gives a
    // negative length, which arraycopy rejects with IndexOutOfBoundsException. Overlapping ranges
    // in the same array copy correctly.
    java.lang.System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

/**
 * Copies this array or its subrange into the [destination] array and returns that destination array.
 *
 * It is allowed for [destination] to have different size than the subrange being copied.
 *
 * @param destination the array to copy to.
 * @param destinationOffset the position in the [destination] array to copy to, 0 by default.
 * @param startIndex the beginning (inclusive) of the subrange to copy, 0 by default.
 * @param endIndex the end (exclusive) of the subrange to copy, size of this array by default.
 *
 * @throws IndexOutOfBoundsException when [startIndex] or [endIndex] is out of range of this array indices
 * or when `startIndex > endIndex`.
 * @throws IndexOutOfBoundsException when the subrange doesn't fit into the [destination] array
 * starting at the specified [destinationOffset],
 * or when that index is out of the [destination] array indices range.
 *
 * @return the [destination] array.
 */
public fun IntArray.copyInto(destination: IntArray, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = this.size): IntArray {
    java.lang.System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

/**
 * Copies this array or its subrange into the [destination] array and returns that destination array.
 *
 * It is allowed for [destination] to have different size than the subrange being copied.
 *
 * @param destination the array to copy to.
 * @param destinationOffset the position in the [destination] array to copy to, 0 by default.
 * @param startIndex the beginning (inclusive) of the subrange to copy, 0 by default.
 * @param endIndex the end (exclusive) of the subrange to copy, size of this array by default.
 *
 * @throws IndexOutOfBoundsException when [startIndex] or [endIndex] is out of range of this array indices
 * or when `startIndex > endIndex`.
 * @throws IndexOutOfBoundsException when the subrange doesn't fit into the [destination] array
 * starting at the specified [destinationOffset],
 * or when that index is out of the [destination] array indices range.
 *
 * @return the [destination] array.
 */
public fun LongArray.copyInto(destination: LongArray, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = this.size): LongArray {
    java.lang.System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

/**
 * Copies this array or its subrange into the [destination] array and returns that destination array.
 *
 * It is allowed for [destination] to have different size than the subrange being copied.
 *
 * @param destination the array to copy to.
 * @param destinationOffset the position in the [destination] array to copy to, 0 by default.
 * @param startIndex the beginning (inclusive) of the subrange to copy, 0 by default.
 * @param endIndex the end (exclusive) of the subrange to copy, size of this array by default.
 *
 * @throws IndexOutOfBoundsException when [startIndex] or [endIndex] is out of range of this array indices
 * or when `startIndex > endIndex`.
 * @throws IndexOutOfBoundsException when the subrange doesn't fit into the [destination] array
 * starting at the specified [destinationOffset],
 * or when that index is out of the [destination] array indices range.
 *
 * @return the [destination] array.
 */
public fun <T> Array<out T>.copyInto(destination: Array<in T>, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = this.size): Array<in T> {
    java.lang.System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

/**
 * Returns a new array which is a copy of the specified range of the original array.
 *
 * @param fromIndex the start of the range (inclusive) to copy.
 * @param toIndex the end of the range (exclusive) to copy.
 *
 * @throws IndexOutOfBoundsException if [fromIndex] is less than zero or [toIndex] is greater than the size of this array.
 * @throws IllegalArgumentException when [fromIndex] is greater than [toIndex].
 */
public fun ByteArray.copyOfRange(fromIndex: Int, toIndex: Int): ByteArray {
    // Arrays.copyOfRange accepts a toIndex past the end and pads the copy with zeros, so toIndex
    // is checked against size first; a negative fromIndex or fromIndex > toIndex still throws from
    // Arrays.copyOfRange.
    copyOfRangeToIndexCheck(toIndex, size)
    return java.util.Arrays.copyOfRange(this, fromIndex, toIndex)
}

/**
 * Returns `true` if [element] is found in the array.
 */
public operator fun <T> Array<out T>.contains(element: T): Boolean {
    // Delegates to indexOf, so a null element is found if the array holds a null.
    return indexOf(element) >= 0
}

/**
 * Returns `true` if [element] is found in the array.
 */
public operator fun IntArray.contains(element: Int): Boolean {
    // Linear scan that stops at the first match; an empty array yields false.
    var foundIndex = -1
    for (index in indices) {
        if (element == this[index]) {
            foundIndex = index
            break
        }
    }
    return foundIndex >= 0
}

/**
 * Returns a new array which is a copy of the specified range of the original array.
 *
 * @param fromIndex the start of the range (inclusive) to copy.
 * @param toIndex the end of the range (exclusive) to copy.
 *
 * @throws IndexOutOfBoundsException if [fromIndex] is less than zero or [toIndex] is greater than the size of this array.
 * @throws IllegalArgumentException when [fromIndex] is greater than [toIndex].
 */
public fun <T> Array<out T>.copyOfRange(fromIndex: Int, toIndex: Int): Array<T> {
    // Same check as for ByteArray; without it an oversized toIndex would pad the result with
    // nulls.
    copyOfRangeToIndexCheck(toIndex, size)
    return java.util.Arrays.copyOfRange(this, fromIndex, toIndex)
}

public fun LongArray.fill(element: Long, fromIndex: Int = 0, toIndex: Int = size) {
    // Arrays.fill throws IllegalArgumentException when fromIndex > toIndex and
    // ArrayIndexOutOfBoundsException when either lies outside the array.
    java.util.Arrays.fill(this, fromIndex, toIndex, element)
}

/**
 * Returns a list containing all elements that are not `null`.
 */
public fun <T : Any> Array<out T?>.filterNotNull(): ArrayList<T> {
    val destination = ArrayList<T>()
    // Keeps the array order of the non-null elements; an all-null or empty array gives an empty
    // list.
    for (element in this) if (element != null) destination.add(element)
    return destination
}

/**
 * Returns the last valid index for the array.
 */
public val LongArray.lastIndex: Int
    get() = this.size - 1

/**
 * Returns an element at the given [index] or `null` if the [index] is out of bounds of this array.
 */
public fun <T> Array<out T>.getOrNull(index: Int): T? {
    // Negative or too large indices return null instead of throwing.
    return if (index in indices) this[index] else null
}

/**
 * Returns first index of [element], or -1 if the array does not contain the element.
 */
public fun <T> Array<out T>.indexOf(element: T): Int {
    // A null element is matched only against null slots; otherwise == compares with equals. The
    // first match wins, and an empty array returns -1.
    if (element == null) {
        for (index in indices) {
            if (this[index] == null) {
                return index
            }
        }
    } else {
        for (index in indices) {
            if (element == this[index]) {
                return index
            }
        }
    }
    return -1
}

/**
 * Creates a string from all the elements separated using [separator] and using the given [prefix] and [postfix] if supplied.
 *
 * If [transform] is given, each element is converted with it; otherwise its string value is used.
 */
public fun ByteArray.joinToString(separator: kotlin.CharSequence = ", ", prefix: kotlin.CharSequence = "", postfix: kotlin.CharSequence = "", transform: ((Byte) -> CharSequence)? = null): String {
    val buffer = java.lang.StringBuilder()
    buffer.append(prefix)
    var count = 0
    for (element in this) {
        // The separator goes before every element except the first, e.g. [1, 2, 3] gives "1, 2,
        // 3"; an empty array gives just prefix and postfix.
        if (++count > 1) buffer.append(separator)
        if (transform != null) {
            buffer.append(transform(element))
        } else {
            buffer.append(element.toString())
        }
    }
    buffer.append(postfix)
    return buffer.toString()
}

/**
 * Creates a string from all the elements separated using [separator] and using the given [prefix] and [postfix] if supplied.
 */
public fun <T> Array<out T>.joinToString(separator: kotlin.CharSequence = ", ", prefix: kotlin.CharSequence = "", postfix: kotlin.CharSequence = ""): String {
    val buffer = java.lang.StringBuilder()
    buffer.append(prefix)
    var count = 0
    for (element in this) {
        // Same separator rule as the ByteArray version.
        if (++count > 1) buffer.append(separator)
        buffer.appendElement(element, null)
    }
    buffer.append(postfix)
    return buffer.toString()
}

/**
 * Returns the single character from this character array or throws an exception if the array is empty or has more than one character.
 */
public fun CharArray.single(): Char {
    // Empty arrays throw NoSuchElementException, arrays with two or more characters throw
    // IllegalArgumentException.
    return when (size) {
        0 -> throw NoSuchElementException("Array is empty.")
        1 -> this[0]
        else -> throw IllegalArgumentException("Array has more than one element.")
    }
}

/**
 * Returns an [IntArray] containing all of the elements of this array.
 */
public fun Array<out Int>.toIntArray(): IntArray {
    val result = IntArray(size)
    for (index in indices) {
        // Each boxed Int is unboxed into the matching slot, so the result has the same size and
        // order.
        result[index] = this[index]
    }
    return result
}

/**
 * Returns a [List] containing all elements of this [Array] instance.
 *
 * The returned list is serializable (JVM).
 */
public fun <T> Array<out T>.toList(): List<T> {
    // Empty and one-element arrays use the small dedicated lists; larger ones go through
    // Arrays.asList.
    return when (size) {
        0 -> emptyList()
        1 -> listOf(this[0])
        else -> java.util.Arrays.asList<T>(*this)
    }
}

/**
 * Returns an [ArrayList] filled with all elements of this array.
 */
public fun <T> Array<out T>.toMutableList(): ArrayList<T> {
    return ArrayList(ArrayAsCollection(this, isVarargs = false))
}

/**
 * Returns a [Set] of all elements.
 *
 * The returned set preserves the element iteration order of the original array.
 */
public fun <T> Array<out T>.toSet(): kotlin.collections.Set<T> {
    return when (size) {
        0 -> emptySet()
        1 -> setOf(this[0])
        else -> {
            // LinkedHashSet keeps the first occurrence in array order and drops later duplicates,
            // e.g. [b, a, b] gives {b, a}.
            val set = LinkedHashSet<T>(mapCapacity(size))
            for (item in this) set.add(item)
            set
        }
    }
}
