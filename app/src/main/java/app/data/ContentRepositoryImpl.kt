/*
 * Serves channels, news, EPG, descriptions, API URLs and page screens by combining a remote TvApi,
 * the Database DAOs, a local repository and an in-memory screen cache. Several reads check local
 * storage first and call the network only when it returns an empty list, then write the downloaded
 * items back through the local repository or a DAO in a doOnSuccess step. Rx results are lazy, so
 * DAO work inside map, doOnSuccess or fromAction runs only when the caller subscribes. The news
 * navigation methods block, and they page through the server twenty items at a time, using the
 * stored row count to decide whether another page exists.
 */
package app.data

import androidx.annotation.WorkerThread
import androidx.paging.DataSource
import app.data.local.ContentRepository as LocalContentRepository
import app.remote.TvApi
import com.galbero.natbase.data.db.Database
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.Screen
import com.galbero.natbase.data.network.entity.NearEpgResponseResult
import com.galbero.natbase.data.network.entity.UrlsResponseResult
import com.galbero.natbase.data.network.entity.getParamsMap
import io.reactivex.Completable
import io.reactivex.Single

class ContentRepositoryImpl(
        private val network: TvApi,
        private val database: Database,
        private val local: LocalContentRepository,
        private val memoryCache: MemoryCache) : ContentRepository {
    /**
     * Nothing is deleted until the Completable is subscribed, and then all seven tables are
     * cleared inside a single transaction.
     */
    override fun clearAll(): Completable {
        return Completable.fromAction {
            database.runInTransaction {
                database.getApiUrlsDao().deleteAll()
                database.getBlockDao().deleteAll()
                database.getChannelDao().deleteAll()
                database.getEpgDao().deleteAll()
                database.getNewsDao().deleteAll()
                database.getServiceItemDao().deleteAll()
                database.getDescriptionDao().deleteAll()
            }
        }
    }

    /**
     * List of channels
     */
    override fun getChannels(): Single<List<Channel>> {
        // The DAO is fetched when getChannels is called, but getAll runs only on subscription. An
        // empty table triggers a download whose list is stored through local.insertChannels before
        // being emitted, while a non-empty table is returned without contacting the network.
        return Single.just(database.getChannelDao())
                .map { it.getAll() }
                .flatMap {
                    if (it.isEmpty()) {
                        return@flatMap network.getAllChannels()
                                .map { it.result as List<Channel> }
                                .doOnSuccess {
                                    local.insertChannels(it)
                                }
                    } else {
                        return@flatMap Single.just(it)
                    }
                }
    }

    /**
     * Returns a channel by liveId.
     * For null value returns the first channel in list
     */
    override fun getChannel(liveId: String?): Single<Channel> {
        return getChannels().map { channels ->
            val launchedChannel: Channel?
            if (liveId == null) {
                // When liveId is null the first channel is picked, and an empty channel list makes
                // this index throw.
                launchedChannel = channels[0]
            } else {
                launchedChannel = channels.find { liveId == it.id }
            }

            // If no channel has a matching id, find yields null and the non-null assertion throws,
            // so the Single errors instead of emitting.
            return@map launchedChannel!!
        }
    }

    /**
     * Sends the push token, returns whether the server accepted it
     */
    override fun registerPushToken(clientToken: String?, pushToken: String?): Single<Boolean> {
        return network.postPushToken(clientToken, pushToken).map {
            // Only 2xx codes count as accepted, so 204 gives true and 400 gives false.
            return@map it.statusCode in 200..299
        }
    }

    /**
     * Reloads list of urls and caches result
     */
    override fun refreshUrls(): Completable {
        return network.getUrls()
                .map { it.result as UrlsResponseResult }
                .map { it.apiUrls }
                .flatMapCompletable { newUrls ->
                    val saveUrlsAction = Completable.fromAction {
                        val dao = database.getApiUrlsDao()
                        // Delete and insert run in one transaction, so the stored URLs are
                        // replaced by the freshly downloaded list together.
                        database.runInTransaction {
                            dao.deleteAll()
                            dao.insertAll(newUrls)
                        }
                    }
                    return@flatMapCompletable saveUrlsAction
                }
    }

    override fun getDescriptions(): Single<List<Description>> {
        // Only an empty local result triggers a refresh, after which the list is read again from
        // local storage. If the server also returns nothing, the caller still receives an empty
        // list.
        return local.getDescriptions()
                .flatMap { oldDescriptions ->
                    return@flatMap if (oldDescriptions.isEmpty()) {
                        refreshDescriptions()
                                .andThen(local.getDescriptions())
                    } else Single.just(oldDescriptions)
                }
    }

    override fun refreshDescriptions(): Completable {
        // The downloaded list is saved as a side effect and then dropped, so callers learn only
        // success or failure.
        return network.getDescriptions()
                .map { it.result as List<Description> }
                .doOnSuccess { local.insertDescriptions(it) }
                .ignoreElement()
    }

    @WorkerThread
    override fun getPreviousNews(current: News): News? {
        // load newer news
        val dao = database.getNewsDao()
        // Reverses the newer rows and returns the element right after current in that order. It
        // returns null when there are no newer rows, when current is not in the list, or when
        // current is the last element.
        val list = dao.getNewerThan(current.timestamp).reversed()
        if (list.isNullOrEmpty()) {
            return null
        }
        val index = list.indexOf(current)
        return if (index >= 0 && list.size > index + 1) list[index + 1] else null
    }

    /**
     * Clears cached news
     */
    override fun clearCache(): Completable {
        // Only the news table is emptied, and only once the Completable is subscribed, because the
        // delete sits in doOnSuccess.
        return Single.just(database)
                .map { it.getNewsDao() }
                .doOnSuccess { it.deleteAll() }
                .ignoreElement()
    }

    @WorkerThread
    override fun getNextNews(current: News): News? {
        // load older news
        val dao = database.getNewsDao()
        // First looks for the element after current among the older stored rows; when one is found
        // it is returned without any paging.
        val list = dao.getOlderThan(current.timestamp)
        var updatedNews: News? = null
        if (!list.isNullOrEmpty()) {
            val index = list.indexOf(current)
            if (index >= 0 && list.size > index + 1) {
                updatedNews = list[index + 1]
            }
        }
        if (updatedNews != null) {
            return updatedNews
        }
        // if all items are loaded - load new page
        val count = dao.getCount()
        // The stored count shows whether paging is finished, because a partial last page leaves a
        // remainder. For example, 47 rows gives 7 and returns null, while 40 rows requests 20 more
        // at offset 40, and 0 rows requests the first page.
        if (count % 20 != 0) {
            // all items are loaded
            return null
        }
        // blockingGet waits for the download, which also inserts the page into the database, and
        // this blocking is what requires a worker thread. The first new item is returned, or null
        // if the page is empty.
        val newItems = getNews(20, count).blockingGet()
        return if (newItems.isNullOrEmpty()) null else newItems[0]
    }

    override fun getNews(count: Int, offset: Int): Single<List<News>> {
        return network.getNews(count, offset)
                .map {
                    var news = it.result as List<News>
                    // Trims an oversized response so that no more than count items are emitted or
                    // inserted; for example, count 20 with 25 returned keeps the first 20.
                    if (news.size > count) {
                        news = news.subList(0, count)
                    }
                    return@map news
                }
                .doOnSuccess {
                    // Each successful page is persisted, which is the row count that getNextNews
                    // later reads to choose its offset.
                    database.getNewsDao().insertAll(it)
                }
    }

    override fun getNewsSource(): DataSource.Factory<Int, News> {
        return database.getNewsDao().getNewsFactory()
    }

    override fun getNewsById(id: String): Single<News> {
        return database.getNewsDao().findById(id)
    }

    override fun getEpgProgram(liveId: String?): Single<List<Epg>> {
        // A null or empty liveId falls back to the first channel's id, which may itself trigger a
        // channel download.
        val liveSingle = if (liveId != null && !liveId.isEmpty()) {
            Single.just(liveId)
        } else {
            getChannel(null).map { it.id }
        }
        return liveSingle.flatMap { ch ->
            network.getEpg(ch).map {
                it.result as List<Epg>
            }
        }
    }

    override fun getEpg(count: Int, liveId: String?): Single<List<Epg>> {
        // Uses the same fallback as getEpgProgram, so the non-null assertion is reached only for a
        // non-empty id.
        val liveSingle = if (liveId.isNullOrEmpty()) {
            getChannel(null).map { it.id }
        } else {
            Single.just(liveId!!)
        }
        return liveSingle.flatMap { id ->
            return@flatMap getFutureEpgInternal(id, count)
        }
    }

    private fun getFutureEpgInternal(liveId: String, count: Int): Single<List<Epg>> {
        return network.getNearEpg(liveId, count)
                .map { it.result as NearEpgResponseResult }
                .map {
                    // Takes the list stored under the requested channel id from the per-channel
                    // map in the response.
                    val epg = it.epgByChannel[liveId] as List<Epg>
                    return@map epg
                }
                .map { epg ->
                    // if server returned more items
                    if (epg.size > count) {
                        // For example, count 5 with 8 entries returns the first 5.
                        return@map epg.subList(0, count)
                    } else {
                        return@map epg
                    }
                }
    }

    /**
     * Returns the cached screen, or loads it from network
     */
    override fun getPageScreen(name: String, isDemo: Boolean): Single<Screen> {
        // Demo requests skip the cache read, yet the loaded screen is still saved under name,
        // overwriting any cached one.
        var screen: Screen? = if (isDemo) null else memoryCache.getScreen(name)
        // The network request carries no name, so whichever screen the server returns is cached
        // under the given name.
        if (screen == null) {
            // not cached or cache skipped, load again
            return network.getScreens()
                    .map { it.result as Screen }
                    .doOnSuccess { memoryCache.savePageScreen(name, it) }
        } else {
            return Single.just(screen)
        }
    }

    override fun getChannelsByBlock(block: Block): Single<List<Channel>> {
        // Any stored channels are returned as they are, whatever the block; only an empty store
        // downloads using this block's parameters.
        return local.getChannels()
                .flatMap { channels ->
                    var newSingle = if (channels.isEmpty()) {
                        getDownloadChannels(block)
                    } else {
                        Single.just(channels)
                    }
                    return@flatMap newSingle
                }
    }

    private fun getDownloadChannels(block: Block): Single<List<Channel>> {
        // Converts the block to request parameters on subscription, downloads the channels, and
        // stores them locally before emitting them.
        return Single.just(block)
                .map { b -> b.getParamsMap() }
                .flatMap { getRemoteChannels(it) }
                .doOnSuccess { loadedChannels -> local.insertChannels(loadedChannels) }
    }

    /**
     * Load channels from network
     */
    private fun getRemoteChannels(params: Map<String, String>): Single<List<Channel>> {
        return network.getChannels(params).map {
            return@map it.result as List<Channel>
        }
    }
}
