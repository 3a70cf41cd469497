package kotlin.jvm.internal

@Suppress("Unused")
private class a_2<T>(array: Array<T>) : Iterator<T> {
    private var a = 0
    private val b: Array<T> = array
    override fun hasNext() = a < b.size
    override fun next(): T {
        try {
            // The index is advanced before the access can fail, so the catch steps it back and
            // repeated calls past the end keep it equal to the size.
            return b[a++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            a--
            throw NoSuchElementException(e.message)
        }
    }
}
