/*
 * Shows the detail card of one video item and passes the user's actions to a presenter. The
 * fragment is built through create, which stores the item info in its arguments. createPresenter
 * reads that info back, and the presenter then drives the screen through the VodItemView
 * callbacks: showItem, the loading, error and payment toggles, and the purchase or authorization
 * requests. Views are looked up once in onViewCreated, so the callbacks expect the view to exist
 * by then. A series' seasons become collapsible horizontal episode lists, tracked in seasonBlocks
 * by season order so that opening one season closes the others.
 */
package app.vod

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.collection.SparseArrayCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import base.BaseItem
import app.core.openVodItem
import app.ui.adapter.EpisodeAdapter
import decoration.SpacingItemDecoration
import app.ui.extensions.indexOfChildWithId
import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroEpisode
import com.galbero.nat.obretro.data.entity.ObretroGenre
import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter
import com.galbero.nat.obretro.data.entity.ObretroVodItem
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.nat.obretro.data.entity.ObretroVodSeason
import com.galbero.natbase.ui.activity.main.MainActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import ru.nat.ektb4.R

class VodDetailFragment : BaseFragment<VodDetailPresenter>(), VodItemView {

    /**
     * Switches between the watch button and a payment-waiting child, fading between them with the
     * animations set in bindViews.
     */
    private lateinit var paymentAnimator: ViewAnimator
    private lateinit var clockLoading: View
    private lateinit var errorView: View
    private lateinit var posterView: ImageView
    private lateinit var vodTitleView: TextView
    private lateinit var vodDescriptionView: TextView
    private lateinit var vodRatingView: TextView
    private lateinit var vodDurationView: TextView
    private lateinit var vodYearView: TextView
    private lateinit var vodGenreView: TextView
    private lateinit var seeButton: Button
    private lateinit var seeTrailerButton: Button
    private lateinit var seasonsContainer: LinearLayout

    override fun getScreenName(): String = ""

    /**
     * Maps a season's order (0 when the order is null) to that season's episode list. A later
     * season with the same key replaces the earlier entry, and only the seasons kept here are
     * touched when seasons are expanded or collapsed.
     */
    private val seasonBlocks = SparseArrayCompat<RecyclerView>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_obretro_vod_card, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
    }


    private fun bindViews(view: View) {
        initActionBar()

        paymentAnimator = view.findViewById(R.id.btn_payment_detail_card)
        paymentAnimator.setInAnimation(paymentAnimator.context, R.anim.fade_in)
        paymentAnimator.setOutAnimation(paymentAnimator.context, R.anim.fade_out)
        clockLoading = view.findViewById(R.id.loading_clock_indicator)
        errorView = view.findViewById(R.id.view_base_error_root)
        posterView = view.findViewById(R.id.vod_item_poster)
        vodTitleView = view.findViewById(R.id.tv_film_title)
        vodYearView = view.findViewById(R.id.tv_film_year_and_country)
        vodGenreView = view.findViewById(R.id.tv_film_genre)
        vodDurationView = view.findViewById(R.id.tv_film_duration)
        vodRatingView = view.findViewById(R.id.tv_film_rating)
        vodDescriptionView = view.findViewById(R.id.tv_description)

        seeButton = view.findViewById(R.id.btn_see_film)
        seeButton.setOnClickListener { btnSeeClicked() }
        seeTrailerButton = view.findViewById(R.id.btn_see_trailer)
        seeTrailerButton.setOnClickListener { btnSeeTrailerClicked() }

        seasonsContainer = view.findViewById(R.id.seasons_container)
        // Clears old season blocks so that the childCount check in addSeasonBlock marks only the
        // first season of this item as expanded.
        seasonsContainer.removeAllViews()
    }


    override fun createPresenter(): VodDetailPresenter {
        // The key must match the one written in create, so the fragment has to be built through
        // create or it fails here with IllegalStateException.
        val info = arguments?.getParcelable<ObretroVodItemInfo>("EXTRA_OBRETRO_VOD_ITEM_INFO")
                ?: throw IllegalStateException("info can not be null")

        return VodItemPresenter(this, info)
    }


    override fun showItem(vodItem: ObretroVodItem) {
        vodTitleView.text = vodItem.title
        // The description is parsed as HTML, and a null description becomes an empty string first.
        vodDescriptionView.text = HtmlCompat.fromHtml(vodItem.description.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        vodRatingView.text = buildRatingText(vodItem)
        vodDurationView.text = buildDurationText(vodItem)

        seeTrailerButton.visibility = if (vodItem.hasTrailer) View.VISIBLE else View.GONE

        showCountries(vodItem)
        showGenres(vodItem)

        Glide.with(posterView)
                .load(vodItem.listPoster)
                .apply(RequestOptions().transform(CenterCrop()))
                .placeholder(R.drawable.centered_time)
                .error(R.drawable.centered_sad_smile)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(posterView)

        // Each call appends season blocks and never clears the container, so the blocks start from
        // an empty container only because bindViews emptied it.
        if (vodItem.hasSeasons) {
            showSeasons(vodItem)
        }
    }


    override fun showPurchaseRequired() {
        seeButton.setText(R.string.detail_see_button_label_est)
    }


    override fun showPurchased() {
        seeButton.setText(R.string.detail_see_button_label_watch)
    }


    override fun showError() {
        errorView.visibility = View.VISIBLE
    }


    override fun hideError() {
        errorView.visibility = View.GONE
    }


    override fun showPaymentLoading() {
        // If the animator has no child with that id, nothing changes, and its visibility is left
        // as it was.
        paymentAnimator.indexOfChildWithId(R.id.waiting_complete_indent_payment)?.let {
            paymentAnimator.visibility = View.VISIBLE
            paymentAnimator.displayedChild = it
        }
    }


    override fun hideProgress() {
        // Returns the animator to the watch-button child. The clock indicator is handled
        // separately by hideLoading.
        paymentAnimator.indexOfChildWithId(R.id.btn_see_film)?.let {
            paymentAnimator.visibility = View.VISIBLE
            paymentAnimator.displayedChild = it
        }
    }


    override fun showLoading() {
        clockLoading.visibility = View.VISIBLE
    }


    override fun hideLoading() {
        clockLoading.visibility = View.GONE
    }


    override fun requestPurchase(command: BaseItem) {
        val activity = this.activity
        // A request from any host other than MainActivity is dropped with no feedback.
        if (activity is MainActivity) {
            activity.showBuyDialog(command)
        }
    }


    override fun requestAuthorization(command: BaseItem) {
        val activity = this.activity
        if (activity is MainActivity) {
            activity.showAuthorization(command)
        }
    }


    override fun showGenres(vodItem: ObretroVodItem, genres: List<ObretroGenre>?) {
        // A null genre list sets the text to null, and an empty list gives an empty string.
        vodGenreView.text = genres?.let(::buildGenreText)
    }


    override fun showCountries(vodItem: ObretroVodItem, countries: List<ObretroVideoCountryFilter>?) {
        vodYearView.text = buildYearCountryText(vodItem, countries)
    }


    override fun showCategory(vodItem: ObretroVodItem, category: ObretroCategory?) {
        setToolbarTitle(category?.title)
    }


    override fun openPlayer(info: ObretroVodItemInfo) {
        activity?.let { openVodItem(it, info) }
    }


    /**
     * Joins whichever ratings are non-blank. For example, ratings "7.5" and "8.0" give "<first
     * label> - 7.5, <second label> - 8.0", while only the second rating gives "<second label> -
     * 8.0" with no leading comma.
     */
    private fun buildRatingText(vodItem: ObretroVodItem): String {
        return buildString {
            if (!vodItem.kinopoiskRating.isNullOrBlank()) {
                append("${getString(R.string.detail_video_kinopoisk)} - ${vodItem.kinopoiskRating}")
            }
            if (!vodItem.imdbRating.isNullOrBlank()) {
                if (isNotEmpty()) append(", ")

                append("${getString(R.string.detail_video_imdb)} - ${vodItem.imdbRating}")
            }
        }
    }


    /**
     * Duration and age limit are each optional. 120 minutes with age limit 16 gives the formatted
     * minutes string followed by ", 16+", and age limit 16 alone gives "16+".
     */
    private fun buildDurationText(vodItem: ObretroVodItem): String {
        return buildString {
            vodItem.durationInMinutes?.let {
                append(getString(R.string.amediateka_duration_minutes, it.toString()))
            }
            vodItem.ageLimit?.let {
                if (isNotEmpty()) {
                    append(", ")
                }
                append(it.toString() + "+")
            }
        }
    }


    private fun buildGenreText(genres: List<ObretroGenre>): String {
        return genres.joinToString(", ") { it.title }
    }


    /**
     * Year "1999" with countries A and B gives "1999, A, B". An empty or null country list adds
     * nothing, and a blank year leaves just "A, B".
     */
    private fun buildYearCountryText(vodItem: ObretroVodItem, countries: List<ObretroVideoCountryFilter>?): String {
        return buildString {
            if (!vodItem.year.isNullOrBlank()) {
                append(vodItem.year)
            }
            if (!countries.isNullOrEmpty()) {
                if (isNotEmpty()) {
                    append(", ")
                }

                append(countries.joinToString(separator = ", ") { it.title })
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun addSeasonBlock(season: ObretroVodSeason) {
        val inflater = LayoutInflater.from(seasonsContainer.context)
        val seasonBlock = inflater.inflate(R.layout.view_detail_serial_season_block, seasonsContainer, false)

        val seasonRecycler = seasonBlock.findViewById<RecyclerView>(R.id.serials_season)
        seasonRecycler.layoutManager = LinearLayoutManager(seasonRecycler.context, LinearLayoutManager.HORIZONTAL, false)
        // Spaces out the episode cards using the small common padding.
        seasonRecycler.addItemDecoration(SpacingItemDecoration(seasonRecycler.resources.getDimensionPixelSize(R.dimen.padding_common_small), true))


        EpisodeAdapter { episode -> playEpisode(season, episode) }.apply {
            // The season's episodes must not be null here, because !! throws NullPointerException
            // otherwise.
            setItems(season.episodes!!.toList())
        }.also {
            seasonRecycler.adapter = it
        }

        val toggleButton = seasonBlock.findViewById<ImageView>(R.id.collapse_button)
        toggleButton.tag = season.order
        toggleButton.setOnClickListener { onSeasonToggleClicked(season, seasonRecycler, toggleButton, it) }

        // Stores the toggle icon on the recycler, so onSeasonToggleClicked, which walks only
        // seasonBlocks, can update every block's arrow.
        seasonRecycler.setTag(R.id.toggle_season_icon_key, toggleButton)


        // Tapping anywhere on the block header acts like tapping its arrow.
        seasonBlock.setOnClickListener { onSeasonHeaderClicked(toggleButton, it) }

        val seasonTitle = seasonBlock.findViewById<TextView>(R.id.title)
        seasonTitle.text = "${getString(R.string.detail_serial_season_title)} ${season.order}"

        // Seasons whose order is null all share key 0, so only the last of them stays reachable
        // through the map.
        seasonBlocks.put(season.order ?: 0, seasonRecycler)

        // The first season block is expanded by default
        if (seasonsContainer.childCount == 0) {
            seasonRecycler.visibility = View.VISIBLE
            toggleButton.setImageResource(R.drawable.ic_arrow_up)
        }
        // The block is added after the childCount check, so that check counts only the blocks
        // added before this one.
        seasonsContainer.addView(seasonBlock)
    }


    private fun showSeasons(item: ObretroVodItem) {
        // Seasons whose isEmpty is true are dropped, and no blocks are built when nothing remains.
        val seasons = item.seasons?.filterNot(ObretroVodSeason::isEmpty)
        if (!seasons.isNullOrEmpty()) {
            seasons.forEach(::addSeasonBlock)
        }
    }


    private fun btnSeeClicked() {
        // Playback is requested only when the fragment passes isInactive and is resumed.
        // playEpisode uses the same check.
        if (!isInactive() && isResumed) {
            presenter?.onWatchRequested()
        }
    }


    private fun btnSeeTrailerClicked() {
        // Unlike the watch button, the trailer only checks isInactive and not isResumed.
        if (isInactive()) {
            return
        }
        presenter?.onTrailerRequested()
    }


    @Suppress("UNUSED_PARAMETER")
    private fun onSeasonToggleClicked(
            season: ObretroVodSeason,
            seasonList: RecyclerView,
            seasonSwitcher: ImageView,
            view: View) {

        // Collapses the season if its list is visible, otherwise expands it and closes the rest.
        // With seasons 1, 2 and 3 and season 1 open, tapping season 3 finds its list hidden, so
        // the loop hides 1 and 2 with down arrows and shows 3 with an up arrow.
        if (seasonBlocks.get(season.order ?: 0)?.visibility == View.VISIBLE) {
            seasonList.visibility = View.GONE
            seasonSwitcher.setImageResource(R.drawable.ic_arrow_down)
        } else {
            // Expand the selected season and collapse all the others
            var i = 0
            val count = seasonBlocks.size()
            if (count > 0) {
                // Visits map positions 0 to count-1 once each. The keys are season orders and the
                // values are the episode lists.
                while (true) {
                    val next = i + 1

                    val index = seasonBlocks.keyAt(i)
                    val groupList = seasonBlocks.valueAt(i)
                    val iconButton = groupList.getTag(R.id.toggle_season_icon_key) as ImageView

                    if (index == season.order) {
                        groupList.visibility = View.VISIBLE
                        iconButton.setImageResource(R.drawable.ic_arrow_up)
                    } else {
                        groupList.visibility = View.GONE
                        iconButton.setImageResource(R.drawable.ic_arrow_down)
                    }

                    if (next < count)
                        i = next
                    else
                        break
                }
            }
        }
    }


    @Suppress("UNUSED_PARAMETER")
    private fun onSeasonHeaderClicked(
            seasonSwitcher: ImageView,
            view: View) {
        // Routes the header click through the arrow's listener, so both share one toggle path.
        seasonSwitcher.performClick()
    }


    private fun playEpisode(season: ObretroVodSeason, episode: ObretroEpisode) {
        if (!isInactive() && isResumed) {
            presenter?.onEpisodeRequested(season, episode)
        }
    }


    companion object {

        /**
         * Stores the info under the same key that createPresenter reads. This is the intended way
         * to build the fragment.
         */
        fun create(info: ObretroVodItemInfo): VodDetailFragment {
            return VodDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_OBRETRO_VOD_ITEM_INFO", info)
                }
            }
        }
    }
}
