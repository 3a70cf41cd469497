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
    fun getChannels2(): Single<List<Channel>>
    fun getNews(page: Int, pageSize: Int = 0): Single<List<News>>
    fun getNewsById(newsId: String): Single<News>
    fun getNewsSource(): DataSource.Factory<Int, News>

    fun getEpg(sid: Int, did: String?): Single<List<Epg>>
    fun getEpgProgram(channelId: String?): Single<List<Epg>>
    fun isSubscribed(channelId: String?, token: String?): Single<Boolean>
    fun getPageScreen(pageId: String, skipLocked: Boolean = false): Single<Screen>
    /**
     * channelId defaults to null, so implementations must accept a call with no id.
     */
    fun getChannel(channelId: String? = null): Single<Channel>


    fun getChannelsByBlock(block: Block): Single<List<Channel>>
    fun getDescriptions(): Single<List<Description>>
    fun getPreviousNews(newsLists: News): News?
    fun getNextNews(news: News): News?
    fun clearCache(): Completable
    fun clearAll(): Completable
    fun refreshChannels(): Completable
    fun refreshNews(): Completable
}
