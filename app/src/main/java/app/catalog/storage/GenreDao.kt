/*
 * Room DAO for the genre table, with one-shot and live reads by id, replacing inserts and a full
 * delete.
 */
package app.catalog.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.galbero.nat.obretro.data.entity.ObretroGenre

import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface GenreDao {
    /**
     * This is the same query as the Flowable form below, but it emits once and completes.
     */
    @Query("SELECT * FROM genre WHERE id IN (:ids)")
    fun getByIds(ids: List<String>): Single<List<ObretroGenre>>

    /**
     * Room re-emits the matching genres every time the genre table changes.
     */
    @Query("SELECT * FROM genre WHERE id IN (:ids)")
    fun getByIdsFlowable(ids: List<String>): Flowable<List<ObretroGenre>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(genres: List<ObretroGenre>)

    @Query("DELETE FROM genre")
    fun deleteAll()
}
