/*
 * Declares the TV data requests: channel lists (filtered by query parameters, or all of them),
 * news pages, screens, URL lists, programme guides for each channel and descriptions. It also
 * registers a push token against a client token. Every call returns a Single of AppResponse or
 * AppArrayResponse.
 */
package app.remote

import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.Screen
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.NearEpgResponseResult
import com.galbero.natbase.data.network.entity.UrlsResponseResult
import io.reactivex.Single

interface TvApi {

    fun getChannels(query: Map<String, String>): Single<AppArrayResponse<Channel>>

    /**
     * Both tokens are nullable, so any implementation must accept null for either of them.
     */
    fun postPushToken(clientToken: String?, pushToken: String?): Single<AppResponse<Any>>

    fun getAllChannels(): Single<AppArrayResponse<Channel>>

    fun getNews(limit: Int, offset: Int): Single<AppArrayResponse<News>>

    fun getScreens(): Single<AppResponse<Screen>>

    fun getUrls(): Single<AppResponse<UrlsResponseResult>>

    fun getEpg(channelId: String): Single<AppArrayResponse<Epg>>

    fun getDescriptions(): Single<AppArrayResponse<Description>>

    /**
     * count limits how many programmes are read for the channel.
     */
    fun getNearEpg(channelId: String, count: Int): Single<AppResponse<NearEpgResponseResult>>
}
