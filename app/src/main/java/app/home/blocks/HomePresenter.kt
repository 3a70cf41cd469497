/*
 * Drives the home screen built from a server-defined list of blocks: onRefresh fetches the "main"
 * screen, keeps only supported blocks as BlockItem holders and hands that same list to the view.
 * Each loadable block without data is then loaded by a type-specific routine, which stores the
 * result in the holder's data and tells the view to attach or detach it. Blocks that have data get
 * refresh subscriptions: interval timers redraw live and programme-guide blocks and reload guides
 * once the current programme has ended, and the profile block follows user info changes. Taps and
 * selections are dispatched on block type to view actions. Deep links, held until the next resume,
 * and banner_link targets are parsed into news, block-scroll or card routes.
 */
package app.home.blocks

import android.net.Uri
import app.blocks.IntPair
import app.blocks.ItemPage
import app.blocks.SelectableItemList
import app.core.AnalyticsTracker
import app.core.getVodRepository
import app.core.getObretroRepository
import app.core.getContentRepository
import app.core.getAccountRepository
import app.core.getResourceProvider
import app.data.AccountRepository
import app.data.ContentRepository
import app.data.ResourceProvider
import app.epg.ui.LivePagerItem
import app.obretro.ObretroRepository
import app.player.commands.EmptyCommand
import app.base.BasePresenter
import app.rx.observers.CallbackObserver
import app.rx.observers.ConsumerSingleObserver
import app.rx.observers.CrashReportingMaybeObserver
import app.vod.repository.VodRepository
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.Screen
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.nat.ektb4.R

class HomePresenter(private val view: BlockView) : BasePresenter(), BlockPresenter {

    private val mediaRepository: ContentRepository = getContentRepository()
    private val obretroRepository: ObretroRepository = getObretroRepository()
    private val profileRepository: AccountRepository = getAccountRepository()
    private val vodRepository: VodRepository = getVodRepository()
    private val resources: ResourceProvider = getResourceProvider()

    /**
     * Holders for the current screen; setScreen refills this same list object, which is what the
     * view is given and what the deep-link "block" route searches by block id.
     */
    private val blocks = mutableListOf<BlockItem>()
    /**
     * Pending deep link, kept until the next onResume handles it and clears it.
     */
    var deepLink: String? = null
        private set

    /**
     * Whether the view has been given the block list since the last pause; onPause resets it so
     * the next onResume passes the list again.
     */
    private var blocksLoaded = false

    override fun setPendingDeepLink(deepLink: String?) {
        this.deepLink = deepLink
    }

    override fun onRefresh() {
        // Cleared before the screen is fetched again, since pending loads and timers write into
        // the holders that setScreen is about to replace.
        clearDisposables()
        view.showLoading()
        subscribeSingle(mediaRepository.getPageScreen("main", true), ConsumerSingleObserver(
            { screen ->
                setScreen(screen)
                // Blocks are shown, loaded and timed only when isReady holds; the loading
                // indicator is hidden in either case, and also on error.
                if (isReady()) {
                    view.showBlocks(blocks);
                    loadReadyBlocks()
                    startTimersForBlocks()
                }
                view.hideLoading()
            },
            { view.hideLoading() }
        ))
    }

    override fun onResume() {
        super<BasePresenter>.onResume()
        if (!blocksLoaded) {
            view.showBlocks(blocks)
            blocksLoaded = true
        }
        // Runs on every resume: blocks still without data are loaded again, and timers restart for
        // blocks that already have data, since each start routine checks hasData itself.
        loadReadyBlocks();
        startTimersForBlocks();
        // The link is handled once and then cleared, so a later resume does not replay it.
        deepLink?.let {
            handleDeepLink(it)
            setPendingDeepLink(null)
        }
    }

    override fun onPause() {
        blocksLoaded = false
        // Ends the running loads and timers; onResume starts them again.
        super<BasePresenter>.onPause()
    }

    override fun setScreen(value: Screen) {
        // Blocks whose supported flag is false get no holder, so they are never shown, loaded or
        // timed.
        blocks.clear()
        blocks += value.blocks.filter { it.supported }.map { BlockItem(it) }
    }

    override fun onItemClick(holder: BlockItem) {
        val block = holder.block
        // whatsapp opens the chat for the "phone" parameter and does nothing without one; profile
        // acts only when the holder has data, the Boolean stored by loadProfile or
        // startProfileTimer, opening the profile when true and asking for authorization otherwise.
        when (block.type) {
            "whatsapp" ->
                block.dataParameters?.firstOrNull { it.name == "phone" }?.value?.let { view.openWhatsApp(it) }
            "profile" ->
                if (holder.hasData) {
                    if (holder.data as Boolean) view.openProfile() else view.showAuthorization(EmptyCommand())
                }
        }
    }

    override fun onItemSelected(holder: BlockItem) {
        val block = holder.block
        when (block.type) {
            "call" ->
                block.dataParameters?.firstOrNull { it.name == "phone" }?.value?.let { view.callPhone(it) }
            // Without an address these blocks fall back to the click action
            "email", "whatsapp" ->
                block.dataParameters?.firstOrNull { it.name == "email" }?.value.let {
                    when {
                        // For example, a whatsapp block with no "email" parameter reaches
                        // onItemClick and opens the chat by phone instead.
                        it.isNullOrEmpty() -> onItemClick(holder)
                        else -> view.sendEmail(it)
                    }
                }
            "link", "adv" -> {
                val link = block.dataParameters?.firstOrNull { it.name == "link" }?.value
                // Only adv blocks with an image are reported as banners, and the report is made
                // even when the link is missing; the link itself opens only if it is non-empty.
                if (block.type == "adv" && block.image != null)
                    AnalyticsTracker.trackBanner(block.image, link)
                if (!link.isNullOrEmpty()) view.openLink(link)
            }
            "content_obretro_v1" ->
                view.openBlock(block)
            "short_epg", "epg_button" ->
                view.openLiveBlock(block)
            "short_news_list" ->
                view.openNewsList(block)
            "vod" ->
                view.openVodList(block)
            "survey" -> {
                val url = block.dataParameters?.firstOrNull { it.name == "url" }?.value
                if (!url.isNullOrEmpty()) view.showSurvey(url, block.title)
            }
            "banner_link" -> {
                // banner_link does nothing without a link; with one it goes through the same
                // parsing as an incoming deep link.
                val link = block.dataParameters?.firstOrNull { it.name == "link" }?.value ?: return
                handleDeepLink(link)
            }
        }
    }

    override fun onItemLoad(holder: BlockItem) {
        // Only vod holders that loadVod has already given an ItemPage can page further; anything
        // else throws.
        if (holder.block.type != "vod") throw IllegalArgumentException("Invalid block type")
        if (holder.data !is ItemPage) throw IllegalArgumentException("Invalid block data")
        val page = holder.data as ItemPage
        // Requests the page after pageCount. Example: with 40 items held and 20 returned, offset
        // is 40 and the view is told 20 items were added from position 40; an empty result sends
        // no notification.
        subscribeSingle(vodRepository.getVodItems(page.pageSize, page.pageCount + 1), ConsumerSingleObserver({
            val offset = page.items.size
            page.appendItems(it)
            if (it.isNotEmpty()) view.notifyItemsAdded(holder, IntPair(offset, it.size))
        }))
    }

    private fun loadReadyBlocks() {
        for (item in blocks) {
            // Holders that already have data or are not loadable are skipped, so repeated resumes
            // do not reload finished blocks.
            if (!item.hasData && item.isLoadable) loadBlock(item)
        }
    }

    private fun loadBlock(item: BlockItem) {
        // Repeats the guard so each loader is reached only for a loadable holder without data;
        // types not listed here are ignored.
        if (item.hasData || !item.isLoadable) return
        when (item.block.type) {
            "profile" -> loadProfile(item)
            "vod" -> loadVod(item)
            "short_news_list" -> loadShortNews(item)
            "short_epg" -> loadShortEpg(item)
            "content_live" -> loadLiveContent(item)
            "multiple_channels_tv" -> loadMultipleChannels(item)
            "content_obretro_v1" -> loadObretroContent(item)
        }
    }

    private fun loadNewsPage(): Single<List<News>> {
        return mediaRepository.getNews(20)
            .map {
                // Up to 20 news items are requested but at most 6 kept: 15 results give the first
                // 6, 4 results give all 4. The sublist is copied into a new ArrayList.
                val limit = if (it.size <= 6) it.size else 6
                ArrayList(it.subList(0, limit))
            }
    }

    private fun loadChannelsForBlock(block: Block): Single<SelectableItemList> {
        return mediaRepository.getChannelsByBlock(block)
            .flatMap { mapChannelsToHolder(it) }
    }

    private fun mapChannelsToHolder(channels: List<Channel>): Single<SelectableItemList> {
        // Each channel's programme guide is fetched on the io scheduler and collected in
        // completion order; sorting by channel number afterwards gives a fixed order, for example
        // channels 3, 1, 2 become 1, 2, 3, before the list is wrapped for the holder.
        return Observable.fromIterable<Channel>(channels)
            .flatMapSingle { loadChannelEpg(it) }
            .collect<MutableList<LivePagerItem>>(
                { newChannelList() },
                { list, item -> addChannelItem(list, item) })
            .doOnSuccess { sortByChannelNumber(it) }
            .map { wrapHolderData(it) }
    }

    private fun loadChannelEpg(channel: Channel): Single<LivePagerItem> {
        return Single.just<Channel>(channel)
            .map<String>(Channel::id)
            .flatMap { fetchEpgForChannelId(it) }
            .map { buildChannelItem(channel, it) }
            .onErrorReturn { buildEmptyChannelItem(channel, it) }
            .subscribeOn(Schedulers.io())
    }

    private fun loadItemEpg(item: LivePagerItem): Single<LivePagerItem> {
        return Single.just<Channel>(item.channel)
            .map<String>(Channel::id)
            .flatMap { fetchEpgForChannel(it) }
            .doOnSuccess { setItemEpg(item, it) }
            .doOnError { clearItemEpg(item, it) }
            .map { keepItem(item, it) }
    }

    private fun buildItemsEpgStream(items: List<LivePagerItem>): Single<MutableList<LivePagerItem>> {
        return Observable.fromIterable(items)
            .flatMapSingle { loadItemEpg(it) }
            .collect(
                { newEpgList() },
                { list, item -> addItemToList(list, item) })
    }

    private fun getChannelItems(list: SelectableItemList): List<LivePagerItem> {
        return list.items
    }

    private fun getMultiChannelData(holder: BlockItem, item: BlockItem): SelectableItemList {
        return holder.data as SelectableItemList
    }

    private fun fetchEpgForChannelId(channelId: String) = mediaRepository.getEpg(5, channelId)

    private fun fetchEpgForChannel(channelId: String) = mediaRepository.getEpg(5, channelId)

    private fun newEpgList() = ArrayList<LivePagerItem>()

    private fun newChannelList() = ArrayList<LivePagerItem>()

    private fun buildChannelItem(channel: Channel, epgs: List<Epg>) = LivePagerItem(channel, epgs)

    private fun buildEmptyChannelItem(channel: Channel, error: Throwable) = LivePagerItem(channel)

    private fun setItemEpg(item: LivePagerItem, epgs: List<Epg>) {
        item.epgs = epgs
    }

    private fun clearItemEpg(item: LivePagerItem, e: Throwable) {
        item.epgs = null
    }

    private fun wrapHolderData(it: MutableList<LivePagerItem>) = SelectableItemList(it)

    private fun keepItem(item: LivePagerItem, epgs: List<Epg>) = item

    private fun addItemToList(list: MutableList<LivePagerItem>, item: LivePagerItem) {
        list.add(item)
    }

    private fun addChannelItem(list: MutableList<LivePagerItem>, item: LivePagerItem) {
        list.add(item)
    }

    private fun sortByChannelNumber(list: MutableList<LivePagerItem>) {
        // Lists of 0 or 1 items are left as they are.
        if (list.size > 1)
            list.sortBy { it.channel.number }
    }

    private fun loadMultipleChannels(item: BlockItem) {
        if (item.block.type != "multiple_channels_tv") throw IllegalArgumentException("Invalid block type")
        subscribeSingle(loadChannelsForBlock(item.block), ConsumerSingleObserver(
            {
                // The SelectableItemList stored here is cast back by ChannelsRefreshObserver and
                // loadMultiChannelEpgs.
                item.data = it
                view.onHolderAttached(item)
                startMultiChannelTimer(item)
            },
            {
                // On failure the holder is marked loaded without data and is still attached.
                item.loaded = true
                view.onHolderAttached(item)
            }
        ))
    }

    private fun loadLiveContent(item: BlockItem) {
        if (item.block.type != "content_live") throw IllegalArgumentException("Invalid block type")
        // live_id is the channel id passed to getChannel.
        val id = item.block.getDataParameter("live_id")
        subscribeSingle(mediaRepository.getChannel(id), ConsumerSingleObserver(
            {
                item.data = it
                view.onHolderAttached(item)
                // Redraws every 5 seconds once the channel is stored.
                startLiveTimer(item)
            },
            {
                item.loaded = true
                view.onHolderAttached(item)
            }
        ))
    }

    private fun loadObretroContent(item: BlockItem) {
        if (item.block.type != "content_obretro_v1") throw IllegalArgumentException("Invalid block type")
        subscribeSingle(obretroRepository.getVodList(item.block), ConsumerSingleObserver(
            {
                item.data = it
                // An empty list or a failure detaches the block instead of attaching it.
                if (it.isEmpty()) view.onHolderDetached(item) else view.onHolderAttached(item)
            },
            { view.onHolderDetached(item) }
        ))
    }

    private fun loadShortEpg(item: BlockItem) {
        val block = item.block
        if (block.type != "short_epg") throw IllegalArgumentException("Invalid block type")
        val id = block.getDataParameter("live_id")
        // The limit parameter sets how many programmes are fetched; a missing or non-numeric value
        // such as "ten" falls back to 5.
        val itemCount = block.getDataParameter("limit")?.toIntOrNull() ?: 5
        // Channel and guide are fetched together and stored as one Pair; if either request fails,
        // the block is detached.
        val loader: Single<Pair<Channel, List<Epg>>> = Single.zip(
                mediaRepository.getChannel(id),
                mediaRepository.getEpg(itemCount, id),
                BiFunction { channel: Channel, epgs: List<Epg> -> channel to epgs }
            )
        subscribeSingle(loader, ConsumerSingleObserver(
            {
                item.data = it
                if (it.second.isEmpty())
                    view.onHolderDetached(item)
                else {
                    view.onHolderAttached(item)
                    // The minute timer starts only when there is a current programme whose end
                    // time it can watch.
                    startEpgRefreshTimer(item)
                }
            },
            { view.onHolderDetached(item) }
        ))
    }

    private fun loadShortNews(item: BlockItem) {
        if (item.block.type != "short_news_list") throw IllegalArgumentException("Invalid block type")
        subscribeSingle(loadNewsPage(), ConsumerSingleObserver(
            {
                item.data = it
                if (it.isEmpty()) view.onHolderDetached(item) else view.onHolderAttached(item)
            },
            { view.onHolderDetached(item) }
        ))
    }

    private fun loadVod(item: BlockItem) {
        if (item.block.type != "vod") throw IllegalArgumentException("Invalid block type")
        // When the holder has no page, a new ItemPage(20) is stored before the request so that
        // onItemLoad later finds ItemPage data; an existing page is kept and continued.
        val data: ItemPage = item.data as? ItemPage ?: ItemPage(20).also { item.data = it }
        subscribeSingle(vodRepository.getVodItems(data.pageSize, data.pageCount + 1), ConsumerSingleObserver(
            {
                // An empty first result detaches the block.
                if (it.isEmpty()) view.onHolderDetached(item)
                else {
                    (item.data as ItemPage).appendItems(it)
                    view.onHolderAttached(item)
                }
            },
            { view.onHolderDetached(item) }
        ))
    }

    private fun loadProfile(item: BlockItem) {
        if (item.block.type != "profile") throw IllegalArgumentException("Invalid block type")
        // data becomes the session state returned by checkSession, which onItemClick reads as a
        // Boolean.
        subscribeSingle(profileRepository.checkSession(), ConsumerSingleObserver(
            {
                item.data = it
                view.onHolderAttached(item)
            }
        ))
    }

    private fun handleDeepLink(link: String) {
        // http or https links on the app's links host are news links, links whose scheme equals
        // the project id are in-app routes, and any other link is ignored. Exceptions, for example
        // from parsing or resource lookup, are recorded in Crashlytics instead of propagating.
        try {
            val uri = Uri.parse(link)
            val scheme = uri.scheme
            val host = uri.host
            val links = resources.getString(R.string.links_host)
            val scm = resources.getString(R.string.project_id)
            when {
                (scheme == "http" || scheme == "https") && host == links -> openNewsLink(uri)
                scheme == scm -> handleUriRoute(uri)
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    private fun openNewsLink(uri: Uri) {
        // Only the exact path "/news/" is accepted: a links-host URL with path /news/ and query
        // id=42 opens news "42", while a missing id does nothing.
        if (uri.path != "/news/") return
        uri.getQueryParameter("id")?.let { view.openNews(it) }
    }

    private fun handleUriRoute(uri: Uri) {
        val host = uri.host
        val last = uri.lastPathSegment
        // The host picks the route and the last path segment is its argument: a block route ending
        // in abc scrolls to the first block with id "abc", passing -1 when none matches; an
        // obretro route ending in 7 opens card "7".
        when (host) {
            "block" -> {
                if (last != null) view.scrollToPosition(blocks.indexOfFirst { it.block.id == last })
            }
            "obretro" -> {
                if (last != null) view.openVodCard(last)
            }
        }
    }

    private fun startRefreshTimer(block: BlockItem) {
        // Types without a refresh routine, such as vod and short_news_list, get no timer.
        when (block.block.type) {
            "content_live" -> startLiveTimer(block)
            "multiple_channels_tv" -> startMultiChannelTimer(block)
            "profile" -> startProfileTimer(block)
            "short_epg" -> startEpgRefreshTimer(block)
        }
    }

    private fun startTimersForBlocks() {
        for (block in blocks) startRefreshTimer(block)
    }

    private fun startEpgRefreshTimer(item: BlockItem) {
        if (item.hasData)
            // First check a minute after start, then every minute; EpgRefreshObserver stops itself
            // and refreshes once the current programme has ended.
            subscribeObservable(Observable.interval(1, 1, TimeUnit.MINUTES), EpgRefreshObserver(item))
    }

    private fun startLiveTimer(item: BlockItem) {
        if (item.hasData) {
            // First redraw after 5 seconds, then every 5 seconds; the error callback also redraws.
            val interval = Observable.interval(5, 5, TimeUnit.SECONDS)
            subscribeObservable(interval, CallbackObserver({ view.updateBlock(item) }, { view.updateBlock(item) }))
        }
    }

    private fun startMultiChannelTimer(item: BlockItem) {
        if (item.hasData) {
            // Checks at once and then every minute.
            val interval = Observable.interval(0, 1, TimeUnit.MINUTES)
            subscribeObservable(interval, ChannelsRefreshObserver(item))
        }
    }

    private fun refreshShortEpg(item: BlockItem) {
        val block = item.block
        if (block.type != "short_epg") throw IllegalArgumentException("Invalid block type")
        if (!item.hasData) return
        val id = block.getDataParameter("live_id")
        // Only the guide is fetched again, a fixed 5 entries, and paired with the channel already
        // held. The timer restarts on success and on error, because EpgRefreshObserver disposed
        // the previous one.
        subscribeSingle(mediaRepository.getEpg(5, id), ConsumerSingleObserver(
            {
                val channel = (item.data as Pair<*, *>).first
                item.data = channel to it
                if (it.isNotEmpty())
                    view.updateBlock(item)
                startEpgRefreshTimer(item)
            },
            { startEpgRefreshTimer(item) }
        ))
    }

    private fun loadMultiChannelEpgs(item: BlockItem) {
        if (item.block.type != "multiple_channels_tv") throw IllegalArgumentException("Invalid block type")
        if (!item.hasData) return
        // Refreshes programmes for the channels already held in the holder instead of reloading
        // the channel list.
        val loader = Single.just(item)
            .map<SelectableItemList> { getMultiChannelData(item, it) }
            .map<List<LivePagerItem>> { getChannelItems(it) }
            .flatMap { buildItemsEpgStream(it) }
        subscribeSingle(loader, ConsumerSingleObserver(
            {
                view.updateBlock(item)
                // Both outcomes restart the check with a one-minute delay, unlike the immediate
                // first check in startMultiChannelTimer, so a failing request is retried at most
                // once a minute.
                subscribeObservable(Observable.interval(1, 1, TimeUnit.MINUTES), ChannelsRefreshObserver(item))
            },
            { subscribeObservable(Observable.interval(1, 1, TimeUnit.MINUTES), ChannelsRefreshObserver(item)) }
        ))
    }

    private fun startProfileTimer(item: BlockItem) {
        if (item.hasData) {
            // Follows user info changes, stores whether a user is present as the profile block's
            // Boolean data and redraws the block on each change.
            val observable = profileRepository.observeUserInfo().map { it.isPresent }
            subscribeObservable(observable, CallbackObserver({
                item.data = it
                view.updateBlock(item)
            }))
        }
    }

    /**
     * Interval observer for short_epg blocks: each tick redraws the block, and once the stored
     * current programme has ended it stops itself and hands over to refreshShortEpg, which starts
     * a new observer.
     */
    private inner class EpgRefreshObserver(private val holder: BlockItem): CrashReportingMaybeObserver<Long>() {
        override fun onNext(tick: Long) {
            onTick(tick)
        }

        fun onTick(tick: Long) {
            view.updateBlock(holder)
            @Suppress("UNCHECKED_CAST")
            val data = holder.data as Pair<Channel, List<Epg>>
            // The check fires once the current programme's end time (epoch millis) has passed. An
            // empty list, which a refresh can store, counts as ended, so the refresh is tried again.
            val epgEnd = data.second.firstOrNull()?.endAt ?: 0L
            if (epgEnd < System.currentTimeMillis()) {
                dispose()
                refreshShortEpg(holder)
            }
        }
    }

    /**
     * Interval observer for multiple_channels_tv blocks: each tick redraws the block and checks
     * the first programme of every held channel.
     */
    private inner class ChannelsRefreshObserver(private val holder: BlockItem): CrashReportingMaybeObserver<Long>() {
        override fun onNext(tick: Long) {
            onTick(tick)
        }

        fun onTick(tick: Long) {
            view.updateBlock(holder)
            val items = (holder.data as SelectableItemList).items
            val tickTime = System.currentTimeMillis()
            // Reload once any channel's current programme is missing or has ended
            if (items.map { it.epgs?.firstOrNull() }.any { (it?.endAt ?: 0L) < tickTime }) {
                // Disposed first so the reload does not stack intervals. loadMultiChannelEpgs then
                // starts this check again, a minute later, on both outcomes.
                dispose()
                loadMultiChannelEpgs(holder)
            }
        }
    }
}
