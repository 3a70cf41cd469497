/*
 * Room DAO for the description table. getAll returns a Single that runs the query when subscribed.
 */
package app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galbero.natbase.data.entity.Description
import io.reactivex.Single

@Dao
interface DescriptionDao {
    @Query("SELECT * FROM description")
    fun getAll(): Single<List<Description>>

    /**
     * Conflicting rows are replaced, so a full reload clears the table first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(descriptions: List<Description>)

    @Query("DELETE FROM description")
    fun deleteAll()
}
