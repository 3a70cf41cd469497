/*
 * Shows a search screen whose toolbar search field sends each text change and each keyboard search
 * action to the presenter. The presenter answers through the SearchView2 callbacks, which toggle a
 * loading view and an empty view and fill a grid of results. When scrolling stops with the last
 * item visible, the fragment asks the presenter for the next page. Tapping an item opens a detail
 * screen through the hosting MainActivity. Views are bound in onViewCreated, so the callbacks that
 * touch loadingView or emptyView rely on that having run first.
 */
package search

import app.ui.adapter.VodAdapter
import app.ui.adapter.VodAdapterItem
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import base.KeyboardUtils
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import com.galbero.natbase.ui.activity.main.MainActivity
import decoration.SpacingItemDecoration
import ru.nat.ektb4.R
import app.vod.VodDetailFragment

internal class SearchFragment : BaseFragment<SearchPresenter>(), SearchView2 {

    private lateinit var recycler: RecyclerView
    private lateinit var loadingView: View
    private lateinit var emptyView: View
    private lateinit var layoutManager: GridLayoutManager

    /**
     * The adapter is created once per fragment instance, so its items stay when the view is
     * rebuilt. initViews attaches it to each new RecyclerView.
     */
    private val adapter = VodAdapter(selectedListener = { onVodItemSelected(it) })

    override fun createPresenter(): SearchPresenter? {
        return SearchPresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_obretro_search, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this, onCreateOptionsMenu is never called and no search field appears.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_search, menu)
        val searchMenuItem = menu.findItem(R.id.action_search_input)
        val searchView = searchMenuItem.actionView as SearchView
        // The unlimited width lets the field fill the toolbar, and turning off iconified keeps it
        // open instead of showing only the search icon.
        searchView.maxWidth = Integer.MAX_VALUE
        searchView.isIconified = false
        searchView.queryHint = getString(R.string.search_title)

        // This styles the SearchView's inner text field directly, since the SearchView takes no
        // font or text size itself.
        val searchEditText = searchView.findViewById<TextView>(R.id.search_src_text)
        val searchTypeFace = ResourcesCompat.getFont(searchEditText.context, R.font.title_common)
        searchEditText.typeface = searchTypeFace
        val fontSize = searchEditText.resources.getDimensionPixelSize(R.dimen.def_navigation_font_size).toFloat()
        // getDimensionPixelSize already returns pixels, so the size is applied in PX units to
        // avoid scaling it a second time.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        // This re-sends the current text when the keyboard's search key is pressed. The presenter
        // ignores a query equal to the stored one, so it usually does nothing after typing.
        // Returning true consumes every editor action.
        searchEditText.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                presenter?.search(searchEditText.text.toString(), false)
            }
            true
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(text: String?): Boolean {
                // Every keystroke reaches the presenter, which handles the length rules and the
                // one-second debounce.
                presenter?.search(text, false)
                return true
            }
        })
        searchView.onActionViewExpanded()
        // Posting waits until the view has expanded before restoring the stored query. setQuery
        // then fires onQueryTextChange with that same text, and the presenter returns without
        // searching.
        searchView.post {
            val query = presenter?.query
            if (!query.isNullOrBlank()) {
                searchView.setQuery(query, false)
            }
        }
    }

    override fun onPause() {
        KeyboardUtils.hideKeyboard(this)
        super.onPause()
    }

    override fun getScreenName(): String = ""

    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    override fun clearResults() {
        adapter.clear()
        // Both this and showEmpty empty the adapter. This one hides the empty view, so a too-short
        // query shows a blank grid rather than a "nothing found" message.
        emptyView.visibility = View.GONE
    }

    override fun showResults(items: List<ObretroVodListItem>) {
        emptyView.visibility = View.GONE
        // setItems replaces the whole list for a first page, while appendResults adds the next
        // page after the existing items.
        adapter.setItems(items.map { VodAdapterItem(it) })
    }

    override fun appendResults(items: List<ObretroVodListItem>) {
        adapter.addItems(items.map { VodAdapterItem(it) })
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    override fun showEmpty() {
        adapter.clear()
        emptyView.visibility = View.VISIBLE
    }

    private fun onVodItemSelected(item: ObretroVodListItem) {
        (activity as? MainActivity)?.showFragment(VodDetailFragment.create(ObretroVodItemInfo(item.id)), "FRAGMENT_TAG_OBRETRO_VOD_CARD")
    }

    private fun initViews(view: View) {
        setNavigationIcon(R.drawable.ico_back)
        recycler = view.findViewById(R.id.recycler)
        // The same column count goes to the layout manager and to the spacing decoration so that
        // their columns line up.
        val numColumns = view.context.resources.getInteger(R.integer.vod_column_count)
        val rowSpacing = view.context.resources.getDimensionPixelSize(R.dimen.padding_common_small)
        layoutManager = GridLayoutManager(view.context, numColumns)
        recycler.layoutManager = layoutManager
        recycler.addItemDecoration(SpacingItemDecoration(numColumns, rowSpacing))
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // The bottom is checked only once scrolling settles, not on every drag or
                    // fling frame.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        loadMoreIfAtBottom()
                    }
                }
            }
        })
        loadingView = view.findViewById(R.id.loading_view)
        emptyView = view.findViewById(R.id.empty_view)
    }

    private fun loadMoreIfAtBottom() {
        val lastVodPosition = adapter.itemCount - 1
        // For example, with 20 items the check passes when position 19 is visible. With an empty
        // adapter both sides are -1 (NO_POSITION), so loadMore is called, but the presenter
        // returns because no page has loaded yet.
        if (layoutManager.findLastVisibleItemPosition() == lastVodPosition) {
            presenter?.loadMore()
        }
    }

    companion object {

        fun create(): SearchFragment {
            return SearchFragment()
        }
    }
}
