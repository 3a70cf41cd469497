package app.data

import androidx.paging.DataSource

import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.Screen

import io.reactivex.Completable as b_2
import io.reactivex.Single as s_2

/**
 * Reads return s_2, and the clear and refresh calls return b_2. Only getPreviousNews and getNextNews
 * return a News (or null) directly, finishing on the caller's thread.
 */
interface ContentRepository {
    fun getChannels2(): s_2<List<Channel>>
    fun getNews(page: Int, pageSize: Int = 0): s_2<List<News>>
    fun getNewsById(newsId: String): s_2<News>
    fun getNewsSource(): DataSource.Factory<Int, News>

    fun getEpg(sid: Int, did: String?): s_2<List<Epg>>
    fun getEpgProgram(channelId: String?): s_2<List<Epg>>
    fun isSubscribed(channelId: String?, token: String?): s_2<Boolean>
    fun getPageScreen(pageId: String, skipLocked: Boolean = false): s_2<Screen>
    /**
     * channelId defaults to null, so implementations must accept a call with no id.
     */
    fun getChannel(channelId: String? = null): s_2<Channel>


    fun getChannelsByBlock(block: Block): s_2<List<Channel>>
    fun getDescriptions(): s_2<List<Description>>
    fun getPreviousNews(newsLists: News): News?
    fun getNextNews(news: News): News?
    fun clearCache(): b_2
    fun clearAll(): b_2
    fun refreshChannels(): b_2
    fun refreshNews(): b_2
}
