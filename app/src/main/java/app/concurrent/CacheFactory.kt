/*
 * Each call returns a separate ConcurrentHashMap, so stores share no entries, and null keys and
 * values are rejected.
 */
package app.concurrent

import java.util.concurrent.ConcurrentHashMap

/**
 * Makes the caches of a component: each store is a new, empty map that threads can share.
 */
class CacheFactory {
    fun newStore(): MutableMap<Any, Any> = ConcurrentHashMap()
}
