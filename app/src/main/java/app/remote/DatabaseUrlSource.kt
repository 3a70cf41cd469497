/*
 * Resolves service base addresses by name. It prefers rows stored in the database and falls back
 * to a fixed table. Database hits are kept in an in-memory map for later calls.
 */
package app.remote

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.galbero.natbase.data.db.Database

class DatabaseUrlSource(private var database: Database) : UrlSource {
    private val urlCache = HashMap<String, String>()

    /**
     * Unknown names fall back to the screens address, and "epg" and "live" share one entry.
     */
    private fun baseUrlFor(name: String) = when (name) {
        "vod" -> "http://media.example/mw-vod/api/"
        "screens" -> "http://media.example/mw-screens/api/"
        "users" -> "https://media.example/mw-users/api/"
        "epg", "live" -> "http://media.example/mw-lives/api/"
        "feedback" -> "https://media.example/mw-feedback/api/"
        "billing" -> "https://media.example/mw-billing/api/"
        "notification" -> "https://media.example/mw-notification/api/"
        "news" -> "http://media.example/mw-news/api/"
        "obretro" -> "https://api.obretro.net/"
        else -> "http://media.example/mw-screens/api/"
    }

    // Only addresses found in the database are cached; fallbacks are not.
    @WorkerThread override fun getUrl(name: String): String {
        urlCache[name]?.let { return it }
        val address = database.getApiUrlsDao().findByName(name)?.urlString
        if (address != null) {
            urlCache[name] = address
            return address
        }
        // A miss is looked up again in the database on every call, since nothing is stored for it.
        return baseUrlFor(name)
    }

    @AnyThread override fun getBaseUrl(): String {
        // Reads neither the database nor the cache, so it always returns the fixed screens
        // address.
        return baseUrlFor("screens")
    }
}
