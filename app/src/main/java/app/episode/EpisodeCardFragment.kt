/*
 * Shows one episode of a season as a card with a poster, a publication date, a description and
 * previous/next buttons, driven by an EpisodeCardPresenter. newInstance puts the vod and episode
 * ids into the fragment arguments, and createPresenter reads them back under the same keys. Button
 * clicks go to the presenter, which calls showEpisode and the visibility methods in return.
 * Content shares its space with a loading view and an error view. Each show/hide method switches
 * content against only one of them, so the presenter has to pair its calls, for example
 * showLoading followed by showContentHideLoading.
 */
package app.episode

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.openItemInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.text.SimpleDateFormat
import app.base.BaseFragment
import ru.nat.ektb4.R
import vod.VodEpisode
import vod.VodItemInfo

class EpisodeCardFragment : BaseFragment<EpisodeCardPresenter>(),
    EpisodeCardView {

    companion object {
        /**
         * One formatter is shared by every instance of the fragment; it prints day, full month
         * name and year, with month names in the default locale.
         */
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("dd MMMM yyyy")

        fun newInstance(vodId: String, episodeId: String): EpisodeCardFragment {
            val fragment = EpisodeCardFragment()

            val args = Bundle()
            // These keys must match the ones createPresenter reads, or the presenter receives null
            // ids.
            args.putString("EXTRA_VOD_ID", vodId)
            args.putString("EXTRA_EPISODE_ID", episodeId)
            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var contentRootView: View
    private lateinit var posterContainer: View
    private lateinit var posterView: ImageView
    private lateinit var dateView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var prevButton: View
    private lateinit var nextButton: View


    private lateinit var loadingView: View
    private lateinit var errorView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_episode_card, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
    }

    private fun bindViews(view: View) {
        initPresenter()
        contentRootView = view.findViewById(R.id.content_root)
        posterContainer = view.findViewById(R.id.poster_container)
        posterView = view.findViewById(R.id.poster)
        // Must run after posterView is assigned, because it reads that view's context and layout
        // params.
        updatePosterSize()
        dateView = view.findViewById(R.id.date_text)
        descriptionView = view.findViewById(R.id.description)
        prevButton = view.findViewById<View>(R.id.left_button).apply {
            // The ?. call makes a click do nothing while no presenter exists.
            setOnClickListener { presenter?.previousEpisode() }
        }
        nextButton = view.findViewById<View>(R.id.right_button).apply {
            setOnClickListener { presenter?.nextEpisode() }
        }

        loadingView = view.findViewById(R.id.pb_loading_indicator)
        errorView = view.findViewById(R.id.view_base_error_root)
    }

    // Sizes the poster as a 16:9 block whose width is a fraction of the screen width
    private fun updatePosterSize() {
        val context = posterView.context
        val value = TypedValue()
        // The dimension is read as a raw float (resolve = true). For example, 0.5 on a 1920 px
        // wide screen gives a width of 960.
        context.resources.getValue(R.dimen.live_block_size_coef, value, true)
        val sizeCoef = value.float
        val displayWidth = context.resources.displayMetrics.widthPixels
        val width = (displayWidth * sizeCoef).toInt()
        // Integer division happens before the multiply: 960 / 16 * 9 = 540, but 1000 / 16 * 9 = 62
        // * 9 = 558 rather than 562.5.
        val height = width / 16 * 9
        // Changes the existing params object in place instead of assigning a new one.
        val layoutParams = posterView.layoutParams
        layoutParams.width = width
        layoutParams.height = height
    }

    override fun showEpisode(
        episode: VodEpisode,
        hasPrev: Boolean,
        hasNext: Boolean
    ) {
        // The listener is replaced on every showEpisode, so a poster click opens info for the
        // episode now shown, identified by vod id, season number and episode id.
        posterContainer.setOnClickListener {
            activity?.let { openItemInfo(it, VodItemInfo(episode.vodId, episode.seasonNumber, episode.id)) }
        }
        title = episode.title
        val date = episode.publicationDate
        // An episode with no publication date shows an empty date line instead of a formatted one.
        dateView.text = if (date == null) "" else dateFormat.format(date)
        descriptionView.text = episode.description
        // With a null poster Glide is not called, so the previous episode's image stays in
        // posterView.
        episode.poster?.let { posterUrl ->
            posterView.apply {
                Glide.with(context)
                    .load(posterUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(CenterCrop())
                    .into(this)
            }
        }
        // The presenter derives these flags from the index: the first episode disables prev and
        // the last disables next.
        prevButton.isEnabled = hasPrev
        nextButton.isEnabled = hasNext
    }

    override fun getEpisodeId(): String {
        return episodeIdArgument.orEmpty()
    }

    override fun createPresenter(): EpisodeCardPresenter {
        // Missing arguments give null ids, and the presenter then shows the error view instead of
        // loading.
        val vodId = arguments?.getString("EXTRA_VOD_ID", null)
        val episodeId = arguments?.getString("EXTRA_EPISODE_ID", null)
        return EpisodeCardPresenterImpl(this, vodId, episodeId)
    }

    override fun showContentHideError() {
        contentRootView.visibility = View.VISIBLE
        // Only errorView is touched; loadingView keeps whatever visibility it had.
        errorView.visibility = View.GONE
    }

    override fun showContentHideLoading() {
        contentRootView.visibility = View.VISIBLE
        // Only loadingView is touched; errorView keeps whatever visibility it had.
        loadingView.visibility = View.GONE
    }

    override fun showError() {
        contentRootView.visibility = View.GONE
        // Hides content but leaves loadingView as it was.
        errorView.visibility = View.VISIBLE
    }

    override fun showLoading() {
        contentRootView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
    }
}
