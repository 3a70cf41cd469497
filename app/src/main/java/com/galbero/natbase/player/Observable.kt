/*
 * Keeps a list of observers of type T for subclasses to notify; registration and removal lock on
 * that list itself.
 */
package com.galbero.natbase.player

abstract class Observable<T> {

    protected val observers: MutableList<T> = ArrayList()

    fun hasObservers(): Boolean {
        return !observers.isEmpty()
    }

    fun registerObserver(observer: T) {
        synchronized(observers) {
            // A repeated registration is ignored, so each observer is held once.
            if (!observers.contains(observer)) observers.add(observer)
        }
    }

    fun unregisterAll() {
        synchronized(observers) {
            observers.clear()
        }
    }

    fun unregisterObserver(observer: T) {
        synchronized(observers) {
            val index = observers.indexOf(observer)
            if (index >= 0) {
                observers.removeAt(index)
            }
        }
    }
}
