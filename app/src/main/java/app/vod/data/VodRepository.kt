/*
 * Storage for VOD items and seasons; the save methods are marked for worker threads.
 */
package app.vod.data

import androidx.annotation.WorkerThread
import io.reactivex.Maybe
import vod.VodItem
import vod.VodSeason

interface VodRepository {
    fun getItem(id: String): Maybe<VodItem>

    @WorkerThread
    fun saveItem(item: VodItem)

    @WorkerThread
    fun saveSeason(season: VodSeason)
}
