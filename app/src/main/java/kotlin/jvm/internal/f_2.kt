/*
 * Copies a collection into an array by following its iterator, and treats the reported size only
 * as a first guess. The first function returns a plain Object array. The second fills the caller's
 * array when it is big enough and otherwise allocates one of the same component type. Both grow
 * the buffer by about 1.5x when the iterator outlasts the size and trim it when the iterator ends
 * early.
 */
@file:JvmName("f_2")

package kotlin.jvm.internal

import java.lang.reflect.Array as ReflectArray

private val EMPTY = emptyArray<Any?>()

/**
 * Implements the `toArray()` contract.
 */
fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY
    val iterator = collection.iterator()
    // The size can disagree with the iterator, for example on a concurrently changing collection,
    // so an empty iteration also yields the shared empty array.
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var resultSize = 0
    while (true) {
        result[resultSize++] = iterator.next()
        if (resultSize >= result.size) { // insufficient array size
            if (!iterator.hasNext()) break
            // Grows by about 1.5x, computed without sign: a resultSize of 10 gives (31 ushr 1) =
            // 15.
            var newSize: Int = ((resultSize * 3 + 1) ushr 1)
            // Growth that wraps or stalls near the Int limit is clamped to Int.MAX_VALUE - 2, and
            // OutOfMemoryError is thrown once that cap is already reached.
            if (newSize <= resultSize) {
                if (resultSize >= (Int.MAX_VALUE - 2)) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The iterator ended before the guessed size, so the result is trimmed to the elements
            // actually read.
            return result.copyOf(resultSize)
        }
    }
    return result
}

/**
 * Implements the `toArray(array)` contract.
 */
@Suppress("UNCHECKED_CAST")
fun <T> collectionToArray(collection: Collection<*>, array: Array<T>): Array<T?> {
    // creating new Array<T> cannot be expressed directly in Kotlin, call JVM utility
    var result: Array<Any?> = array as Array<Any?>
    val size = collection.size
    if (size == 0) {
        // Under the toArray(array) contract, an empty result is marked by nulling the first slot
        // of the caller's array.
        if (result.isNotEmpty()) result[0] = null
        return result as Array<T?>
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (result.isNotEmpty()) result[0] = null
        return result as Array<T?>
    }

    // The new array uses the caller's component type, so the returned Array<T?> keeps its runtime
    // element class.
    if (size > result.size) result = ReflectArray.newInstance(
        result.javaClass.componentType,
        size
    ) as Array<Any?>

    var resultSize = 0
    while (true) {
        result[resultSize++] = iterator.next()
        if (resultSize >= result.size) { // insufficient array size
            if (!iterator.hasNext()) break
            var newSize: Int = ((resultSize * 3 + 1) ushr 1)
            if (newSize <= resultSize) {
                if (resultSize >= (Int.MAX_VALUE - 2)) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The caller's array had spare room, so the slot right after the last element is set
            // to null to mark the end.
            if (result === array) { // expected result size, end of collection -> null terminate
                result[resultSize] = null
            } else { // smaller result size, end of collection -> trim
                result = result.copyOf(resultSize)
            }
            break
        }
    }
    return result as Array<T?>
}
