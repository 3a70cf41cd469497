/*
 * Reads video-on-demand items and seasons as RxJava singles, with lists fetched by page size and
 * page number.
 */
package app.vod.repository

import io.reactivex.Single
import vod.VodItem
import vod.VodSeason

interface VodRepository {

    fun getVodItems(size: Int, page: Int): Single<List<VodItem>>

    fun getVodItemById(id: String): Single<VodItem>

    fun getSeasonByVodId(id: String, season: Int): Single<VodSeason>
}
