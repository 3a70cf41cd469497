/*
 * Shows a screen's blocks in a vertical RecyclerView with pull-to-refresh, and implements
 * BlockView so that a HomePresenter can push data and navigation requests back. Arguments are
 * packed by newInstance and read in onCreate, then handed to the presenter before any view exists.
 * Views are bound in onViewCreated. Each list from showBlocks gets a new BlockAdapter, and
 * per-item updates are forwarded to it. Most navigation methods act only when the host activity is
 * a MainActivity; with any other host they do nothing.
 */
package app.home.blocks

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.base.ScreenUtils
import app.core.AnalyticsTracker
import app.core.openChannelPlayer
import app.core.openLink
import app.blocks.BlockAdapter
import app.blocks.IntPair
import app.live.epg.EpgFragmentFactory
import app.peltavex.VodListFragment as ObretroVodListFragment
import base.BaseItem
import news.detail.newInstance as newNewsDetailFragment
import app.news.list.newInstance as newNewsListFragment
import app.survey.SurveyDialogFragment
import app.vod.VodDetailFragment
import app.vod.episodes.EpisodeListFragment as VodEpisodesFragment
import vodlist.VodListFragment
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.Screen
import com.galbero.natbase.ui.activity.main.MainActivity
import ru.nat.ektb4.R

class BlockListFragment : BaseFragment<BlockPresenter>(), BlockView {
    /**
     * The argument keys written here must match the ones readArguments reads back; the deep link
     * may be null.
     */
    companion object Factory {
        fun newInstance(screen: Screen, deepLink: String?): BlockListFragment {
            return BlockListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_SCREEN", screen)
                    putString("EXTRA_DEEPLINK", deepLink)
                }
            }
        }
    }

    override fun getTitle(): String = "Главная"

    /**
     * Set in onCreate, so reading it any earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var screen: Screen
    private lateinit var contentContainer: View
    private lateinit var swipeContainer: SwipeRefreshLayout

    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the first showBlocks, and every forwarding call uses ?. on it, so item
     * updates that arrive before a list is shown are dropped.
     */
    private var adapter: BlockAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    private fun readArguments() {
        // Both !! operators throw if the fragment was created without newInstance or without a
        // screen argument.
        screen = arguments!!.getParcelable("EXTRA_SCREEN")!!
        val deeplink = arguments!!.getString("EXTRA_DEEPLINK")
        // This relies on presenter being non-null once super.onCreate has returned.
        presenter!!.setScreen(screen)
        presenter!!.setPendingDeepLink(deeplink)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_block, container, false)
    }

    private fun setupViews(view: View) {
        val context = view.context
        contentContainer = view.findViewById(R.id.content_container)
        swipeContainer = view.findViewById(R.id.swipe_container)
        // The spinner that a swipe starts keeps turning until hideLoading sets isRefreshing to
        // false.
        swipeContainer.setOnRefreshListener { requestRefresh() }
        recyclerView = view.findViewById(R.id.list_block)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // On tablets the content gets side padding of 15% of the screen width
        if (ScreenUtils.isTablet(this)) {
            val screenWidth = resources.displayMetrics.widthPixels
            // For example, a screen 1280 px wide gets 192 px of padding on each side.
            val padding = (screenWidth * 0.15).toInt()
            // Only the left and right padding change; the existing top and bottom padding are
            // kept.
            contentContainer.setPadding(padding, contentContainer.paddingTop, padding, contentContainer.paddingBottom)
        }
    }

    private fun requestRefresh() = presenter?.onRefresh()

    fun onItemClick(holder: BlockItem) = presenter?.onItemClick(holder)

    fun onItemSelected(holder: BlockItem) = presenter?.onItemSelected(holder)

    override fun showBlocks(holders: List<BlockItem>) {
        // A new adapter replaces the previous one on every call, so state held by the old adapter
        // is lost.
        adapter = BlockAdapter(this, holders)
        recyclerView.adapter = adapter
    }

    override fun showLoading() {
        swipeContainer.isRefreshing = true
    }

    override fun hideLoading() {
        swipeContainer.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun createPresenter(): BlockPresenter {
        return HomePresenter(this)
    }

    override fun onHolderAttached(holder: BlockItem) {
        adapter?.updateItem(holder)
    }

    override fun onHolderDetached(holder: BlockItem) {
        adapter?.removeItem(holder)
    }

    override fun callPhone(phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user must still place
        // the call.
        startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phoneNumber")))
    }

    override fun openProfile() {
        // A null activity fails the is-check, so this does nothing when the fragment is detached.
        activity.let {
            if (it is MainActivity) {
                it.showProfile()
            }
        }
    }

    override fun openBlock(block: Block) {
        activity.let {
            if (it is MainActivity) {
                it.showFragment(ObretroVodListFragment.newInstance(block), "FRAGMENT_TAG_OBRETRO_VOD_LIST")
            }
        }
    }

    override fun openLink(link: String) {
        activity?.openLink(link)
    }

    /**
     * Delegates to the String overload, which opens the detail fragment.
     */
    fun openNews(news: News) {
        openNews(news.id)
    }

    override fun showAuthorization(item: BaseItem?) {
        activity.let {
            if (it is MainActivity) {
                it.showAuthorization(item)
            }
        }
    }

    override fun updateBlock(holder: BlockItem, payload: Any) {
        adapter?.updateItemWithPayload(holder, payload)
    }

    override fun notifyItemsAdded(holder: BlockItem, range: IntPair) {
        adapter?.notifyItemsAdded(holder, range)
    }

    fun openVodEpisodes(vodId: String) {
        activity.let {
            if (it is MainActivity) {
                it.showFragment(VodEpisodesFragment.create(vodId), "FRAGMENT_TAG_EPISODE_LIST")
            }
        }
    }

    fun openEpg(liveId: String) {
        activity.let {
            if (it is MainActivity) {
                // The EPG open is tracked only when the fragment is actually shown in a
                // MainActivity.
                AnalyticsTracker.trackEpgOpen()
                it.showFragment(EpgFragmentFactory.newInstance(liveId), "epg_fragment")
            }
        }
    }

    fun openChannel(channel: Channel) {
        activity?.let {
            // Unlike the other navigation methods, this works with any host activity that is
            // non-null.
            openChannelPlayer(it, channel.id, "bbl", channel.providers)
        }
    }

    fun onItemLoad(item: BlockItem) {
        presenter?.onItemLoad(item)
    }

    override fun openNewsList(blockData: Block) {
        activity.let {
            if (it is MainActivity) {
                AnalyticsTracker.trackNewsOpen()
                it.showFragment(newNewsListFragment(blockData), "news_fragment")
            }
        }
    }

    override fun openVodList(blockData: Block) {
        activity.let {
            if (it is MainActivity) {
                it.showFragment(VodListFragment.newInstance(blockData), "FRAGMENT_TAG_VOD_LIST")
            }
        }
    }

    override fun openVodCard(vodId: String) {
        activity.let {
            if (it is MainActivity) {
                it.showFragment(VodDetailFragment.create(ObretroVodItemInfo(vodId)), "FRAGMENT_TAG_OBRETRO_VOD_CARD")
            }
        }
    }

    override fun openLiveBlock(block: Block) {
        activity.let {
            if (it is MainActivity) {
                // The live id comes from the block's own data parameters rather than from a
                // caller-supplied id.
                val liveId = block.getDataParameter("live_id")
                AnalyticsTracker.trackEpgOpen()
                it.showFragment(EpgFragmentFactory.newInstance(liveId), "epg_fragment")
            }
        }
    }

    override fun scrollToPosition(position: Int) {
        (recyclerView.layoutManager as? LinearLayoutManager)?.let {
            it.scrollToPositionWithOffset(position, 0)
        }
    }

    override fun openNews(newsId: String) {
        activity.let {
            if (it is MainActivity) {
                it.showFragment(newNewsDetailFragment(newsId), "news_fragment")
            }
        }
    }

    override fun showSurvey(url: String, title: String?) {
        // If dialogActivity is null, no dialog is shown.
        dialogActivity?.showDialogFragment(SurveyDialogFragment.newInstance(url, title), "dialog_survey")
    }

    override fun openWhatsApp(phone: String) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which serves
            // as the install check; the catch block then shows a toast.
            context!!.packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            var uri = "whatsapp://send?phone=$phone"
            if (!phone.startsWith("+")) {
                uri = "whatsapp://send?phone=+$phone"
            }
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: PackageManager.NameNotFoundException) {
            Toast.makeText(context!!, R.string.whatsapp_not_installed, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    override fun sendEmail(email: String) {
        // A mailto SENDTO intent is wrapped in a chooser, so the user picks an app to send with.
        val intent = Intent.createChooser(
                Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)),
                getString(R.string.send_email_with))
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // setupViews attaches no adapter, so a recreated view shows an empty list until showBlocks
        // is called again.
        recyclerView.adapter = null
    }
}
