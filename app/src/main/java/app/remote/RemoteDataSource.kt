/*
 * Implements the TV data calls over Retrofit, with one lazily built client per service, each
 * pointed at the address its UrlSource gives for a service name. Every call wraps the client in
 * Single.fromCallable, so the client is created and its address resolved only when the Single is
 * subscribed. It then flatMaps into the request with the project id, and often the device id, and
 * maps the raw reply through the inherited mapping helpers. Once built, clients are shared across
 * all later calls.
 */
package app.remote

import android.content.Context
import app.api.createRetrofit
import app.api.ChannelApi
import app.api.NewsApi
import app.api.ProjectTargetApi
import app.api.ScreenApi
import app.api.UrlsApi
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.Screen
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.NearEpgResponseDeserializer
import com.galbero.natbase.data.network.entity.NearEpgResponseResult
import com.galbero.natbase.data.network.entity.NewsDeserializer
import com.galbero.natbase.data.network.entity.SaveTokenBody
import com.galbero.natbase.data.network.entity.UrlsResponseResult
import com.google.gson.GsonBuilder
import io.reactivex.Single

class RemoteDataSource(
    context: Context,
    urlDatasource: UrlSource
) : ApiRepository(context, urlDatasource), TvApi {

    /**
     * Uses the fixed base address rather than getUrl, so the urls client never depends on the
     * database lookup.
     */
    private val urlsApi: UrlsApi by lazy {
        createRetrofit(urlDatasource.getBaseUrl()).create(UrlsApi::class.java)
    }

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls build a single client.
     * The address is fixed at that first build, and later database changes do not reach it.
     */
    private val screensApi: ScreenApi by lazy {
        createRetrofit(getUrl("screens")).create(ScreenApi::class.java)
    }

    /**
     * Registers a custom deserializer so near-EPG replies are parsed by
     * NearEpgResponseDeserializer instead of default Gson reflection.
     */
    private val livesApi: ChannelApi by lazy {
        val gson = GsonBuilder()
                .registerTypeAdapter(NearEpgResponseResult::class.java, NearEpgResponseDeserializer())
                .create()
        createRetrofit(getUrl("live"), gson).create(ChannelApi::class.java)
    }

    private val newsApi: NewsApi by lazy {
        val gson = GsonBuilder()
                .registerTypeAdapter(News::class.java, NewsDeserializer())
                .create()
        createRetrofit(getUrl("news"), gson).create(NewsApi::class.java)
    }

    private val notificationApi: ProjectTargetApi by lazy {
        val gson = GsonBuilder()
                .create()
        createRetrofit(getUrl("notification"), gson).create(ProjectTargetApi::class.java)
    }

    override fun getChannels(params: Map<String, String>): Single<AppArrayResponse<Channel>> {
        // Deferring the field read keeps the lazy client build, and its getUrl database access, on
        // the subscribing thread instead of the caller's.
        return Single.fromCallable {
            livesApi
        }.flatMap {
            it.getLiveChannelsFiltered(
                    getProjectId(),
                    params
            )
        }
                .map {
                    mapToAppArrayResponse(it)
                }
    }


    override fun postPushToken(
        clientToken: String?,
        pushToken: String?
    ): Single<AppResponse<Any>> {

        return Single.fromCallable {
            notificationApi
        }.flatMap {
            // A null, empty or blank push token deletes the target, sending only the client token;
            // otherwise the pair is saved.
            if (pushToken.isNullOrBlank()) it.deleteTarget(getProjectId(), SaveTokenBody(clientToken, null))
            else it.saveTarget(getProjectId(), SaveTokenBody(clientToken, pushToken))
        }
                .map {
                    mapToAppResponse(it)
                }

    }

    override fun getAllChannels(): Single<AppArrayResponse<Channel>> {
        return Single.fromCallable {
            livesApi
        }.flatMap {
            it.getLiveChannels(
                    getProjectId()
            )
        }
                .map {
                    mapToAppArrayResponse(it)
                }
    }

    override fun getNews(limit: Int, offset: Int): Single<AppArrayResponse<News>> {
        return Single.fromCallable {
            newsApi
        }.flatMap {
            it.getNews(
                    getProjectId(), limit, offset
            )
        }
                .map {
                    mapToAppArrayResponse(it)
                }
    }

    /**
     * Returns one Screen wrapper, so it maps with mapToAppResponse rather than the array form.
     */
    override fun getScreens(): Single<AppResponse<Screen>> {
        return Single.fromCallable {
            screensApi
        }.flatMap {
            it.getScreen(
                    getProjectId(),
                    getDeviceId()
            )
        }
                .map {
                    mapToAppResponse(it)
                }
    }

    /**
     * Uses the same project and device ids as getScreens, but against the base-url client.
     */
    override fun getUrls(): Single<AppResponse<UrlsResponseResult>> {
        return Single.fromCallable {
            urlsApi
        }.flatMap {
            it.getUrls(
                    getProjectId(),
                    getDeviceId()
            )
        }
                .map {
                    mapToAppResponse(it)
                }
    }


    /**
     * Shares livesApi with the channel calls, so whichever runs first triggers the one client
     * build.
     */
    override fun getEpg(liveId: String): Single<AppArrayResponse<Epg>> {
        return Single.fromCallable {
            livesApi
        }.flatMap {
            it.getEpg(
                    getProjectId(),
                    liveId
            )
        }
                .map {
                    mapToAppArrayResponse(it)
                }
    }

    override fun getDescriptions(): Single<AppArrayResponse<Description>> {
        return Single.fromCallable {
            screensApi
        }.flatMap {
            it.getDescriptions(
                    getProjectId(),
                    getDeviceId()
            )
        }.map {
            mapToAppArrayResponse(it)
        }
    }

    /**
     * Passes count through unchanged alongside the live id; the reply is parsed by the
     * deserializer registered on livesApi.
     */
    override fun getNearEpg(liveId: String, count: Int): Single<AppResponse<NearEpgResponseResult>> {
        return Single.fromCallable {
            livesApi
        }.flatMap {
            it.getScreenEpg(
                    getProjectId(),
                    liveId,
                    count
            )
        }.map {
            mapToAppResponse(it)
        }
    }
}
