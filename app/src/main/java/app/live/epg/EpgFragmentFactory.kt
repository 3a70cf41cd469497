/*
 * Builds an EpgFragment whose arguments carry the channel id under "live_id" when one is given.
 */
package app.live.epg

import android.os.Bundle

object EpgFragmentFactory {

    fun newInstance(liveId: String?): EpgFragment {
        val instance = EpgFragment()
        val bundle = Bundle()
        liveId?.let {
            bundle.putString("live_id", it)
        }
        instance.arguments = bundle
        return instance
    }
}
