/*
 * Room-backed ContentRepository that delegates to the DAOs of the shared Database. Service items
 * and descriptions are replaced wholesale in a transaction, while channels are merged by upsert.
 */
package app.data.local

import androidx.annotation.WorkerThread
import com.galbero.natbase.data.db.Database
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.ServiceItem
import io.reactivex.Single
import io.reactivex.SingleSource

class ContentRepositoryImpl(private val database: Database) : ContentRepository {
    /**
     * Must run inside a transaction, as insertServiceItems does, so the delete and the insert
     * commit together.
     */
    private fun replaceServiceItems(items: List<ServiceItem>) {
        with(database.getServiceItemDao()) {
            deleteAll()
            insertAll(items)
        }
    }

    private val channelsOnce: SingleSource<List<Channel>>
        get() = Single.just(database.getChannelDao().getAll())

    override fun insertServiceItems(items: List<ServiceItem>) {
        database.runInTransaction { replaceServiceItems(items) }
    }

    override fun getServiceItems() = database.getServiceItemDao().getAll()
    override fun getDescriptions() = database.getDescriptionDao().getAll()
    override fun insertChannels(channels: List<Channel>) = database.getChannelDao().insertAll(channels)

    @WorkerThread override fun insertDescriptions(newDescriptions: List<Description>) = database.runInTransaction {
        with(database.getDescriptionDao()) {
            deleteAll()
            insertAll(newDescriptions)
        }
    }

    /**
     * defer re-evaluates channelsOnce, and thus the blocking getAll query, on the subscribing
     * thread at each subscription instead of at call time.
     */
    override fun getChannels() = Single.defer { channelsOnce }
}
