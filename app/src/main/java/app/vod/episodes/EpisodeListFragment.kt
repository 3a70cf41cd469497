/*
 * createPresenter builds the presenter from the vodId that create() puts in the arguments. The
 * presenter then drives the screen through the view methods: it hands episodes to the adapter and
 * toggles the loading, error and empty views. initViews, run from onViewCreated, looks up the
 * views, while the adapter outlives view recreation. A tap on an episode opens its card in
 * MainActivity.
 */
package app.vod.episodes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapters.EpisodeAdapter
import app.episode.EpisodeCardFragment
import com.galbero.natbase.ui.activity.main.MainActivity
import app.base.BaseFragment
import ru.nat.ektb4.R
import vod.VodEpisode

/**
 * Shows the episodes of one VOD item in a grid. Loading, error and empty states are plain views
 * toggled by the presenter.
 */
class EpisodeListFragment : BaseFragment<EpisodeListContract>(), EpisodeListView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var errorView: View
    private lateinit var loadingView: View
    private lateinit var emptyView: View

    override fun createPresenter(): EpisodeListContract {
        // Arguments are set only by create(). Without the id no presenter can be built, so this
        // throws.
        val vodId = arguments?.getString("EXTRA_VOD_ID") ?: throw IllegalArgumentException("Block can not be null")
        // The fragment is passed as the view, so the presenter calls back into the methods below.
        return EpisodeListPresenter(this, vodId)
    }

    private var title: String? = null

    override fun getEpisodeId(): String = title ?: ""

    override fun showEpisodes(items: List<VodEpisode>) {
        // Passes a copy, so the adapter does not share the caller's list.
        adapter.setItems(items.toList())
    }


    override fun setTitle(title: String?) {
        setToolbarTitle(title)
    }

    override fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    override fun showEmptyView() {
        emptyView.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    override fun showError() {
        errorView.visibility = View.VISIBLE
    }

    override fun hideError() {
        errorView.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vod_list, container, false)
    }

    /**
     * Calls super first and then initViews, so every view field is assigned before this returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    /**
     * Created with the fragment, not its views. initViews reattaches the same adapter to each new
     * RecyclerView.
     */
    private val adapter = EpisodeAdapter(::onEpisodeSelected)

    private fun initViews(view: View) {
        showToolbar()

        recyclerView = view.findViewById(R.id.content_list)
        // The column count comes from resources, so it can differ per configuration.
        val columnCount = view.context.resources.getInteger(R.integer.vod_catalog_column_count)
        // With a count of 3, episodes fill rows of three from the top.
        recyclerView.layoutManager = GridLayoutManager(view.context, columnCount)

        // With VERTICAL orientation the divider is a horizontal line drawn under each child, and
        // its height is added to that child's bottom offset.
        val decoration = DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL).apply {
            // Throws if the divider drawable cannot be loaded.
            val drawable = ContextCompat.getDrawable(view.context, R.drawable.episode_list_divider)!!
            setDrawable(drawable)
        }

        recyclerView.addItemDecoration(decoration)

        recyclerView.adapter = adapter

        // These lateinit views exist only after onViewCreated. Calling the show/hide methods
        // earlier throws UninitializedPropertyAccessException.
        errorView = view.findViewById(R.id.view_base_error_root)
        loadingView = view.findViewById(R.id.pb_loading_indicator)
        emptyView = view.findViewById(R.id.empty_view)
    }

    /**
     * activity is read once into a local so that the smart cast to MainActivity holds for the
     * calls below.
     */
    private fun onEpisodeSelected(episode: VodEpisode) {
        val activity = activity
        // Navigation happens only inside MainActivity. In any other host a tap does nothing.
        if (activity is MainActivity) {
            // Built from the episode's own vodId, not the one this list was created with.
            val card = EpisodeCardFragment.newInstance(episode.vodId, episode.id)
            activity.showFragment(card, "FRAGMENT_TAG_EPISODE_CARD")
        }
    }

    /**
     * Empties the adapter only; this call does not show the empty view.
     */
    override fun clearList() {
        adapter.clear()
    }

    companion object {
        fun create(vodId: String) = EpisodeListFragment().apply {
            arguments = Bundle().apply {
                // The key must match the one read in createPresenter.
                putString("EXTRA_VOD_ID", vodId)
            }
        }
    }
}
