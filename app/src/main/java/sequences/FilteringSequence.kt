package sequences

import markers.IteratorMarker

internal class FilteringSequence<T>(
    private val sequence: Sequence<T>,
    private val predicate: (T) -> Boolean
) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T>, IteratorMarker {

        private val source: Iterator<T> = sequence.iterator()

        // Once state is 0 it stays 0, because calcNext only runs from -1.
        private var state = -1 // -1 for unknown, 0 for done, 1 for continue
        private var item: T? = null

        // Skips the items that fail the predicate; ends the sequence when the source runs out
        private fun calcNext() {
            while (source.hasNext()) {
                val e = source.next()
                if (predicate(e)) {
                    item = e
                    state = 1
                    return
                }
            }
            state = 0
        }

        // Repeated calls do not consume items: calcNext runs only while state is -1.
        override fun hasNext(): Boolean {
            if (state == -1)
                calcNext()
            return state == 1
        }

        // Clearing item and resetting state makes the next call fetch a fresh item.
        override fun next(): T {
            if (state == -1)
                calcNext()
            if (state == 0)
                throw NoSuchElementException()
            val result = item
            @Suppress("UNCHECKED_CAST")
            item = null
            state = -1
            return result as T
        }

        override fun remove() {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
