/*
 * Room DAO for the video_country_filter table, with full and live id-filtered reads, replacing
 * inserts and a full delete.
 */
package app.catalog.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter

import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface VideoCountryFilterDao {
    @Query("SELECT * FROM video_country_filter")
    fun getAll(): Single<List<ObretroVideoCountryFilter>>

    /**
     * The Flowable emits the matching filters again each time the video_country_filter table
     * changes.
     */
    @Query("SELECT * FROM video_country_filter WHERE id IN (:ids)")
    fun getByIdsFlowable(ids: List<String>): Flowable<List<ObretroVideoCountryFilter>>

    /**
     * A filter whose primary key already exists replaces the stored row instead of causing a
     * conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(filters: List<ObretroVideoCountryFilter>)

    @Query("DELETE FROM video_country_filter")
    fun deleteAll()
}
