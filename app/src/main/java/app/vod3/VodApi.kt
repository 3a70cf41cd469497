/*
 * Retrofit endpoints for video-on-demand data under a project path: a paged list, one item by id,
 * and one season of an item by number. Each returns a single-shot Rx Single that wraps the raw
 * Retrofit Response, so callers must check the HTTP status themselves.
 */
package app.vod3

import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import io.reactivex.Single
import retrofit2.Response
import vod.VodItem
import vod.VodSeason

interface VodApi {

    @GET("v3/{project}/vod.json")
    fun listVods(
        @Path("project") project: String,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): Single<Response<AppArrayResponse<VodItem>>>

    @GET("v3/{project}/vod/{id}.json")
    fun getVod(
        @Path("project") project: String,
        @Path("id") vodId: String
    ): Single<Response<AppResponse<VodItem>>>

    @GET("v3/{project}/vod/{id}/season/{season}.json")
    fun getSeason(
        @Path("project") project: String,
        @Path("id") vodId: String,
        @Path("season") seasonNumber: Int
    ): Single<Response<AppResponse<VodSeason>>>
}
