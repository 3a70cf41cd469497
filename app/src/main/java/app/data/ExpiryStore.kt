/*
 * Tracks how fresh the services data is by keeping a last-update time and a lifetime in
 * SessionStorage: markServices records both, isServicesFresh compares the clock against their sum,
 * and clearAll zeroes them.
 */
package app.data

import androidx.annotation.WorkerThread

import java.util.concurrent.TimeUnit

class ExpiryStore (private val preferences: SessionStorage){

    // Data is fresh while the stored expiry has not passed since the last update
    private fun isFresh(type: String) =
        System.currentTimeMillis() < preferences.getLastUpdate(type) +
                preferences.getCacheExpiry(type)

    private fun secondsToMillis(seconds: Long) = TimeUnit.SECONDS.toMillis(seconds)


    @WorkerThread
    private fun saveExpiry(type: String, expiry: Long) {
        // The current time becomes the last update, so data stays fresh for expiry milliseconds
        // from this call.
        preferences.saveTimestamps(type, System.currentTimeMillis(), expiry)
    }


    @WorkerThread
    fun clearAll() {
        preferences.saveTimestamps("TYPE_FAVORITE", 0L, 0L)
        preferences.saveTimestamps("TYPE_SERVICES", 0L, 0L)
    }


    @WorkerThread
    fun isServicesFresh(): Boolean = isFresh("TYPE_SERVICES")

    @WorkerThread
    fun markServices(seconds: Long) {
        // For example, 60 seconds is stored as a 60000 ms lifetime.
        saveExpiry("TYPE_SERVICES", secondsToMillis(seconds))
    }


}
