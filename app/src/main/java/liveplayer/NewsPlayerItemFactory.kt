/*
 * Builds a "video_link" PlayerItem whose info is a NewsInfo made from the link.
 */
@file:JvmName("NewsPlayerItemFactory")

package liveplayer

import com.galbero.natbase.data.entity.NewsInfo
import com.galbero.natbase.ui.activity.player.PlayerItem

fun create(videoLink: String): PlayerItem = PlayerItem("video_link", NewsInfo(videoLink))
