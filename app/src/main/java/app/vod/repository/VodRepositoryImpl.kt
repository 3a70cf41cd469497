/*
 * Combines a network API with a local store. Item lists and seasons always come from the network,
 * while single items come from the store first. Fetched items and seasons are written to the store
 * on success.
 */
package app.vod.repository

import app.vod.data.VodRepository as VodLocalStore
import app.vod2.VodApi
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import io.reactivex.Single
import vod.VodItem
import vod.VodSeason

class VodRepositoryImpl(private val network: VodApi, private val local: VodLocalStore) : VodRepository {

    override fun getVodItems(size: Int, page: Int): Single<List<VodItem>> =
        network
            .requestVodItems(size, page)
            .map(::unwrapVodItems)

    // Served from the local store; falls back to the network and caches the result.
    override fun getVodItemById(id: String): Single<VodItem> =
        local
            .getItem(id)
            .switchIfEmpty(fetchAndCacheVodItem(id))

    override fun getSeasonByVodId(id: String, season: Int): Single<VodSeason> =
        network
            .requestEpisodes(id, season)
            .map(::unwrapVodSeason)
            .doOnSuccess(local::saveSeason)

    /**
     * The item is saved to the store only after a successful unwrap. This chain is built eagerly
     * but subscribed only when the store has no item.
     */
    private fun fetchAndCacheVodItem(id: String): Single<VodItem> =
        network
            .requestVodItem(id)
            .map(::unwrapVodItem)
            .doOnSuccess(local::saveItem)

    /**
     * A null result throws inside map, and the single reports that as an error.
     */
    private fun unwrapVodItems(rsp: AppArrayResponse<VodItem>): List<VodItem> = rsp.result!!

    private fun unwrapVodItem(rsp: AppResponse<VodItem>): VodItem = rsp.result!!

    private fun unwrapVodSeason(rsp: AppResponse<VodSeason>): VodSeason = rsp.result!!
}
