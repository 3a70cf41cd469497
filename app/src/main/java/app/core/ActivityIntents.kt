/*
 * Top-level helpers that start other screens from an Activity: one opens a URL in any app that can
 * view it, and the rest start an intent built by the liveplayer factories.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import liveplayer.channelIntent
import liveplayer.newsIntent
import liveplayer.obretroIntent
import liveplayer.vodIntent
import vod.VodItemInfo

fun Activity.openLink(link: String) {
    // startActivity throws when no installed app can view the link, so the error is recorded to
    // Crashlytics and nothing opens.
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    } catch (ex: Exception) {
        FirebaseCrashlytics.getInstance().recordException(ex)
    }
}

fun openChannelPlayer(
    activity: Activity,
    channelId: String,
    provider: String,
    providers: List<String>
) {
    // Of these helpers, only this one reports the player screen as opened before it starts.
    AnalyticsTracker.reportPlayerScreenOpened()
    activity.startActivity(
        channelIntent(
            activity,
            channelId,
            provider,
            providers
        ))
}

fun openVodItem(activity: Activity, info: ObretroVodItemInfo) {
    activity.startActivity(obretroIntent(activity, info))
}

fun openVideo(activity: Activity, videoLink: String) {
    activity.startActivity(newsIntent(activity, videoLink))
}

fun openItemInfo(activity: Activity, info: VodItemInfo) {
    activity.startActivity(vodIntent(activity, info))
}
