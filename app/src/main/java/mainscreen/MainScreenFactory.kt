/*
 * Returns a new start-screen fragment on each call; nothing is cached.
 */
package mainscreen

/**
 * The first screen MainActivity shows: the start screen, which loads the main screen.
 */
object MainScreenFactory {
    fun create(): MainScreenFragment = MainScreenFragment()
}
