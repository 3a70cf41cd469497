/*
 * Exercises the lookup tracker that does nothing: it accepts a record call and reports itself
 * disabled. Also checks Position's value equality, where the origin is (-1, -1) and swapped
 * coordinates differ.
 */
package lookup

import org.junit.Assert.*
import org.junit.Test

class LookupTest {
    @Test fun nothingTrackerIsOffAndPositionsCompareByValue() {
        LookupTracker.DoNothingTracker.record("A.kt", Position(1, 2), "app", ScopeKind.PACKAGE, "x")
        assertFalse(LookupTracker.DoNothingTracker.isEnabled)
        assertEquals(Position(-1, -1), Position.origin)
        assertNotEquals(Position(1, 2), Position(2, 1))
        assertEquals(Position(3, 4).hashCode(), Position(3, 4).hashCode())
    }
}
