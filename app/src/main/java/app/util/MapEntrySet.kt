/*
 * Base class for views over a map's entry set. Membership checks and removal are final and always
 * go through containsEntry and removeEntry, which subclasses implement.
 */
package app.util

abstract class MapEntrySet<E : Map.Entry<K, V>, K, V> : kotlin.collections.AbstractMutableSet<E>() {
    final override operator fun contains(element: E): Boolean {
        return containsEntry(element)
    }

    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }

    abstract fun containsEntry(entry: Map.Entry<K, V>): Boolean

    abstract fun removeEntry(entry: Map.Entry<K, V>): Boolean
}
