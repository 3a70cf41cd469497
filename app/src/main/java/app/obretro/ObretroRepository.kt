/*
 * Declares the Obretro data operations as RxJava types. Completable is used for calls made only
 * for their side effects: loading config, clearing the cache and clearing auth data. Single is
 * used for one-shot results such as lists, sources, tokens and search pages, and Observable for
 * the lookups by lists of ids. In the implementation, loadObretroConfig is what stores the
 * categories, genres and filters that the catalog reads later return.
 */
package app.obretro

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

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Catalog metadata, video lists, playback sources and session tokens for Obretro.
 */
interface ObretroRepository {

    fun loadObretroConfig(): Completable

    fun clearCache(): Completable

    fun getCategories(): Single<List<ObretroCategory>>

    fun getCategoriesByIds(ids: List<String>): Observable<List<ObretroCategory>>

    fun getGenres(category: ObretroCategory): Single<List<ObretroGenre>>

    fun getGenresByIds(ids: List<String>): Observable<List<ObretroGenre>>

    fun getCountryFilters(): Single<List<ObretroVideoCountryFilter>>

    fun getCountryFiltersByIds(ids: List<String>): Observable<List<ObretroVideoCountryFilter>>

    fun getYearFilters(): Single<List<ObretroVideoYearFilter>>

    fun getSources(videoId: String): Single<Sources>

    fun getVodList(block: Block): Single<List<ObretroVodListItem>>

    /**
     * Both arguments have defaults, so a call with neither passes an empty parameter list and
     * video type 0.
     */
    fun getVodListWithParams(params: List<DataParameter> = emptyList(), videoType: Int = 0): Single<List<ObretroVodListItem>>

    /**
     * Implementations return stored tokens while their access token is valid, and otherwise
     * register for new ones and store them.
     */
    fun getTokens(): Single<Tokens>

    fun search(text: String, offset: Int): Single<List<ObretroVodListItem>>

    fun clearAuthData(): Completable

    fun getVodItem(id: String): Single<ObretroVodItem>
}
