/*
 * Local storage contract for service items, descriptions and channels: reads return RxJava
 * Singles, while the WorkerThread-annotated writes block and must run off the main thread.
 */
package app.data.local

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.ServiceItem
import io.reactivex.Single

interface ContentRepository {
    @WorkerThread fun insertServiceItems(items: List<ServiceItem>)
    fun getServiceItems(): Single<List<ServiceItem>>
    @AnyThread fun getDescriptions(): Single<List<Description>>
    @WorkerThread fun insertDescriptions(newDescriptions: List<Description>)
    @WorkerThread fun insertChannels(channels: List<Channel>)
    fun getChannels(): Single<List<Channel>>
}
