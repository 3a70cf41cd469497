/*
 * Passes each player state change to every registered listener.
 */
package com.galbero.natbase.player

class VideoPlayerObservable : Observable<IVideoPlayerListener>() {

    fun notifyStateChanged(newState: Int) {
        // Going from the last index down lets a listener unregister itself mid-call without
        // skipping the others.
        var i = observers.size - 1
        while (i >= 0) {
            observers[i].onStateChanged(newState)
            i--
        }
    }

}
