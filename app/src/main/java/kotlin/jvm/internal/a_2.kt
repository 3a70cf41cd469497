/*
 * Iterates over an array in order and throws NoSuchElementException once it is past the end.
 */
package kotlin.jvm.internal

@Suppress("Unused")
private class a_2<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the post-increment so that later calls still fail at the same position.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
