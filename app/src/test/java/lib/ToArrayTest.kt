/*
 * Checks collection-to-array copying against Lying, a collection whose size can disagree with its
 * iterator. The results show that the copy follows the iterator.
 */
package lib

import kotlin.jvm.internal.collectionToArray as toArray
import kotlin.jvm.internal.collectionToArray as toArrayInto
import kotlin.jvm.internal.f0_2
import kotlin.jvm.internal.s_2
import kotlin.reflect.KVariance
import org.junit.Assert.*
import org.junit.Test

/** A collection whose size says [claimed] while its iterator gives [items]. */
class Lying(private val claimed: Int, private val items: List<Int>) : AbstractCollection<Int>() {
    override val size get() = claimed
    override fun iterator() = items.iterator()
}

class ToArrayTest {
    @Test fun copiesWhatTheIteratorGivesWhateverTheSize() {
        // A size of 5 with two items gives a two-element array. A size of 1 with 20 items grows
        // the array to 20.
        assertArrayEquals(arrayOf<Any?>(1, 2), toArray(Lying(5, listOf(1, 2))))
        assertArrayEquals((1..20).toList().toTypedArray<Any?>(), toArray(Lying(1, (1..20).toList())))
        // Both empty cases return the very same empty array instance.
        assertSame(toArray(emptyList<Int>()), toArray(Lying(3, emptyList())))
    }

    @Test fun fillsTheCallersArrayOrMakesOneOfItsType() {
        val big = arrayOf<Int?>(9, 9, 9, 9)
        assertSame(big, toArrayInto(listOf(1, 2), big))
        // The two items fill slots 0 and 1, slot 2 is set to null to mark the end, and slot 3
        // keeps its 9.
        assertArrayEquals(arrayOf(1, 2, null, 9), big)
        val made = toArrayInto(listOf("a", "b"), arrayOf<String>())
        assertEquals(String::class.java, made.javaClass.componentType)
        // The empty Int array is too small, so a new one is made. Its size comes from the one item
        // the iterator gives, not from the claimed 3.
        assertArrayEquals(arrayOf<Int?>(1), toArrayInto(Lying(3, listOf(1)), arrayOf<Int>()))
        val caller = arrayOf<Int?>(7, 8)
        assertSame(caller, toArrayInto(Lying(2, emptyList()), caller))
        // With no items, the caller's array is returned with only its first slot set to null.
        assertArrayEquals(arrayOf(null, 8), caller)
    }

    @Test fun typeParameterTextAndPackageEquality() {
        assertEquals("out T", f0_2.toString(f0_2("T", KVariance.OUT, false, emptyList())))
        assertEquals("K", f0_2.toString(f0_2("K", KVariance.INVARIANT, true, emptyList())))
        assertEquals(s_2(String::class.java, "a"), s_2(String::class.java, "b"))
    }
}
