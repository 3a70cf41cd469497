/*
 * Room DAO that only clears every row of the epg table.
 */
package app.data.local

import androidx.room.Dao
import androidx.room.Query

@Dao
interface EpgDao {
    @Query("DELETE FROM epg")
    fun deleteAll()
}
