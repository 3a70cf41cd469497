package api

import com.galbero.nat.obretro.data.entity.ObretroVodItem
import com.galbero.nat.obretro.data.entity.Sources
import com.galbero.nat.obretro.data.network.entity.AuthByPartnersResponseData
import com.galbero.nat.obretro.data.network.entity.ConfigurationResponseData
import com.galbero.nat.obretro.data.network.entity.ObretroResponse
import com.galbero.nat.obretro.data.network.entity.VideoListResponseData

import io.reactivex.Single as s_2

import retrofit2.http.GET as f_2
import retrofit2.http.Query as t_2
import retrofit2.http.QueryMap as u_2

import retrofit2.Response as q_2

/**
 * Every call takes its own "sign" value next to its other parameters.
 */
interface ObretroApi {
    @f_2("v1/video")
    fun getVideoList(@u_2 queryMap: Map<String, String>, @t_2("sign") sign: String): s_2<q_2<ObretroResponse<VideoListResponseData>>>

    @f_2("v1/auth/by_partners")
    fun authByPartners(@t_2("isdn") isdn: String, @t_2("partner_key") partnerKey: String, @t_2("token") token: String, @t_2("sign") sign: String): s_2<q_2<ObretroResponse<AuthByPartnersResponseData>>>

    @f_2("v1/search")
    fun searchVideos(@u_2 queryMap: Map<String, String>, @t_2("sign") sign: String): s_2<q_2<ObretroResponse<VideoListResponseData>>>

    @f_2("v1/configuration")
    fun getConfiguration(@t_2("lang") lang: String, @t_2("sign") sign: String): s_2<q_2<ObretroResponse<ConfigurationResponseData>>>

    @f_2("v1/video/info")
    fun getVideoInfo(@t_2("id") id: String, @t_2("sign") sign: String): s_2<q_2<ObretroResponse<ObretroVodItem>>>

    @f_2("v1/stream")
    fun getStream(@t_2("video_id") video_id: String, @t_2("sign") sign: String): s_2<q_2<ObretroResponse<Sources>>>
}
