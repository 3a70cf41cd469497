/*
 * Shows a paged list of news for one Block taken from the fragment arguments, with
 * swipe-to-refresh, an error view and a loading indicator. The fragment is the NewsListView for a
 * NewsListPresenter built with the news repository, and the presenter drives it through the
 * overridden view methods: paged lists, footer text, the all-loaded flag and visibility switches.
 * onCreate reads the block first, and then onViewCreated builds the views and a title from it.
 * Taps in NewsListAdapter call back into openNewsDetail or openLink.
 */
package app.news.list

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.base.isTablet
import app.core.AnalyticsTracker
import app.core.provideNewsRepository
import app.epg.ui.NewsListAdapter
import app.ui.sticky.StickyHeaderDecoration
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.NEWS_DATE_FORMAT
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.ui.activity.main.MainActivity
import java.util.Calendar
import news.detail.newInstance as newsDetail
import ru.nat.ektb4.R

class NewsListFragment: BaseFragment<NewsPresenter>(), NewsListView {
    private lateinit var rootView: View
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorView: View
    private lateinit var loadingView: View
    private lateinit var adapter: NewsListAdapter
    private lateinit var block: Block

    private fun readBlockArgument() {
        // Throws when the "block" argument is missing; newInstance always sets it.
        block = arguments?.getParcelable("block") ?: throw IllegalArgumentException("Block can not be null")
    }

    private fun setupViews(view: View) = with(view) {
        setBackVisible()

        // Today's date, formatted with NEWS_DATE_FORMAT, is appended to the block title, so the
        // toolbar reads "<block title> - <date>".
        val date = NEWS_DATE_FORMAT.format(Calendar.getInstance().time)

        val title = "${block.title} - $date"

        setTitle(title)

        // Kept in a field because the tablet branch below pads this root view.
        this@NewsListFragment.rootView = this

        swipeContainer = findViewById(R.id.swipe_container)
        swipeContainer.setOnRefreshListener { refresh() }

        recyclerView = findViewById(R.id.content_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The same adapter instance feeds the sticky header decoration, so headers are drawn from
        // the adapter's data.
        adapter = NewsListAdapter(::openNewsDetail, ::openLink)
        recyclerView.addItemDecoration(StickyHeaderDecoration(adapter))
        recyclerView.adapter = adapter

        errorView = findViewById(R.id.view_base_error_root)
        loadingView = findViewById(R.id.pb_loading_indicator)

        if (this@NewsListFragment.isTablet()) {
            // On tablets each side gets 15% of the screen width, e.g. 1280 px gives 192 px per
            // side, leaving 70% for the list.
            val paddingHorizontal = (this@NewsListFragment.resources.displayMetrics.widthPixels * 0.15).toInt()
            rootView.setPadding(paddingHorizontal, rootView.paddingTop, paddingHorizontal, rootView.paddingBottom)
        }
    }

    private fun openLink(link: String) {
        val href = if (!link.startsWith("http")) "http://$link" else link

        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(href)))
    }

    private fun openNewsDetail(news: News) {
        val activity = activity
        // Detail opens only when hosted by MainActivity; other hosts ignore the click.
        if (activity is MainActivity) {
            activity.showFragment(newsDetail(news.id), "news_fragment")
        }
    }

    private fun refresh() {
        // Does nothing while there is no presenter.
        presenter?.onRefresh()
    }

    /**
     * A null block title becomes an empty string here.
     */
    override fun getTitle() = block.title ?: ""

    override fun setPagedList(newsList: PagedList<News>) {
        adapter.submitList(newsList)
    }

    override fun setFooterText(text: String?) {
        // Null text is passed through to the adapter as it is.
        adapter.newsSourceLabel = text
    }

    override fun createPresenter(): NewsPresenter {
        return NewsListPresenter(this, provideNewsRepository())
    }

    override fun showContent() {
        // Hides the error view but leaves the loading indicator alone. showList is the method that
        // hides the loading indicator.
        errorView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * A pending delayed update still runs after any later immediate call, so it can overwrite a
     * newer value.
     */
    override fun setAllLoaded(allLoaded: Boolean, delayed: Boolean) {
        if (delayed) {
            // The flag change runs 500 ms later through the recycler's message queue.
            recyclerView.postDelayed({ adapter.showLink = allLoaded }, 500)
        } else {
            adapter.showLink = allLoaded
        }
    }

    override fun finishLoading() {
        // Stops the swipe spinner started by pulling to refresh.
        swipeContainer.isRefreshing = false
    }

    override fun showList() {
        loadingView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    override fun showErrorView() {
        errorView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onViewCreated, because setupViews uses block.title.
        readBlockArgument()
        AnalyticsTracker.trackNewsScreenOpen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false for attachToRoot because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_list_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }
}
