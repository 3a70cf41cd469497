/*
 * Maps each home block to a view type by its type string, with any unknown type becoming a button,
 * and binds it through a holder that owns the block's click targets. List blocks bind their nested
 * list only once the block has data. A "vod" block loads page by page: its holder asks the
 * fragment for more when scrolled to the last poster, and takes the new items as a payload range
 * through notifyItemsAdded. The multichannel holder keeps one page adapter for its whole life and
 * refreshes its items on each bind.
 */
package app.blocks

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import adapters.VodAdapter
import app.core.AnalyticsTracker
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.EpgAdapter
import app.epg.ui.EpgItem
import app.epg.ui.LivePagerPage
import app.epg.ui.MultichannelPageAdapter
import app.epg.ui.NewsAdapter
import app.epg.ui.NewsItem
import app.epg.ui.ViewInflater.inflate
import app.home.blocks.BlockItem
import app.home.blocks.BlockListFragment
import app.ui.adapter.VodAdapterItem
import com.bumptech.glide.Glide
import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.data.entity.News
import ru.nat.ektb4.R

/**
 * The blocks of the home screen, one view type per kind of block. A tap on a block goes to the
 * fragment (onItemClick for the profile block, onItemSelected for the others); the rows inside a
 * block open their own targets (a channel, a news item, a VOD item).
 */
class BlockAdapter(
    private val fragment: BlockListFragment,
    items: List<BlockItem>
) : BaseListAdapter<BlockItem>(items.toMutableList()) {

    companion object {
        private const val TYPE_BUTTON = 0
        private const val TYPE_BANNER = 1
        private const val TYPE_PROFILE = 2
        private const val TYPE_EPG = 3
        private const val TYPE_NEWS = 4
        private const val TYPE_VOD = 5
        private const val TYPE_OBRETRO = 6
        private const val TYPE_LIVE = 7
        private const val TYPE_MULTICHANNEL = 8
    }

    /**
     * A null item or a missing block also falls to TYPE_BUTTON; "adv" and "banner_link" share the
     * banner layout.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)?.block?.type) {
        "adv", "banner_link" -> TYPE_BANNER
        "profile" -> TYPE_PROFILE
        "short_epg" -> TYPE_EPG
        "short_news_list" -> TYPE_NEWS
        "vod" -> TYPE_VOD
        "content_obretro_v1" -> TYPE_OBRETRO
        "content_live" -> TYPE_LIVE
        "multiple_channels_tv" -> TYPE_MULTICHANNEL
        else -> TYPE_BUTTON
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BlockItem> = when (viewType) {
        TYPE_BANNER -> BannerViewHolder(inflate(parent, R.layout.adapter_block_banner))
        // The profile block reuses the button layout and changes only what a tap does.
        TYPE_PROFILE -> ProfileViewHolder(inflate(parent, R.layout.adapter_block_button))
        // The four list kinds share one layout, and each holder sets the list's orientation.
        TYPE_EPG -> EpgViewHolder(inflate(parent, R.layout.adapter_block_list))
        TYPE_NEWS -> NewsViewHolder(inflate(parent, R.layout.adapter_block_list))
        TYPE_VOD -> VodViewHolder(inflate(parent, R.layout.adapter_block_list))
        TYPE_OBRETRO -> ObretroViewHolder(inflate(parent, R.layout.adapter_block_list))
        TYPE_LIVE -> LiveViewHolder(inflate(parent, R.layout.adapter_block_live))
        TYPE_MULTICHANNEL -> MultichannelViewHolder(inflate(parent, R.layout.adapter_block_multichannel))
        else -> ButtonViewHolder(inflate(parent, R.layout.adapter_block_button))
    }

    /**
     * Tells the "vod" row of this block that items were appended to its page.
     */
    fun notifyItemsAdded(item: BlockItem, range: IntPair) {
        // The range travels as the payload of this block's update; VodViewHolder.bindPayloads
        // reads the last payload as an IntPair.
        updateItemWithPayload(item, range)
    }

    private fun loadImage(view: ImageView, url: String?) {
        // A missing URL hides the image, so a recycled row never shows an earlier block's picture.
        if (url.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            Glide.with(view).load(url).into(view)
        }
    }

    /**
     * A block shown as one button: call, e-mail, WhatsApp, link, survey, EPG button.
     */
    private open inner class ButtonViewHolder(view: View) : BaseViewHolder<BlockItem>(view) {
        protected val titleView: TextView = view.findViewById(R.id.block_title)
        private val imageView: ImageView = view.findViewById(R.id.block_image)

        override fun bind(item: BlockItem) {
            titleView.text = item.block.title
            loadImage(imageView, item.block.image)
            // The listener is set again on each bind, so a recycled holder opens the item it now
            // shows.
            itemView.setOnClickListener { onClick(item) }
        }

        open fun onClick(item: BlockItem) {
            fragment.onItemSelected(item)
        }
    }

    /**
     * The profile block: opens the profile with a session, or the sign-in screen without one.
     */
    private inner class ProfileViewHolder(view: View) : ButtonViewHolder(view) {
        override fun onClick(item: BlockItem) {
            fragment.onItemClick(item)
        }
    }

    private inner class BannerViewHolder(view: View) : BaseViewHolder<BlockItem>(view) {
        private val imageView: ImageView = view.findViewById(R.id.block_image)

        override fun bind(item: BlockItem) {
            val image = item.block.image
            loadImage(imageView, image)
            // The banner is reported on every bind, so one scrolled off and back into view is
            // counted again.
            if (!image.isNullOrEmpty()) AnalyticsTracker.reportBannerShown(image)
            imageView.contentDescription = item.block.title
            itemView.setOnClickListener { fragment.onItemSelected(item) }
        }
    }

    /**
     * A titled block with a nested list. A tap on the title opens the block's own screen.
     */
    private abstract inner class ListViewHolder(view: View, orientation: Int) : BaseViewHolder<BlockItem>(view) {
        protected val titleView: TextView = view.findViewById(R.id.block_title)
        protected val listView: RecyclerView = view.findViewById(R.id.block_list)

        init {
            // The layout manager is set once per holder, and a recycled holder keeps the
            // orientation its subclass chose.
            listView.layoutManager = LinearLayoutManager(view.context, orientation, false)
        }

        override fun bind(item: BlockItem) {
            titleView.text = item.block.title
            titleView.setOnClickListener { fragment.onItemSelected(item) }
            // Without data, only the title and its tap are bound, and the nested list is left as
            // it was.
            if (item.hasData) bindData(item)
        }

        abstract fun bindData(item: BlockItem)
    }

    /**
     * "short_epg": the channel's next programmes; a programme opens the channel's EPG.
     */
    private inner class EpgViewHolder(view: View) : ListViewHolder(view, RecyclerView.VERTICAL) {
        override fun bindData(item: BlockItem) {
            @Suppress("UNCHECKED_CAST")
            val data = item.data as Pair<Channel, List<Epg>>
            // A block without a title of its own shows the channel's title instead.
            if (item.block.title.isNullOrEmpty()) titleView.text = data.first.title
            // Every programme row opens the EPG of the same channel, whichever programme was
            // tapped.
            listView.adapter = EpgAdapter(data.second.map { EpgItem(it) }.toMutableList()) {
                fragment.openEpg(data.first.id)
            }
        }
    }

    /**
     * "short_news_list": the latest news; one opens its detail screen.
     */
    private inner class NewsViewHolder(view: View) : ListViewHolder(view, RecyclerView.VERTICAL) {
        override fun bindData(item: BlockItem) {
            @Suppress("UNCHECKED_CAST")
            val news = item.data as List<News>
            listView.adapter = NewsAdapter(news.map { NewsItem(it) }.toMutableList()) { fragment.openNews(it) }
        }
    }

    /**
     * "vod": own VOD items, paged; scrolling to the end asks for the next page.
     */
    private inner class VodViewHolder(view: View) : ListViewHolder(view, RecyclerView.HORIZONTAL) {
        /**
         * The block bound last; the scroll listener set up in init reads it, so the listener
         * serves whichever block the holder shows now.
         */
        private var current: BlockItem? = null

        init {
            listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val count = recyclerView.adapter?.itemCount ?: 0
                    // Fires when scrolling settles with the last poster in view. For example, with
                    // 10 items the last visible position must be 9; an empty list never asks for
                    // more.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && count > 0 &&
                        layoutManager.findLastVisibleItemPosition() == count - 1) {
                        current?.let { fragment.onItemLoad(it) }
                    }
                }
            })
        }

        override fun bindData(item: BlockItem) {
            current = item
            // The cast expects an ItemPage and throws on anything else; a full bind rebuilds the
            // whole row from the page.
            val page = item.data as ItemPage
            // This is adapters.VodAdapter, not the app.ui.adapter.VodAdapter that the partner row
            // uses.
            listView.adapter = VodAdapter { fragment.openVodEpisodes(it.id) }.apply {
                setItems(page.items.map { ItemWrapper(it) }.toMutableList())
            }
        }

        override fun bindPayloads(item: BlockItem, payloads: List<Any>) {
            // Only the last payload is read; a missing range, or a list that has no VodAdapter
            // yet, falls back to a full bind.
            val range = payloads.lastOrNull() as? IntPair
            val adapter = listView.adapter as? VodAdapter
            if (range == null || adapter == null) {
                bind(item)
                return
            }
            val page = item.data as ItemPage
            // A range of (20, 10) on a page holding 30 items appends items 20 to 29; the end of
            // subList is exclusive, and a range beyond the page's size throws.
            adapter.addItems(page.items.subList(range.first, range.first + range.second).map { ItemWrapper(it) })
        }
    }

    /**
     * "content_obretro_v1": a partner catalogue row; a poster opens its card.
     */
    private inner class ObretroViewHolder(view: View) : ListViewHolder(view, RecyclerView.HORIZONTAL) {
        override fun bindData(item: BlockItem) {
            @Suppress("UNCHECKED_CAST")
            val items = item.data as List<ObretroVodListItem>
            // The fully qualified name selects the partner catalogue adapter, whose posters open
            // their card by id.
            listView.adapter = app.ui.adapter.VodAdapter(items.map { VodAdapterItem(it) }.toMutableList()) {
                fragment.openVodCard(it.id)
            }
        }
    }

    /**
     * "content_live": one channel with its screenshot; a tap starts the player.
     */
    private inner class LiveViewHolder(view: View) : BaseViewHolder<BlockItem>(view) {
        private val titleView: TextView = view.findViewById(R.id.block_title)
        private val channelView: TextView = view.findViewById(R.id.channel_title)
        private val imageView: ImageView = view.findViewById(R.id.channel_poster)

        override fun bind(item: BlockItem) {
            titleView.text = item.block.title
            // When the data is not a Channel, only the block title is set.
            val channel = item.data as? Channel ?: return
            channelView.text = channel.title
            loadImage(imageView, channel.screenshotUrl)
            itemView.setOnClickListener { fragment.openChannel(channel) }
        }
    }

    /**
     * "multiple_channels_tv": one page per channel; the title under the pager follows the page.
     */
    private inner class MultichannelViewHolder(view: View) : BaseViewHolder<BlockItem>(view) {
        private val titleView: TextView = view.findViewById(R.id.block_title)
        private val pager: ViewPager2 = view.findViewById(R.id.block_pager)
        private val channelView: TextView = view.findViewById(R.id.channel_title)
        private val programView: TextView = view.findViewById(R.id.program_title)
        /**
         * Created on the first bind and then kept, so later binds only replace its items.
         */
        private var pageAdapter: MultichannelPageAdapter? = null

        init {
            // Registered once per holder; showPage reads pageAdapter at call time, so it always
            // uses the current adapter.
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    showPage(position)
                }
            })
        }

        private fun showPage(position: Int) {
            // Returns early before the adapter exists or when the position has no page; a channel
            // without EPG clears the programme line.
            val page = pageAdapter?.getItem(position)?.item ?: return
            channelView.text = page.channel.title
            programView.text = page.epgs?.firstOrNull()?.title
        }

        override fun bind(item: BlockItem) {
            titleView.text = item.block.title
            val data = item.data as? SelectableItemList ?: return
            // The adapter is built with the block of the first bind, and a recycled holder keeps
            // it; a page tap opens that page's channel through the fragment.
            val adapter = pageAdapter ?: MultichannelPageAdapter(item.block) { fragment.openChannel(it) }.also {
                pageAdapter = it
                pager.adapter = it
            }
            adapter.setItems(LivePagerPage.wrapItems(data.items).toMutableList())
            // Sets the caption for the current page right away, without waiting for a page change.
            showPage(pager.currentItem)
        }
    }
}
