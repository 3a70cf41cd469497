/*
 * Declares the call a host uses to stop the fragment; MainScreenFragment reloads on it.
 */
package mainscreen

/**
 * A fragment that ends the activity on back and that a StopCommand (the error dialogs' retry)
 * reaches through MainActivity.
 */
interface StoppableFragment {
    fun stop()
}
