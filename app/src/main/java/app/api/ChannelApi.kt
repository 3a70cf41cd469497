/*
 * Declares Retrofit endpoints for live channels and their program guide, keyed by a project name
 * placed in the path. Each returns a Single of the raw Response, so callers can read the HTTP
 * status as well as the wrapped body.
 */
package app.api

import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.NearEpgResponseResult
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ChannelApi {

    /**
     * Each map entry becomes a query parameter on the same live.json path that getLiveChannels
     * uses, so an empty map sends the same request.
     */
    @GET("v4/{project}/live.json")
    fun getLiveChannelsFiltered(
        @Path("project") projectName: String,
        @QueryMap params: Map<String, String>
    ): Single<Response<AppArrayResponse<Channel>>>

    @GET("v4/{project}/live.json")
    fun getLiveChannels(
        @Path("project") projectName: String
    ): Single<Response<AppArrayResponse<Channel>>>

    /**
     * The count argument is sent under the query key limit.
     */
    @GET("v4/{project}/epg/screen.json")
    fun getScreenEpg(
        @Path("project") projectName: String,
        @Query("liveId") liveId: String,
        @Query("limit") count: Int
    ): Single<Response<AppResponse<NearEpgResponseResult>>>

    /**
     * The query key here is live, while getScreenEpg uses liveId for the same kind of value.
     */
    @GET("v4/{project}/epg.json")
    fun getEpg(
        @Path("project") projectName: String,
        @Query("live") liveId: String
    ): Single<Response<AppArrayResponse<Epg>>>

}
