/*
 * Declares a remove with no arguments and no result for implementing iterators.
 */
package markers

/**
 * Marks a read-only iterator; [remove] is there for Java callers and only throws.
 */
interface IteratorMarker {
    fun remove()
}
