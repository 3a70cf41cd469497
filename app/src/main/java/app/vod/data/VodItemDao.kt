/*
 * Room DAO for single VOD items: insert overwrites any row with the same key, and findById emits
 * the row or completes empty.
 */
package app.vod.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Maybe
import vod.VodItem

@Dao
interface VodItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: VodItem)

    @Query("SELECT * FROM vod_item WHERE id = :id")
    fun findById(id: String): Maybe<VodItem>
}
