/*
 * Declares Retrofit GET endpoints under the v1 path, each returning an RxJava Single that holds
 * the raw Retrofit Response, so a non-2xx status arrives as a Response rather than an error.
 * Bodies are read as ObretroResponse around a typed payload.
 */
package api

import com.galbero.nat.obretro.data.entity.ObretroVodItem
import com.galbero.nat.obretro.data.entity.Sources
import com.galbero.nat.obretro.data.network.entity.AuthByPartnersResponseData
import com.galbero.nat.obretro.data.network.entity.ConfigurationResponseData
import com.galbero.nat.obretro.data.network.entity.ObretroResponse
import com.galbero.nat.obretro.data.network.entity.VideoListResponseData

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

import retrofit2.Response

/**
 * Every call takes its own "sign" value next to its other parameters.
 */
interface ObretroApi {
    /**
     * Each queryMap entry becomes its own query parameter, sent alongside sign.
     */
    @GET("v1/video")
    fun getVideoList(@QueryMap queryMap: Map<String, String>, @Query("sign") sign: String): Single<Response<ObretroResponse<VideoListResponseData>>>

    /**
     * All four values travel as plain query parameters of the GET request.
     */
    @GET("v1/auth/by_partners")
    fun authByPartners(@Query("isdn") isdn: String, @Query("partner_key") partnerKey: String, @Query("token") token: String, @Query("sign") sign: String): Single<Response<ObretroResponse<AuthByPartnersResponseData>>>

    /**
     * Shares VideoListResponseData with getVideoList, so both can feed the same list handling.
     */
    @GET("v1/search")
    fun searchVideos(@QueryMap queryMap: Map<String, String>, @Query("sign") sign: String): Single<Response<ObretroResponse<VideoListResponseData>>>

    /**
     * The lang value is passed as given, with no default.
     */
    @GET("v1/configuration")
    fun getConfiguration(@Query("lang") lang: String, @Query("sign") sign: String): Single<Response<ObretroResponse<ConfigurationResponseData>>>

    @GET("v1/video/info")
    fun getVideoInfo(@Query("id") id: String, @Query("sign") sign: String): Single<Response<ObretroResponse<ObretroVodItem>>>

    /**
     * The payload here is Sources rather than a video item.
     */
    @GET("v1/stream")
    fun getStream(@Query("video_id") videoId: String, @Query("sign") sign: String): Single<Response<ObretroResponse<Sources>>>
}
