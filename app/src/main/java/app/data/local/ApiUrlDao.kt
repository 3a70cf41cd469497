/*
 * Room DAO for the api_url table: lookup of one row by name, bulk upsert and full clear.
 */
package app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galbero.natbase.data.entity.ApiUrl

@Dao
interface ApiUrlDao {
    /**
     * Returns null when no row has that name.
     */
    @Query("SELECT * FROM api_url WHERE name = :name")
    fun findByName(name: String): ApiUrl?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(apiUrls: List<ApiUrl>)

    @Query("DELETE FROM api_url")
    fun deleteAll()
}
