/*
 * Room DAO for the category table, with full and id-filtered reads, replacing inserts and a full
 * delete.
 */
package app.catalog.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.galbero.nat.obretro.data.entity.ObretroCategory

import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface CategoryDao {
    @Query("SELECT * FROM category")
    fun getAll(): Single<List<ObretroCategory>>

    /**
     * Room re-runs this Flowable query and emits a new list whenever the category table changes.
     */
    @Query("SELECT * FROM category WHERE id IN (:ids)")
    fun getByIdsFlowable(ids: List<String>): Flowable<List<ObretroCategory>>

    /**
     * REPLACE overwrites a row whose primary key already exists instead of failing, so saving the
     * same categories again updates them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(categories: List<ObretroCategory>)

    @Query("DELETE FROM category")
    fun deleteAll()
}
