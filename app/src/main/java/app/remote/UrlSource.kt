/*
 * Names the two address lookups: one by service name, and a fixed base.
 */
package app.remote

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread

interface UrlSource {
    @WorkerThread fun getUrl(name: String): String
    @AnyThread fun getBaseUrl(): String
}
