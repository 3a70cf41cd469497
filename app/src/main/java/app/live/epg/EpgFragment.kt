/*
 * Shows a channel's programme guide as a list with sticky headers and opens that channel's player
 * when an entry is picked. The channel id is read from the fragment arguments in onCreate and
 * handed to the presenter, which drives the loading, error and list views through the EpgView
 * callbacks. Views are bound in onViewCreated, so those callbacks only work once the view exists.
 * showEpgs then builds the adapter and scrolls near the entry that is currently playing.
 */
package app.live.epg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.base.ScreenUtils
import app.core.AnalyticsTracker
import app.core.getContentRepository
import app.core.openChannelPlayer
import app.epg.ui.EpgHeaderAdapter
import app.ui.sticky.StickyHeaderDecoration
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Epg
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import com.galbero.natbase.ui.activity.player.PlayerItem
import ru.nat.ektb4.R

class EpgFragment : BaseFragment<EpgPresenter>(), EpgView {
    /**
     * Set from the "live_id" argument. It stays null when the argument is absent and is passed to
     * the presenter as it is.
     */
    private var liveId: String? = null

    override fun openPlayer(channel: Channel) {
        // Inside the player activity, the guide is popped off with onBackPressed and the channel
        // is played in place. From anywhere else, a new player is opened. Nothing happens while
        // the fragment is detached.
        activity?.let {
            if (it is LivePlayerActivity) {
                it.onBackPressed()
                it.playItem(PlayerItem.createChannel(channel.id, "bbl", channel.providers))
            } else {
                openChannelPlayer(it, channel.id, "bbl", channel.providers)
            }
        }
    }

    override fun getTitle(): String = getString(R.string.epg_title)

    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorView: View
    private lateinit var loadingView: View
    private lateinit var layoutManager: LinearLayoutManager

    override fun createPresenter(): EpgPresenter {
        return EpgPresenterImpl(this, getContentRepository(), liveId)
    }

    override fun showEpgs(epgs: List<Epg>) {
        val adapter = EpgHeaderAdapter(this::epgSelected, epgs.toMutableList())
        val itemDecor = StickyHeaderDecoration(adapter)
        recyclerView.addItemDecoration(itemDecor)
        recyclerView.adapter = adapter
        // For example, a playing entry at position 5 scrolls the list to position 3, while
        // positions 0 to 2 leave the list at the top.
        val currentPosition = adapter.findPlayingPosition()
        // Keep a couple of earlier entries visible above the current one
        if (currentPosition > 2)
            layoutManager.scrollToPosition(currentPosition - 2)
    }

    private fun epgSelected(epg: Epg) {
        AnalyticsTracker.onShowEpg()
        presenter?.selectEpg(epg)
    }

    override fun showContent() {
        errorView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    override fun showError() {
        errorView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before super.onCreate so that liveId is already set if the base class
        // creates the presenter during its own onCreate.
        readArguments()
        super.onCreate(savedInstanceState)
    }

    private fun readArguments() {
        arguments?.let {
            liveId = it.getString("live_id", null)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private fun initViews(view: View) {
        setupToolbar()
        setToolbarTitle(getString(R.string.epg_title))
        rootView = view
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // The layout's pull-to-refresh gesture is not used on this screen.
        swipeRefreshLayout.isEnabled = false
        recyclerView = view.findViewById(R.id.content_list)
        val layoutManager = LinearLayoutManager(view.context)
        this.layoutManager = layoutManager
        recyclerView.layoutManager = layoutManager
        errorView = view.findViewById(R.id.view_base_error_root)
        loadingView = view.findViewById(R.id.pb_loading_indicator)
        // On tablets, 15% of the screen width pads each side. For example, a width of 1200 px
        // gives 180 px on the left and right, leaving 840 px for the list.
        if (ScreenUtils.isTablet(this)) {
            val ratio = 0.15
            val displayMetrics = resources.displayMetrics
            val width = displayMetrics.widthPixels
            val horizontalPadding = (width * ratio).toInt()
            rootView.setPadding(horizontalPadding, rootView.paddingTop, horizontalPadding, rootView.paddingBottom)
        }
    }
}
