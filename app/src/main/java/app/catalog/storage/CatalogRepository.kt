/*
 * Defines the storage contract for the catalog's categories, genres, country filters and year
 * filters. Reads return RxJava types: Single for full or per-category lists, and Observable for
 * lookups by id. Saves are plain blocking calls, and clearAll returns a Completable that does
 * nothing until it is subscribed.
 */
package app.catalog.storage

import androidx.annotation.WorkerThread

import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroGenre
import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter
import com.galbero.nat.obretro.data.entity.ObretroVideoYearFilter

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface CatalogRepository {
    fun getCategories(): Single<List<ObretroCategory>>

    fun getCategoriesByIds(ids: List<String>): Observable<List<ObretroCategory>>

    /**
     * The genre ids come from the category object itself, so callers pass the whole category
     * rather than a list of ids.
     */
    fun getGenresForCategory(category: ObretroCategory): Single<List<ObretroGenre>>

    fun getGenresByIds(ids: List<String>): Observable<List<ObretroGenre>>

    fun getVideoCountryFilters(): Single<List<ObretroVideoCountryFilter>>

    fun getVideoCountryFiltersByIds(ids: List<String>): Observable<List<ObretroVideoCountryFilter>>

    fun getVideoYearFilters(): Single<List<ObretroVideoYearFilter>>

    /**
     * Saves return nothing and do their work on the calling thread, so they must be called off the
     * main thread.
     */
    @WorkerThread
    fun saveCategories(categories: List<ObretroCategory>)

    @WorkerThread
    fun saveGenres(genres: List<ObretroGenre>)

    @WorkerThread
    fun saveVideoCountryFilters(filters: List<ObretroVideoCountryFilter>)

    @WorkerThread
    fun saveVideoYearFilters(filters: List<ObretroVideoYearFilter>)

    /**
     * Nothing is deleted until the returned Completable is subscribed.
     */
    fun clearAll(): Completable
}
