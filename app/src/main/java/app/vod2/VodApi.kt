/*
 * Paged listing, single-item and season-episode requests for video on demand, each returning a
 * one-shot Single wrapped in the app's response types.
 */
package app.vod2

import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import io.reactivex.Single
import vod.VodItem
import vod.VodSeason

interface VodApi {
    fun requestVodItems(limit: Int, page: Int): Single<AppArrayResponse<VodItem>>
    fun requestVodItem(vodId: String): Single<AppResponse<VodItem>>
    fun requestEpisodes(vodId: String, seasonNumber: Int): Single<AppResponse<VodSeason>>
}
