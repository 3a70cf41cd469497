/*
 * Backs CatalogRepository with Room by passing each call to the matching DAO taken from the
 * database. Id lookups turn a DAO Flowable into an Observable, so they keep emitting as the tables
 * change. Saves run synchronously on the caller's thread. clearAll runs all four table deletes
 * inside one transaction.
 */
package app.catalog.storage

import com.galbero.nat.obretro.data.db.ObretroDatabase
import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroGenre
import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter
import com.galbero.nat.obretro.data.entity.ObretroVideoYearFilter

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class RoomCatalogRepository(private val database: ObretroDatabase) : CatalogRepository {

    /**
     * fromAction defers the work until subscription. runInTransaction rolls back every delete if
     * any one of them throws, so the four tables are never left partly cleared.
     */
    override fun clearAll(): Completable
            = Completable.fromAction { database.runInTransaction { database.clearAllDaos() } }

    /**
     * toObservable keeps the Flowable's repeated emissions on table changes but drops
     * backpressure.
     */
    override fun getCategoriesByIds(ids: List<String>): Observable<List<ObretroCategory>>
            = database.getCategoryDao().getByIdsFlowable(ids).toObservable()

    override fun getCategories(): Single<List<ObretroCategory>>
            = database.getCategoryDao().getAll()

    override fun getGenresByIds(ids: List<String>): Observable<List<ObretroGenre>>
            = database.getGenreDao().getByIdsFlowable(ids).toObservable()

    /**
     * Because genres may be null, orEmpty turns a null into an empty list so the DAO always gets a
     * list of ids.
     */
    override fun getGenresForCategory(category: ObretroCategory): Single<List<ObretroGenre>>
            = database.getGenreDao().getByIds(category.genres.orEmpty())

    override fun getVideoCountryFiltersByIds(ids: List<String>): Observable<List<ObretroVideoCountryFilter>>
            = database.getVideoCountyFilterDao().getByIdsFlowable(ids).toObservable()

    override fun getVideoCountryFilters(): Single<List<ObretroVideoCountryFilter>>
            = database.getVideoCountyFilterDao().getAll()

    override fun getVideoYearFilters(): Single<List<ObretroVideoYearFilter>>
            = database.getVideoYearFilterDao().getAll()

    /**
     * This runs the insert on the calling thread and returns Unit. Room rejects the call on the
     * main thread unless the database allows main-thread queries.
     */
    override fun saveCategories(categories: List<ObretroCategory>)
            = database.getCategoryDao().insertAll(categories)

    override fun saveGenres(genres: List<ObretroGenre>)
            = database.getGenreDao().insertAll(genres)

    override fun saveVideoCountryFilters(filters: List<ObretroVideoCountryFilter>)
            = database.getVideoCountyFilterDao().insertAll(filters)

    override fun saveVideoYearFilters(filters: List<ObretroVideoYearFilter>)
            = database.getVideoYearFilterDao().insertAll(filters)

    /**
     * This is an extension on the database so the transaction lambda in clearAll can call the
     * deletes on the same instance.
     */
    private fun ObretroDatabase.clearAllDaos() {
        this.getCategoryDao().deleteAll()
        this.getGenreDao().deleteAll()
        this.getVideoCountyFilterDao().deleteAll()
        this.getVideoYearFilterDao().deleteAll()
    }
}
