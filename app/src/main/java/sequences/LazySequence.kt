package sequences

/**
 * A sequence whose items are computed only as its iterator reaches them.
 */
interface LazySequence<out T> {
    operator fun iterator(): Iterator<T>
}
