/*
 * Room DAO for the video_year_filter table, offering only a one-shot full read, replacing inserts
 * and a full delete, with no lookup by id.
 */
package app.catalog.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.galbero.nat.obretro.data.entity.ObretroVideoYearFilter

import io.reactivex.Single

@Dao
interface VideoYearFilterDao {
    @Query("SELECT * FROM video_year_filter")
    fun getAll(): Single<List<ObretroVideoYearFilter>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(filters: List<ObretroVideoYearFilter>)

    @Query("DELETE FROM video_year_filter")
    fun deleteAll()
}
