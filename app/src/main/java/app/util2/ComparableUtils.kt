/*
 * Returns the larger of two comparable values, or a when they are equal.
 */
package app.util2

internal object ComparableUtils : ComparableUtilsBase() {
    @JvmStatic
    fun <T : Comparable<T>> max(a: T, b: T): T = if (a < b) b else a
}
