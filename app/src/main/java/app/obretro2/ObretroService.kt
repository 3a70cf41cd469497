/*
 * Each call returns an RxJava Single of the data in the partner's reply. Inside the Single, the
 * lazily built Retrofit service is fetched, the endpoint gets its plain parameters plus a
 * signature from sign, and unwrap strips the ObretroResponse envelope or fails. Cookies pass
 * through cookieJar into SessionStorage, keyed by host. Nothing runs until the Single is
 * subscribed.
 */
package app.obretro2

import android.content.Context
import api.ObretroApi
import app.api.createRetrofit
import app.core.md5
import app.data.SessionStorage
import app.remote.ApiRepository
import app.remote.UrlSource
import com.galbero.nat.obretro.data.entity.ObretroVodItem
import com.galbero.nat.obretro.data.entity.Sources
import com.galbero.nat.obretro.data.network.entity.AuthByPartnersResponseData
import com.galbero.nat.obretro.data.network.entity.ConfigurationResponseData
import com.galbero.nat.obretro.data.network.entity.ObretroResponse
import com.galbero.nat.obretro.data.network.entity.VideoListResponseData
import com.google.gson.Gson
import io.reactivex.Single
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import retrofit2.Response
import ru.nat.ektb4.R
import java.util.Locale

/**
 * The partner catalogue over api.ObretroApi: signs each request and unwraps the replies. The
 * session cookies the partner sets are kept in SessionStorage per host, so logout can clear them.
 */
class ObretroService(
    private val context: Context,
    urlDatasource: UrlSource,
    private val storage: SessionStorage
) : ApiRepository(context, urlDatasource) {

    /**
     * Cookies a response sets are saved under its host and read back only for requests to that
     * same host. Stored cookies that do not match the URL are dropped.
     */
    private val cookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            storage.saveCookies(url.host, cookies)
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> =
            storage.getCookies(url.host)?.filter { it.matches(url) }.orEmpty()
    }

    /**
     * Built once on first use, from getUrl("obretro") and the cookie jar; every endpoint shares
     * it.
     */
    private val obretroApi: ObretroApi by lazy {
        createRetrofit(getUrl("obretro"), Gson(), cookieJar).create(ObretroApi::class.java)
    }

    private val partnerKey: String
        get() = context.getString(R.string.obretro_partner_key)

    /**
     * md5 of the parameter values in the order of their names, followed by the partner key.
     */
    private fun sign(params: Map<String, String>): String =
        md5(params.toSortedMap().values.joinToString("") + partnerKey)

    /**
     * Retrofit leaves body null on an unsuccessful status, so that fails here too, as does a body
     * without data.
     */
    private fun <T> unwrap(response: Response<ObretroResponse<T>>): T {
        val body = response.body()
        return body?.data
            ?: throw IllegalStateException("obretro: HTTP ${response.code()} ${body?.message.orEmpty()}")
    }

    /**
     * Signs the user in with the partner; the reply carries the partner tokens.
     */
    fun register(userId: String): Single<AuthByPartnersResponseData> {
        val token = getDeviceId()
        // Reading obretroApi inside fromCallable defers the Retrofit build to subscription and
        // turns a build failure into an error of the Single.
        return Single.fromCallable { obretroApi }
            .flatMap {
                // The keys sort as isdn, partner_key, token, so the signature is md5(userId +
                // partnerKey + token + partnerKey).
                it.authByPartners(userId, partnerKey, token,
                    sign(mapOf("isdn" to userId, "partner_key" to partnerKey, "token" to token)))
            }
            .map { unwrap(it) }
    }

    fun getSources(videoId: String): Single<Sources> =
        Single.fromCallable { obretroApi }
            .flatMap { it.getStream(videoId, sign(mapOf("video_id" to videoId))) }
            .map { unwrap(it) }

    /**
     * The same map is both sent and signed. For example, {page=2, category_id=7} signs as md5("72"
     * + partnerKey), since category_id sorts first.
     */
    fun getVodList(params: Map<String, String>): Single<VideoListResponseData> =
        Single.fromCallable { obretroApi }
            .flatMap { it.getVideoList(params, sign(params)) }
            .map { unwrap(it) }

    fun search(params: Map<String, String>): Single<VideoListResponseData> =
        Single.fromCallable { obretroApi }
            .flatMap { it.searchVideos(params, sign(params)) }
            .map { unwrap(it) }

    fun getConfiguration(): Single<ConfigurationResponseData> {
        val lang = Locale.getDefault().language
        return Single.fromCallable { obretroApi }
            .flatMap { it.getConfiguration(lang, sign(mapOf("lang" to lang))) }
            .map { unwrap(it) }
    }

    fun getVodItem(id: String): Single<ObretroVodItem> =
        Single.fromCallable { obretroApi }
            .flatMap { it.getVideoInfo(id, sign(mapOf("id" to id))) }
            .map { unwrap(it) }
}
