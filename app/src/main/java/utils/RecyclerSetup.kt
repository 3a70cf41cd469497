/*
 * Sets the fixed-size flag on the given list and leaves its adapter and layout manager untouched.
 */
package utils

import androidx.recyclerview.widget.RecyclerView

/**
 * Settings shared by the player's episode lists: their items keep one size, so the list does not
 * measure itself again when they change.
 */
object RecyclerSetup {
    fun setup(recyclerView: RecyclerView) {
        recyclerView.setHasFixedSize(true)
    }
}
