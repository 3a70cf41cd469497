/*
 * Holds page screens in a HashMap by name; saving a name again replaces its screen.
 */
package app.data

import com.galbero.natbase.data.entity.Screen

class MemoryCacheImpl : MemoryCache {
    private val screens: MutableMap<String, Screen> = HashMap()

    override fun savePageScreen(name: String, screen: Screen) {
        screens[name] = screen
    }

    override fun getScreen(name: String): Screen? {
        return screens[name]
    }
}
