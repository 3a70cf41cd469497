package app.catalog.storage

import androidx.annotation.WorkerThread

import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroGenre
import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter
import com.galbero.nat.obretro.data.entity.ObretroVideoYearFilter

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single as s_2

/**
 * Read and write access to stored catalog metadata: categories, genres, country and year filters.
 */
interface CatalogRepository {
    fun getCategories(): s_2<List<ObretroCategory>>

    fun getCategoriesByIds(ids: List<String>): Observable<List<ObretroCategory>>

    fun getGenresForCategory(category: ObretroCategory): s_2<List<ObretroGenre>>

    fun getGenresByIds(ids: List<String>): Observable<List<ObretroGenre>>

    fun getVideoCountryFilters(): s_2<List<ObretroVideoCountryFilter>>

    fun getVideoCountryFiltersByIds(ids: List<String>): Observable<List<ObretroVideoCountryFilter>>

    fun getVideoYearFilters(): s_2<List<ObretroVideoYearFilter>>

    /**
     * Save methods write synchronously and must be called off the main thread.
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
     * Removes every stored category, genre and filter row in one operation.
     */
    fun clearAll(): Completable
}
