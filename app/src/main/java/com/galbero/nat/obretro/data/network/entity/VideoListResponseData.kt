/*
 * Wraps the ObretroVodListItem list that a partner reply's data carries.
 */
package com.galbero.nat.obretro.data.network.entity

import com.galbero.nat.obretro.data.entity.ObretroVodListItem

class VideoListResponseData(
    val videoList: List<ObretroVodListItem>
)
