/*
 * Room DAO for the channel table that reads all rows, upserts and clears.
 */
package app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galbero.natbase.data.entity.Channel

@Dao
interface ChannelDao {
    @Query("SELECT * FROM channel")
    fun getAll(): List<Channel>

    /**
     * A row conflicting with an existing one replaces it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(channels: List<Channel>)

    @Query("DELETE FROM channel")
    fun deleteAll()
}
