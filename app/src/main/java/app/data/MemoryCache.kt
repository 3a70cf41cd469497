/*
 * Stores page screens in memory, keyed by page name, for later lookup.
 */
package app.data

import com.galbero.natbase.data.entity.Screen

interface MemoryCache {
    fun savePageScreen(name: String, screen: Screen)

    fun getScreen(name: String): Screen?
}
