/*
 * Shows a block's video items in a paged grid and forwards user actions to a VodListPresenterImpl,
 * which it builds from the fragment's block argument. The presenter pushes pages and the loading,
 * empty and error states back through the VodListView methods. The fragment asks for the next page
 * whenever the grid shows its last item, either after scrolling stops or shortly after a page is
 * added. Tapping an item opens that item's episode list in the hosting MainActivity.
 */
package vodlist

import adapters.VodBigAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.ui.activity.main.MainActivity
import decoration.GridSpacingDecoration
import app.vod.episodes.EpisodeListFragment
import ru.nat.ektb4.R
import vod.VodItem

class VodListFragment : BaseFragment<VodListPresenter>(), VodListView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var errorView: View
    private lateinit var loadingView: View
    private lateinit var emptyView: View

    private lateinit var layoutManager: GridLayoutManager
    private val adapter = VodBigAdapter(this::onVodItemSelected)
    private lateinit var block: Block

    /**
     * Fires when the last visible position equals the adapter's last index; with 40 items,
     * position 39 triggers a request. With nothing visible, the layout manager returns -1, and an
     * empty adapter gives 0 - 1 = -1, so that case also triggers.
     */
    private fun loadNextIfAtEnd() {
        if (layoutManager.findLastVisibleItemPosition() == adapter.itemCount - 1) {
            presenter?.loadNextPage()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vod_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun readBlockArgument() {
        // A missing block argument fails fast; newInstance stores the block under this same key.
        block = arguments?.getParcelable("block") ?: throw IllegalArgumentException("Block can not be null")
    }

    private fun bindViews(view: View) {
        setupToolbar()
        recyclerView = view.findViewById(R.id.content_list)
        val spanCount = view.context.resources.getInteger(R.integer.vod_catalog_column_count)
        val spacing = view.context.resources.getDimensionPixelSize(R.dimen.padding_common_small)
        layoutManager = GridLayoutManager(view.context, spanCount)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GridSpacingDecoration(spanCount, spacing))
        recyclerView.adapter = adapter
        // Checks only once scrolling has settled, not on every scroll step.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                loadNextIfAtEnd()
            }
        })
        errorView = view.findViewById(R.id.view_base_error_root)
        loadingView = view.findViewById(R.id.pb_loading_indicator)
        emptyView = view.findViewById(R.id.empty_view)
    }

    private fun onVodItemSelected(item: VodItem) {
        val activity = activity
        // Selections made while hosted by any other activity are ignored.
        if (activity is MainActivity) {
            activity.showFragment(
                EpisodeListFragment.create(item.id),
                "FRAGMENT_TAG_EPISODE_LIST"
            )
        }
    }

    override fun getTitle(): String {
        return block.title ?: ""
    }

    override fun showItems(page: Int, items: List<VodItem>, hasMore: Boolean) {
        adapter.addItems(items)
        // A short page may not fill the screen, so no scroll ever happens. This delayed check lets
        // the grid keep requesting pages until it overflows or the presenter declines to load
        // more.
        recyclerView.postDelayed(
            { loadNextIfAtEnd() },
            100L
        )
    }

    override fun createPresenter(): VodListPresenter {
        // block must be read here, before the presenter is built; getTitle also depends on it, and
        // reading the lateinit field earlier throws.
        readBlockArgument()
        return VodListPresenterImpl(this, block)
    }

    override fun showError(error: String?) {
        showErrorMessage(error)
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

    override fun showErrorView() {
        errorView.visibility = View.VISIBLE
    }

    override fun hideError() {
        errorView.visibility = View.GONE
    }

    override fun clearItems() {
        adapter.clear()
    }

    companion object {

        fun newInstance(block: Block): VodListFragment {
            val fragment = VodListFragment()
            val arguments = Bundle()
            arguments.putParcelable("block", block)
            fragment.arguments = arguments
            return fragment
        }
    }
}
