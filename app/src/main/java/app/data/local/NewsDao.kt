/*
 * Room DAO for news items: lookup by id, a paging source, timestamp-bounded queries, a count,
 * upsert and clear.
 */
package app.data.local

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galbero.natbase.data.entity.News
import io.reactivex.Single

@Dao
interface NewsDao {
    @Query("SELECT * FROM news WHERE id = :id")
    fun findById(id: String): Single<News>

    @Query("DELETE FROM news")
    fun deleteAll()

    /**
     * Feeds the paging library with position-keyed pages, and the query has no ORDER BY.
     */
    @Query("SELECT * FROM news")
    fun getNewsFactory(): DataSource.Factory<Int, News>

    /**
     * Both bounds are inclusive, so an item stamped exactly currentTimestamp is returned by
     * getNewerThan and getOlderThan alike, and each lists newest first.
     */
    @Query("SELECT * FROM news WHERE timestamp >= :currentTimestamp ORDER BY timestamp DESC")
    fun getNewerThan(currentTimestamp: Long): List<News>

    @Query("SELECT * FROM news WHERE timestamp <= :currentTimestamp ORDER BY timestamp DESC")
    fun getOlderThan(currentTimestamp: Long): List<News>

    @Query("SELECT count(*) FROM news")
    fun getCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<News>)
}
