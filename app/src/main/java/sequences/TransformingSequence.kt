/*
 * Lazily applies the transformer to each item of the wrapped sequence as it is read, and hasNext
 * and next forward straight to the source iterator, so nothing is buffered.
 */
package sequences

import markers.IteratorMarker

internal class TransformingSequence<T, R>(private val sequence: Sequence<T>, private val transformer: (T) -> R) :
    Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R>, IteratorMarker {
        private val source = sequence.iterator()

        override fun hasNext(): Boolean {
            return source.hasNext()
        }

        override fun next(): R {
            return transformer(source.next())
        }

        override fun remove() {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }

    /**
     * Hands FlatteningSequence the original source and transformer rather than this sequence.
     */
    fun <E> flatMap(iterator: (R) -> Iterator<E>): Sequence<E> {
        return FlatteningSequence(sequence, transformer, iterator)
    }
}
