/*
 * Builds the Intents that open LivePlayerActivity for a channel, a news link, an Obretro item or a
 * VOD item. Each one turns its input into a PlayerItem and hands it to buildIntent, which attaches
 * it as an extra.
 */
@file:JvmName("LivePlayerIntents")

package liveplayer

import android.content.Context
import android.content.Intent
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import com.galbero.natbase.ui.activity.player.PlayerItem
import vod.VodItemInfo

fun channelIntent(context: Context, channelId: String, provider: String, providers: List<String>): Intent =
    buildIntent(context, LivePlayerActivity::class.java, PlayerItem.createChannel(channelId, provider, providers))

fun newsIntent(context: Context, videoLink: String): Intent =
    buildIntent(context, LivePlayerActivity::class.java, create(videoLink))

fun obretroIntent(context: Context, info: ObretroVodItemInfo): Intent =
    buildIntent(context, LivePlayerActivity::class.java, PlayerItem.forObretro(info))

fun vodIntent(context: Context, info: VodItemInfo): Intent =
    buildIntent(context, LivePlayerActivity::class.java, PlayerItem.forVod(info))

fun <T> buildIntent(context: Context, clazz: Class<T>, item: PlayerItem): Intent = Intent(context, clazz).run {
    // The receiving side must read the item with this same "extra_item" key.
    putExtra("extra_item", item)
    this
}
