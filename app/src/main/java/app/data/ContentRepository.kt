package app.data

import androidx.paging.DataSource

import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.Screen

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Reads return Single, and the clear and refresh calls return Completable. Only getPreviousNews
 * and getNextNews return a News (or null) directly, finishing on the caller's thread.
 */
interface ContentRepository {
    fun getChannels(): Single<List<Channel>>
    fun getNews(count: Int, offset: Int = 0): Single<List<News>>
    fun getNewsById(newsId: String): Single<News>
    fun getNewsSource(): DataSource.Factory<Int, News>

    fun getEpg(count: Int, liveId: String?): Single<List<Epg>>
    fun getEpgProgram(liveId: String?): Single<List<Epg>>
    fun registerPushToken(clientToken: String?, pushToken: String?): Single<Boolean>
    fun getPageScreen(name: String, isDemo: Boolean = false): Single<Screen>
    /**
     * liveId defaults to null, so implementations must accept a call with no id.
     */
    fun getChannel(liveId: String? = null): Single<Channel>


    fun getChannelsByBlock(block: Block): Single<List<Channel>>
    fun getDescriptions(): Single<List<Description>>
    fun getPreviousNews(current: News): News?
    fun getNextNews(current: News): News?
    fun clearCache(): Completable
    fun clearAll(): Completable
    fun refreshUrls(): Completable
    fun refreshDescriptions(): Completable
}
