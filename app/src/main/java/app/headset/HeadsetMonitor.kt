package app.headset

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import player.controls.PlayerActivity

class HeadsetMonitor(private val activity: PlayerActivity, private val listener: () -> Unit) {
    private var receiver: BroadcastReceiver? = null
    private var mFirstCall: Boolean = true

    fun register() {
        // The sticky broadcast that answers each registration only reports the current state.
        mFirstCall = true
        receiver = ListenerReceiver {
            intent ->
            // The first broadcast only reports the current state, so it is skipped
            if (mFirstCall) {
                mFirstCall = false
            } else {
                val state = intent?.getIntExtra("state", -1)

                // A missing state or null intent maps to -1; only 0, the unplugged state, fires
                // the listener.
                if ((state ?: -1) == 0) {
                    listener()
                }
            }
        }
        val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        activity.registerReceiver(
            receiver,
            filter,
        )
    }

    /**
     * Returns null and skips unregisterReceiver when nothing is registered; clearing the field
     * makes repeat calls no-ops.
     */
    fun unregister(): Unit? = receiver?.let {
        activity.unregisterReceiver(it)
        receiver = null
    }
}
