/*
 * Construction asks the cache factory for a new store, which is then discarded.
 */
package storage

import app.concurrent.CacheFactory

class SamResolverHolder(
    storageManager: CacheFactory,
    private val samWithReceiverResolvers: Iterable<Any>
) : SamWithReceiverResolver {

    init {
        storageManager.newStore()
    }
}
