/*
 * Shows a paged grid of video items for one Block passed in the arguments, with a row of filters
 * above it. FilterListPresenter drives the screen through FilterListView callbacks: setFilters and
 * updateFilter fill the filter row, clearItems and appendItems fill the grid, and the show and
 * hide methods toggle the loading, empty and error views. Tapping a filter opens
 * FilterDialogFragment with that filter's id. onFilterItemSelected and requireFilter forward to
 * the presenter. A scroll that comes to rest on the last item asks the presenter for the next
 * page, and tapping an item opens its detail screen through MainActivity.
 */
package app.peltavex

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.base.isTablet
import app.filter.FilterDialogFragment
import app.navigation2.openSearch
import app.ui.adapter.CatalogFilterAdapter
import app.ui.adapter.VodAdapter
import app.ui.adapter.VodAdapterItem
import decoration.GridSpacingDecoration
import app.vod.VodDetailFragment
import com.galbero.nat.obretro.data.entity.FilterItem
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.ui.activity.main.MainActivity
import ru.nat.ektb4.R

class VodListFragment : BaseFragment<VodListPresenter>(), FilterListView, FilterDialogFragment.Parent {

	/**
	 * Set in onCreate from the arguments; createPresenter and getToolbarTitle both read it, so it
	 * must be set before either runs.
	 */
	private lateinit var block: Block

	/**
	 * Kept as a field so loadMoreIfNeeded can ask it for the last visible position.
	 */
	private lateinit var layoutManager: GridLayoutManager

	private lateinit var filterView: RecyclerView

	private lateinit var recyclerView: RecyclerView

	private lateinit var loadingView: View

	private lateinit var emptyView: View

	private lateinit var errorView: View

	/**
	 * The adapters belong to the fragment, not the view, so a recreated view reattaches the same
	 * adapters along with their items.
	 */
	private val filterAdapter = CatalogFilterAdapter(selectedListener = this::onFilterSelected)

	private val vodAdapter = VodAdapter(selectedListener = this::onVodItemSelected)

	companion object Factory {

		// The key "block" must match the one readBlockArgument reads back.
		fun newInstance(block: Block) = VodListFragment().also {
			it.arguments = Bundle().apply {
				putParcelable("block", block)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Runs before super.onCreate so block is set before any base-class code that may reach
		// createPresenter or getToolbarTitle.
		readBlockArgument()
		setHasOptionsMenu(true)
		super.onCreate(savedInstanceState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initViews(view)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		inflater.inflate(R.menu.search_common, menu)
	}

	/**
	 * Returning true marks the search action as handled; every other id is passed to the
	 * superclass.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
		R.id.action_search -> {
			openSearch()
			true
		}
		else -> super.onOptionsItemSelected(item)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_obretro_vod_list, container, false)
	}

	override fun createPresenter(): VodListPresenter = FilterListPresenter(this, block)

	override fun setFilters(filters: List<Filter>) {
		// The list is copied into a new ArrayList, so the adapter does not share the caller's
		// list.
		filterAdapter.setItems(ArrayList(filters))
	}

	override fun updateFilter(index: Int, filter: Filter?) {
		// A non-null filter replaces the item at that index; a null filter only redraws that row
		// with a Unit payload and keeps its data.
		filter?.let { filterAdapter.replaceItem(index, it) } ?: filterAdapter.notifyItemChanged(index, Unit)
	}

	override fun setTitle(title: String?) = setToolbarTitle(title)

	override fun hideEmpty() {
		emptyView.visibility = View.GONE
	}

	override fun showEmpty() {
		emptyView.visibility = View.VISIBLE
	}

	override fun showLoading() {
		loadingView.visibility = View.VISIBLE
	}

	override fun hideLoading() {
		loadingView.visibility = View.GONE
	}

	override fun showErrorView() {
		errorView.visibility = View.VISIBLE
	}

	override fun hideError() {
		errorView.visibility = View.GONE
	}

	override fun clearItems() = vodAdapter.clear()

	override fun appendItems(vodList: List<ObretroVodListItem>) {
		vodAdapter.addItems(vodList.map { VodAdapterItem(it) })
	}

	override fun onFilterItemSelected(filter: Filter, item: FilterItem) {
		presenter?.applyFilter(filter, item)
	}

	override fun getToolbarTitle(): String = block.title.orEmpty()

	/**
	 * Throws when the presenter is null or has no filter with that id.
	 */
	override fun requireFilter(filterId: String): Filter = presenter?.findFilter(filterId)
			?: throw IllegalStateException("cant find filter with id = $filterId")

	// Requests the next page once the last item is visible
	private fun loadMoreIfNeeded() {
		// For example, with 20 items a last visible position of 19 triggers a load. With no items,
		// both sides are -1 (RecyclerView.NO_POSITION), so a page is requested as well.
		if (layoutManager.findLastVisibleItemPosition() == vodAdapter.itemCount - 1) {
			presenter?.loadNextPage()
		}
	}

	/**
	 * Tablets get a horizontal row of filters; other devices get the default vertical list.
	 */
	private fun createLayoutManager(context: Context?): RecyclerView.LayoutManager {
		return when {
			isTablet() -> LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
			else -> LinearLayoutManager(context)
		}
	}

	private fun readBlockArgument() {
		// Missing arguments or a missing "block" entry throw IllegalArgumentException, which stops
		// onCreate.
		block = arguments?.getParcelable("block") ?: throw IllegalArgumentException("Block can not be null")
	}

	private fun initViews(view: View) {
		attachHolder()
		filterView = view.findViewById(R.id.catalog_filter_view)
		filterView.layoutManager = createLayoutManager(view.context)
		filterView.adapter = filterAdapter

		recyclerView = view.findViewById(R.id.content_list)

		// The column count comes from resources, so it can vary by configuration. The same count
		// goes to GridSpacingDecoration so the spacing lines up with the columns.
		val spanCount = view.context.resources.getInteger(R.integer.vod_column_count)
		val spacing = view.context.resources.getDimensionPixelSize(R.dimen.padding_common_small)

		layoutManager = GridLayoutManager(view.context, spanCount)
		recyclerView.layoutManager = layoutManager
		recyclerView.addItemDecoration(GridSpacingDecoration(spanCount, spacing))
		recyclerView.adapter = vodAdapter
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			// The check runs only when scrolling stops, not on every scroll step, so a fling leads
			// to at most one check.
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) loadMoreIfNeeded()
			}
		})

		// The show and hide callbacks use these lateinit views, so they throw if called before
		// onViewCreated.
		errorView = view.findViewById(R.id.view_base_error_root)
		loadingView = view.findViewById(R.id.pb_loading_indicator)
		emptyView = view.findViewById(R.id.empty_view)
	}

	private fun onFilterSelected(filter: Filter) {
		// Only the filter id goes to the dialog; the Filter itself stays with the presenter and
		// can be looked up through requireFilter.
		FilterDialogFragment.newInstance(filter.id).show(childFragmentManager, "FRAGMENT_DIALOG_TAG_FILTER")
	}

	/**
	 * The detail screen gets an info object built from the item id alone. Nothing opens if the
	 * activity is not a MainActivity.
	 */
	private fun onVodItemSelected(item: ObretroVodListItem) {
		(activity as? MainActivity)?.openFragment(VodDetailFragment.create(ObretroVodItemInfo(item.id)), "FRAGMENT_TAG_OBRETRO_VOD_CARD")
	}
}
