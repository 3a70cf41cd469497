/*
 * Shows one news item on a screen with loading, content and error states, driven by its presenter.
 * The ID is read from the fragment arguments in onCreate and used to build the presenter. Views
 * are bound and the presenter attached in onViewCreated. Each showNews call fills the title, HTML
 * body, optional image, previous/next buttons and play button from a NewsHolder. The navigation
 * buttons hand the chosen neighbour back to the presenter, which loads it and calls showNews
 * again. Sharing asks the presenter for a link, which comes back through showShareChooser.
 */
package news.detail

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.app.ShareCompat
import app.base.BaseFragment
import app.base.ScreenUtils
import app.core.AnalyticsTracker
import app.core.getContentRepository
import com.galbero.natbase.data.entity.News
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import ru.nat.ektb4.R

class NewsDetailFragment : BaseFragment<NewsDetailPresenter>(), NewsDetailView {

    /**
     * Replaced on every showNews call and null before the first item arrives, so getTitle returns
     * an empty string until then.
     */
    private var holder: NewsHolder? = null
    private lateinit var newsId: String
    private lateinit var loadingView: View
    private lateinit var contentRoot: View
    private lateinit var contentView: ScrollView
    private lateinit var textContentView: WebView
    private lateinit var nextButton: View
    private lateinit var prevButton: View
    private lateinit var imageContentView: ImageView
    private lateinit var playButton: View
    private lateinit var fragmentRootView: View
    private lateinit var errorView: View
    /**
     * Assigned only in showNews, so the share menu checks isInitialized before passing it on.
     */
    private lateinit var news: News

    /**
     * Navigation goes through the presenter, which fetches the chosen item's own neighbours and
     * calls showNews with a fresh NewsHolder.
     */
    private fun notifyPresenter(news: News) {
        presenter?.openNews(news)
    }

    private fun readNewsId() {
        // Uses the same key that newInstance writes; missing arguments or a missing ID fail at
        // once with IllegalArgumentException.
        newsId = arguments?.getString("news_id")
                ?: throw IllegalArgumentException("News ID can not be null")
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun bindViews(view: View) {
        attachPresenter()

        fragmentRootView = view
        contentRoot = view.findViewById(R.id.content_layout)
        contentView = view.findViewById(R.id.content)
        textContentView = view.findViewById(R.id.content_text)
        // JavaScript is allowed for the HTML body loaded in showNews, and with wide viewport off
        // the page is laid out to the WebView's own width.
        textContentView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = false
            defaultTextEncodingName = "utf-8"
        }
        nextButton = view.findViewById(R.id.right_button)
        prevButton = view.findViewById(R.id.left_button)

        imageContentView = view.findViewById(R.id.image)

        playButton = view.findViewById(R.id.play_button)
        errorView = view.findViewById(R.id.view_base_error_root)
        loadingView = view.findViewById(R.id.pb_loading_indicator)

        // On tablets the left and right padding each become 15% of the screen width, while top and
        // bottom are kept: a 1200 px wide screen gets 180 px per side, leaving 840 px for content.
        if (ScreenUtils.isTablet(this)) {
            val displayMetrics = resources.displayMetrics
            val width = displayMetrics.widthPixels
            val padding = (width * 0.15).toInt()
            fragmentRootView.setPadding(padding, fragmentRootView.paddingTop, padding, fragmentRootView.paddingBottom)
        }
    }

    private fun openVideo(newsId: String) {
        getBaseActivity()?.let {
            app.core.openVideo(it, newsId)
        }
    }

    override fun getTitle() = holder?.current?.name ?: ""

    override fun createPresenter(): NewsDetailPresenter {
        // readNewsId must already have set newsId, because the presenter starts loading from it.
        return NewsDetailPresenterImpl(this, getContentRepository(), newsId)
    }

    override fun showShareChooser(uri: Uri?) {
        activity?.let {
            // The message is the item name, a blank line, then the share string formatted with the
            // link.
            val shareText = news.name + " \n\n" + getString(R.string.share_text, uri?.toString())
            val shareIntent = ShareCompat.IntentBuilder.from(it)
                .setType("text/plain")
                .setText(shareText)
                .createChooserIntent()

            // The chooser is started only when some activity can handle it, so no
            // ActivityNotFoundException is thrown.
            if (shareIntent.resolveActivity(it.packageManager) != null) {
                startActivity(shareIntent)
            }
        }

    }

    override fun hideLoading() {
        // The error view is not touched here; showLoading, which the presenter calls before every
        // load, is what hides it.
        loadingView.visibility = View.GONE
        contentRoot.visibility = View.VISIBLE
    }

    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
        contentRoot.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    override fun showError() {
        // hideLoading hides the spinner but also shows the content, so the content is hidden again
        // and only the error view stays visible.
        hideLoading()
        contentRoot.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    override fun showNews(holder: NewsHolder) {
        hideLoading()
        this.holder = holder

        news = holder.current
        setTitle(news.name)

        // Brings each newly shown item, including one reached through previous/next, back to the
        // top, 100 ms after this call.
        contentView.postDelayed({
            contentView.scrollTo(0, 0)
        }, 100)

        AnalyticsTracker.reportNewsOpened(news.name)

        news.description?.let {
            val styledDescription = "<html><body>${it}</body></html>"
            // The HTML is passed as Base64 so characters such as '#' or '%' in the body are not
            // read as URL syntax; toByteArray encodes UTF-8, which matches the declared charset.
            val encodedDescription = Base64.encodeToString(styledDescription.toByteArray(), Base64.NO_PADDING)
            textContentView.loadData(encodedDescription, "text/html; charset=utf-8", "base64")
        }

        // With an image link the view is shown and loaded; without one it is hidden and its old
        // drawable cleared, so the previous item's picture does not linger.
        news.imageLink?.let {
            imageContentView.visibility = View.VISIBLE
            val imageRequest = Glide.with(imageContentView)
                .load(it)
                .apply(RequestOptions().transform(FitCenter()))
                .transition(DrawableTransitionOptions.withCrossFade())

            // ResizingTarget sets the view's height from the image's aspect ratio before the
            // drawable is displayed.
            val imageTarget = ResizingTarget(imageContentView)

            imageRequest.into(imageTarget)
        } ?: kotlin.run {
            imageContentView.visibility = View.GONE
            imageContentView.setImageDrawable(null)
        }

        // Without a previous item the button is disabled and its listener removed, so a listener
        // left from an earlier item cannot fire.
        holder.previous?.let { previous ->
            prevButton.isEnabled = true
            prevButton.setOnClickListener {
                notifyPresenter(previous)
            }
        } ?: kotlin.run {
            prevButton.isEnabled = false
            prevButton.setOnClickListener(null)
        }

        // The same rule applies to the next item.
        holder.next?.let { next ->
            nextButton.isEnabled = true
            nextButton.setOnClickListener {
                notifyPresenter(next)
            }
        } ?: kotlin.run {
            nextButton.isEnabled = false
            nextButton.setOnClickListener(null)
        }

        val videoLink = news.videoLink

        // Null, empty or whitespace-only links hide the button; a click passes the item ID, not
        // the link, to the video screen.
        if (!videoLink.isNullOrBlank()) {
            playButton.visibility = View.VISIBLE
            playButton.setOnClickListener {
                openVideo(news.id)
            }
        } else {
            playButton.visibility = View.GONE
            playButton.setOnClickListener(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The ID is read before super.onCreate so it is set before createPresenter can run.
        readNewsId()
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.news_menu, menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news_details, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            R.id.share_menu_item -> {
                // Nothing is shared before an item has been shown.
                if (::news.isInitialized) activity?.applicationContext?.let {
                    presenter?.shareNews(it, news)
                }
            }
        }

        // Every item, share included, still falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    // Scales the image view's height so the image fills the screen width at its own aspect ratio.
    private class ResizingTarget(view: ImageView) : DrawableImageViewTarget(view) {

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val imageView = getView()

            // The height is derived from the screen width, not the view's width: on a 1080 px
            // screen an 800×600 image gives a ratio of 0.75 and a height of 810 px.
            val imageViewWidth = imageView.resources.displayMetrics.widthPixels.toFloat()
            val ratio = resource.intrinsicHeight.toFloat() / resource.intrinsicWidth.toFloat()
            val scaledHeight = (imageViewWidth * ratio).toInt()

            val layoutParams = getView().layoutParams
            layoutParams.height = scaledHeight
            getView().layoutParams = layoutParams

            super.onResourceReady(resource, transition)
        }
    }
}
