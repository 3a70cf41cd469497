/*
 * Flattens a sequence lazily: nothing is read from the source until hasNext or next is called, and
 * each source item is transformed only once the previous item's elements run out.
 */
package sequences

/**
 * Runs each item of [sequence] through [transformer], turns the result into items with [iterator]
 * and hands those on in order; results without items are skipped.
 */
internal class FlatteningSequence<T, R, E>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R,
    private val iterator: (R) -> Iterator<E>
) : Sequence<E> {
    override fun iterator(): Iterator<E> = object : Iterator<E> {
        private val source = sequence.iterator()
        private var items: Iterator<E>? = null

        override fun hasNext(): Boolean {
            // Loops past empty results: if the results yield [] and then [a, b], the first call
            // skips the empty one and stops at a.
            while (items?.hasNext() != true) {
                if (!source.hasNext()) return false
                items = iterator.invoke(transformer(source.next()))
            }
            return true
        }

        override fun next(): E {
            if (!hasNext()) throw NoSuchElementException()
            return items!!.next()
        }
    }
}
