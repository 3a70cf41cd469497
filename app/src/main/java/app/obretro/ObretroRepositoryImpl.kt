/*
 * Serves catalog metadata from the local CatalogRepository and video lists, sources, items and
 * search results from ObretroService. loadObretroConfig fetches the remote configuration and
 * writes its categories, genres and filters into local storage, which the catalog getters then
 * read back. Tokens are kept in SessionStorage: getTokens reuses them while valid and otherwise
 * registers the current user's id remotely and saves the result. getSources refreshes tokens first
 * when a session exists, and clearAuthData drops both the cookies and the stored tokens.
 */
package app.obretro

import android.net.Uri

import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroGenre
import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter
import com.galbero.nat.obretro.data.entity.ObretroVideoYearFilter
import com.galbero.nat.obretro.data.entity.ObretroVodItem
import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import com.galbero.nat.obretro.data.entity.Sources
import com.galbero.nat.obretro.data.entity.Tokens
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.DataParameter
import com.galbero.natbase.data.network.entity.getParamsMap

import app.core.Optional
import app.data.AccountRepository
import app.data.SessionStorage
import app.catalog.storage.CatalogRepository
import app.remote.UrlSource
import app.obretro2.ObretroService

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Holds no state of its own; tokens and cookies live in the SessionStorage passed in.
 */
class ObretroRepositoryImpl(
    private val profileRepository: AccountRepository,
    private val preferences: SessionStorage,
    private val network: ObretroService,
    private val local: CatalogRepository,
    private val urlDatasource: UrlSource
) : ObretroRepository {

    /**
     * Registers the current user's id with the service, and saves the returned tokens only when
     * registration succeeds, so an error leaves storage untouched.
     */
    private fun loadRemoteTokens(): Single<Tokens> {
        return profileRepository
            .getUserInfo()
            .map { it.get() }
            .map { it.id }
            .flatMap { userId -> network.register(userId) }
            .map { it.tokens }
            .doOnSuccess { preferences.saveTokens(it) }
    }


    override fun clearCache(): Completable {
        return local.clearAll()
    }

    override fun getCategoriesByIds(ids: List<String>): Observable<List<ObretroCategory>> {
        return local.getCategoriesByIds(ids)
    }

    override fun getYearFilters(): Single<List<ObretroVideoYearFilter>> {
        return local.getVideoYearFilters()
    }

    override fun getGenres(category: ObretroCategory): Single<List<ObretroGenre>> {
        return local.getGenresForCategory(category)
    }

    override fun getGenresByIds(ids: List<String>): Observable<List<ObretroGenre>> {
        return local.getGenresByIds(ids)
    }

    override fun getCountryFilters(): Single<List<ObretroVideoCountryFilter>> {
        return local.getVideoCountryFilters()
    }

    override fun getCategories(): Single<List<ObretroCategory>> {
        return local.getCategories()
    }

    /**
     * For an authorized session, getTokens runs first and its value is discarded; andThen
     * subscribes to the sources request only after that completes, and a token failure fails the
     * whole Single.
     */
    override fun getSources(videoId: String): Single<Sources> {
        return profileRepository
            .checkSession()
            .flatMapCompletable { authorized ->
                if (authorized) getTokens().ignoreElement() else Completable.complete()
            }

            .andThen(network.getSources(videoId))
    }

    /**
     * The block's parameters become the query map, and only the videoList of the response is
     * returned.
     */
    override fun getVodList(block: Block): Single<List<ObretroVodListItem>> {
        return network
            .getVodList(block.getParamsMap())
            .map { it.videoList }
    }

    /**
     * The conversion runs inside map, so any exception it throws is delivered as onError instead
     * of escaping the call.
     */
    override fun getVodListWithParams(params: List<DataParameter>, videoType: Int): Single<List<ObretroVodListItem>> {
        return Single.just(params)
            .map { it.getParamsMap() }
            .flatMap { network.getVodList(it) }
            .map { it.videoList }
    }

    /**
     * The storage read happens at subscription time, and the Optional wrapping keeps a missing
     * value from being emitted as null, which RxJava 2 rejects.
     */
    override fun getTokens(): Single<Tokens> {
        return Single.fromCallable { Optional.fromNullable(preferences.getTokens()) }
            .flatMap { cached ->
                if (cached.isPresent && cached.get()!!.accessTokenValid) {
                    // Reached only when tokens are stored and accessTokenValid is true; any other
                    // case goes to a remote registration.
                    Single.just(cached.get())
                } else {
                    loadRemoteTokens()
                }
            }
    }

    /**
     * Each configuration section is written only when non-null, so a response without genres, for
     * example, writes nothing for genres. The writes happen in doOnSuccess, before the Completable
     * completes, and an exception from any of them becomes the error.
     */
    override fun loadObretroConfig(): Completable {
        return network.getConfiguration()
            .doOnSuccess { config ->
                config.categories?.let { local.saveCategories(it) }
                config.genres?.let { local.saveGenres(it) }
                config.countryFilters?.let { local.saveVideoCountryFilters(it) }
                config.yearFilters?.let { local.saveVideoYearFilters(it) }
            }
            .ignoreElement()
    }

    override fun getCountryFiltersByIds(ids: List<String>): Observable<List<ObretroVideoCountryFilter>> {
        return local.getVideoCountryFiltersByIds(ids)
    }

    /**
     * All work runs when the Completable is subscribed, not when this method is called.
     */
    override fun clearAuthData(): Completable {
        return Completable.fromAction {
            val authnUrl =  urlDatasource.getUrl("obretro")
            // Any failure while parsing the URL or reading its host is swallowed, so the token
            // reset below still runs.
            try {
                val uri = Uri.parse(authnUrl)
                preferences.removeCookies(uri.host!!)
            } catch (ignored: Exception) {
            }
            // Stores null, which makes the next getTokens call register for new tokens.
            preferences.saveTokens(null)
        }
    }

    override fun getVodItem(id: String): Single<ObretroVodItem> {
        return network.getVodItem(id)
    }

    /**
     * The offset is sent as a string in the query map, so 20 becomes "20". Only the videoList of
     * the response is returned.
     */
    override fun search(text: String, offset: Int): Single<List<ObretroVodListItem>> {
        return Single.just(
            mapOf(
                "text" to text,
                "offset" to offset.toString()
            )
        )
            .flatMap { network.search(it) }
            .map { it.videoList }
    }
}
