/*
 * Wraps a lambda as a BroadcastReceiver, passing each received intent, possibly null, straight to
 * it.
 */
package app.headset

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class ListenerReceiver(private val listener: (Intent?) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        listener(intent)
    }
}
