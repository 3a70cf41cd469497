/*
 * Room DAO that inserts episodes in bulk, replacing rows whose primary key already exists.
 */
package app.vod.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import vod.VodEpisode

@Dao
interface ItemListDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<VodEpisode>)
}
