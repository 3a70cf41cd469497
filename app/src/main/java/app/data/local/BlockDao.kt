/*
 * Room DAO that only clears every row of the block table.
 */
package app.data.local

import androidx.room.Dao
import androidx.room.Query

@Dao
interface BlockDao {
    @Query("DELETE FROM block")
    fun deleteAll()
}
