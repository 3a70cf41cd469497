/*
 * Callback interface through which players push integer state codes to listeners.
 */
package com.galbero.natbase.player

interface IVideoPlayerListener {

    /**
     * Called on every state the player reports, including a repeat of the current one.
     */
    fun onStateChanged(state: Int)
}
