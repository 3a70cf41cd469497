/*
 * Implements VodApi by calling a separate client interface built with Retrofit against the "vod"
 * URL, then converting its results into the app's response types.
 */
package app.vod2

import android.content.Context
import app.api.createRetrofit
import app.remote.ApiRepository
import app.remote.UrlSource
import app.vod3.VodApi as VodApiV3
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import io.reactivex.Single
import vod.VodItem
import vod.VodSeason

class VodRepository(context: Context, urlDatasource: UrlSource) : ApiRepository(context, urlDatasource), VodApi {

    /**
     * Built on first use, so the URL lookup and Retrofit setup run only once.
     */
    private val vodApi by lazy { createRetrofit(getUrl("vod")).create(VodApiV3::class.java) }

    override fun requestVodItems(limit: Int, page: Int): Single<AppArrayResponse<VodItem>> {
        // Wrapping the client in fromCallable delays its first creation until subscription, so a
        // failure there reaches the subscriber as an error. The project id is likewise read anew
        // for each request.
        return Single.fromCallable { vodApi }
                .flatMap { it.listVods(getProjectId(), limit, page) }
                .map { mapToAppArrayResponse(it) }
    }

    override fun requestVodItem(vodId: String): Single<AppResponse<VodItem>> {
        return Single.fromCallable { vodApi }
                .flatMap { it.getVod(getProjectId(), vodId) }
                .map { mapToAppResponse(it) }
    }

    override fun requestEpisodes(vodId: String, seasonNumber: Int): Single<AppResponse<VodSeason>> {
        return Single.fromCallable { vodApi }
                .flatMap { it.getSeason(getProjectId(), vodId, seasonNumber) }
                .map { mapToAppResponse(it) }
    }
}
