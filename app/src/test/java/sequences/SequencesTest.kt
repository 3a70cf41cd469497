/*
 * Checks FilteringSequence and TransformingSequence over a minimal Sequence built straight from an
 * array. Results are collected by a plain for loop over iterator(), and the tests cover filtering,
 * mapping, flattening and read-only iterators.
 */
package sequences

import markers.IteratorMarker
import org.junit.Assert.*
import org.junit.Test

class SequencesTest {
    private fun <T> seq(vararg items: T) = object : Sequence<T> {
        override fun iterator(): Iterator<T> = items.iterator()
    }

    private fun <T> Sequence<T>.toList() = mutableListOf<T>().also { for (item in this) it += item }

    @Test fun filteringSkipsTheItemsThatFail() {
        // 5 fails the predicate, and the repeated 1 is kept, giving [1, 2, 1].
        assertEquals(listOf(1, 2, 1), FilteringSequence(seq(1, 2, 5, 1)) { it < 3 }.toList())
        val iterator = FilteringSequence(seq(9)) { it < 3 }.iterator()
        assertFalse(iterator.hasNext())
        // next() past the end must throw NoSuchElementException.
        try { iterator.next(); fail() } catch (e: NoSuchElementException) { }
    }

    @Test fun transformingMapsAndFlattens() {
        val lengths = TransformingSequence(seq("a", "", "ccc")) { it.length }
        assertEquals(listOf(1, 0, 3), lengths.toList())
        // Each length n becomes n copies of itself: 1 gives [1], 0 gives nothing and 3 gives [3,
        // 3, 3].
        assertEquals(listOf(1, 3, 3, 3), lengths.flatMap { n -> List(n) { n }.iterator() }.toList())
    }

    @Test fun iteratorsAreReadOnly() {
        for (sequence in listOf(FilteringSequence(seq(1)) { true }, TransformingSequence(seq(1)) { it })) {
            // Both iterators are cast to IteratorMarker, and remove() must throw.
            try { (sequence.iterator() as IteratorMarker).remove(); fail() } catch (e: UnsupportedOperationException) { }
        }
    }
}
