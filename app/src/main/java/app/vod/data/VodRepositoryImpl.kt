/*
 * Implements VodRepository directly on the Room database. Items are read and written through
 * downloadDao, and a season is saved by inserting all of its episodes through vodDao.
 */
package app.vod.data

import com.galbero.nat.vod.data.db.VodDatabase
import io.reactivex.Maybe
import vod.VodItem
import vod.VodSeason

class VodRepositoryImpl(private val database: VodDatabase) : VodRepository {

    override fun getItem(id: String): Maybe<VodItem> {
        return database.downloadDao().findById(id)
    }

    override fun saveItem(item: VodItem) {
        database.downloadDao().insert(item)
    }

    override fun saveSeason(season: VodSeason) {
        database.vodDao().insertAll(season.episodes)
    }
}
