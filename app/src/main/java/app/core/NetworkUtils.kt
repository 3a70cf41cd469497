/*
 * Checks for a connected active network, either for a given Context or, through isOnline, for the
 * App instance. No instance, no connectivity service or no active network all give false.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import com.galbero.natbase.App

object NetworkUtils {
    /**
     * Whether the device has a connected network.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}

/**
 * NetworkUtils.isConnected for the application context.
 */
fun isOnline(): Boolean = App.instance?.let { NetworkUtils.isConnected(it) } ?: false
