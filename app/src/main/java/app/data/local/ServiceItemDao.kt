/*
 * Room DAO for the service_item table: clear, read all as a Single, and bulk upsert.
 */
package app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galbero.natbase.data.entity.ServiceItem
import io.reactivex.Single

@Dao
interface ServiceItemDao {
    @Query("DELETE FROM service_item")
    fun deleteAll()

    @Query("SELECT * FROM service_item")
    fun getAll(): Single<List<ServiceItem>>

    /**
     * ContentRepositoryImpl calls this after deleteAll within one transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<ServiceItem>)
}
