/*
 * Tests small helpers that wrap JDK behaviour. Each helper is built fresh inside its test, so no
 * state is shared between tests.
 */
package app.random

import app.resources.ResourceLoader
import app.throwable.SuppressionHelper
import app.util.MapEntrySet
import app.util2.ComparableUtils
import java.io.IOException
import java.math.BigDecimal
import java.util.AbstractMap.SimpleEntry
import java.util.Random
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test

class PlatformHelpersTest {
    @Test fun defaultRandomIsOnePerThread() {
        // The cast shows that defaultRandom hands back the thread-local provider. The same thread
        // always gets the same instance back, and another thread gets a different one.
        val provider = SuppressionHelper().defaultRandom() as ThreadLocalRandomProvider
        assertSame(provider.random(), provider.random())
        var other: Random? = null
        thread { other = provider.random() }.join()
        assertNotSame(provider.random(), other)
        RandomSource.nextInt()
    }

    @Test fun suppressedExceptionsAreAdded() {
        val cause = IllegalStateException()
        val extra = IOException()
        SuppressionHelper().addSuppressed(cause, extra)
        assertSame(extra, cause.suppressed.single())
    }

    @Test fun maxKeepsTheFirstOnATie() {
        // "b" sorts after "a", so it is the larger.
        assertEquals("b", ComparableUtils.max("a", "b"))
        val first = BigDecimal("1.0")
        // 1.0 and 1.00 are equal by compareTo, though equals is false. assertSame therefore shows
        // that a tie returns the first argument.
        assertSame(first, ComparableUtils.max(first, BigDecimal("1.00")))
    }

    @Test fun entrySetGoesThroughItsHooks() {
        val map = hashMapOf("a" to 1)
        val entries = object : MapEntrySet<MutableMap.MutableEntry<String, Int>, String, Int>() {
            override val size get() = map.size
            override fun iterator() = map.entries.iterator()
            override fun add(element: MutableMap.MutableEntry<String, Int>) = throw UnsupportedOperationException()
            // contains and remove on the set go through these hooks. containsEntry matches only
            // when the key maps to the same value.
            override fun containsEntry(entry: Map.Entry<String, Int>) = map[entry.key] == entry.value
            override fun removeEntry(entry: Map.Entry<String, Int>) = map.remove(entry.key, entry.value)
        }
        assertTrue(entries.contains(SimpleEntry("a", 1)))
        // Key "a" holds 1, so removing ("a", 2) finds nothing and leaves the map unchanged.
        // Removing ("a", 1) then empties it.
        assertFalse(entries.remove(SimpleEntry("a", 2)))
        assertTrue(entries.remove(SimpleEntry("a", 1)))
        assertTrue(map.isEmpty())
    }

    @Test fun resourcesAreOpenedOrNull() {
        // The name must exist on the test class path, or the !! throws. A missing path gives null
        // rather than an exception.
        ResourceLoader().openResource("robolectric.properties")!!.close()
        assertNull(ResourceLoader().openResource("no/such/file"))
    }
}
