/*
 * Drives a video-on-demand detail screen. On resume it fetches the item by the id in info unless
 * one is already held, shows it, then fetches its countries, genres and categories and reads the
 * payment state. The loaded vodItem and the current serviceItem are the shared state. Every play
 * request builds an OpenPlayerCommand from vodItem, so the item must be loaded first or building
 * throws. Playback then passes through openPlayer, which checks the session and either asks the
 * view for authorization or hands the command to deliverCommand, which opens the player or
 * requests a purchase depending on serviceItem.
 */
package app.vod

import app.core.provideObretroRepository
import app.core.provideProfileRepository
import app.data.AccountRepository
import app.obretro.ObretroRepository
import app.rx.observers.CallbackMaybeObserver
import app.rx.observers.CallbackObserver
import app.rx.observers.ConsumerSingleObserver as CallbackSingleObserver
import com.galbero.nat.obretro.data.entity.ObretroEpisode
import com.galbero.nat.obretro.data.entity.ObretroVodItem
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.nat.obretro.data.entity.ObretroVodSeason
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.entity.isStatusOn
import command.OpenPlayerCommand
import io.reactivex.Maybe
import base.BaseItem
import app.base.BasePresenter

class VodItemPresenter(private val view: VodItemView,
                       private val info: ObretroVodItemInfo) : BasePresenter(), VodDetailPresenter {

    private val obretroRepository: ObretroRepository = provideObretroRepository()

    private val profileRepository: AccountRepository = provideProfileRepository()

    /**
     * Null until a payment read yields a service, and reset to null when the read completes empty
     * or fails; onServiceItemChanged can also replace it.
     */
    private var serviceItem: ServiceItem? = null

    private var vodItem: ObretroVodItem? = null

    override fun onWatchRequested() {
        openPlayer(buildVodInfo(false))
    }

    /**
     * A trailer goes straight to the view, without the session or purchase checks that openPlayer
     * applies.
     */
    override fun onTrailerRequested() {
        val command = buildVodInfo(true)
        view.openPlayer(command.info)
    }

    override fun executeCommand(command: BaseItem) {
        if (command is OpenPlayerCommand) {
            // The payment state was read before the sign-in or purchase, so it is read again first.
            subscribeToPayment { openPlayer(command) }
        }
    }

    // Opens the player directly while the bought service is active, otherwise asks for a purchase.
    private fun <T : BaseItem> deliverCommand(command: T) {
        if (serviceItem != null && serviceItem!!.isStatusOn()) {
            when (command) {
                is OpenPlayerCommand -> view.openPlayer(command.info)
            }
            return
        }
        view.requestPurchase(command)
    }

    /**
     * For a serial that is not a trailer, picks the season with the lowest non-null order, then
     * that season's episode with the lowest non-null order. For example, seasons ordered 2 and 1
     * give season 1, and its episodes ordered 3 and 1 give episode 1. Trailers and non-serials
     * leave both orders null.
     */
    private fun buildVodInfo(isTrailer: Boolean): OpenPlayerCommand {
        val vodItem = vodItem ?: throw IllegalStateException("vod item is null")
        var seasonOrder: Int? = null
        var episodeOrder: Int? = null
        if (vodItem.isSerial && !isTrailer) {
            seasonOrder = vodItem.seasons?.filter { it.order != null }?.minBy { it.order!! }?.order
        }
        if (vodItem.isSerial && !isTrailer) {
            // If no season had an order, seasonOrder is null, so find matches the first season
            // whose order is also null.
            val season = vodItem.seasons?.find { it.order == seasonOrder }
            val episode = season?.episodes?.filter { it.order != null }?.minBy { it.order!! }
            episodeOrder = episode?.order
        }
        val info = ObretroVodItemInfo(
                id = vodItem.id,
                isSerial = vodItem.isSerial,
                isTrailer = isTrailer,
                seasonOrder = seasonOrder,
                episodeOrder = episodeOrder
        )
        return OpenPlayerCommand(info)
    }

    /**
     * Takes the orders from the chosen season and episode as they are, and leaves isTrailer at its
     * default.
     */
    private fun buildEpisodeInfo(season: ObretroVodSeason, episode: ObretroEpisode): OpenPlayerCommand {
        val vodItem = vodItem ?: throw IllegalStateException("vod item is null")
        val info = ObretroVodItemInfo(
                id = vodItem.id,
                isSerial = vodItem.isSerial,
                seasonOrder = season.order,
                episodeOrder = episode.order
        )
        return OpenPlayerCommand(info)
    }

    override fun onEpisodeRequested(season: ObretroVodSeason, episode: ObretroEpisode) {
        openPlayer(buildEpisodeInfo(season, episode))
    }

    override fun onStart() {
        super.onStart()
        // Only shows an item that is already loaded again; the first load happens in onResume.
        if (vodItem != null) {
            whenPrepared {
                view.showItem(vodItem!!)
            }
        }
    }

    private fun openPlayer(command: OpenPlayerCommand) {
        // An error from the session check reaches the empty callback, so the command is dropped
        // and nothing opens.
        subscribeSingle(profileRepository.checkSession(), CallbackSingleObserver<Boolean>({ isAuthorized ->
            if (isAuthorized) {
                deliverCommand(command)
            } else {
                view.requestAuthorization(command)
            }
        }, {}))
    }

    private val hasVodItem: Boolean
        get() = vodItem != null

    override fun onResume() {
        super.onResume()
        // The first resume fetches the item; later resumes reuse it but refresh its details and
        // the payment state.
        if (!hasVodItem) {
            load(info)
        } else {
            vodItem!!.run {
                loadVodDetails(this)
            }
            subscribeToPayment()
        }
    }

    /**
     * Emits the user's service only while the session is active; a signed-out user completes
     * empty, which subscribeToPayment handles like no purchase.
     */
    private fun boughtService(): Maybe<ServiceItem> = profileRepository.checkSession()
            .flatMapMaybe { authorized ->
                if (authorized) {
                    profileRepository.observeServices()
                } else {
                    Maybe.empty()
                }
            }

    private fun subscribeToPayment(then: () -> Unit = {}) {
        view.showPaymentLoading()
        // Success, empty completion and error all end by calling then, so a replayed command runs
        // after the payment state is refreshed, whatever the outcome.
        subscribeMaybe(boughtService(), CallbackMaybeObserver<ServiceItem>({ onPaymentReceived(it); then() }, { onPaymentEmpty(); then() }, {
            onPaymentEmpty()
            then()
        }))
    }

    private fun onPaymentEmpty() {
        serviceItem = null
        view.showPurchaseRequired()
        view.hideProgress()
    }

    private fun onPaymentReceived(service: ServiceItem) {
        serviceItem = service
        // A service whose status is off is still stored, so deliverCommand will ask for a purchase
        // rather than open the player.
        if (service.isStatusOn()) {
            view.showPurchased()
        } else {
            view.showPurchaseRequired()
        }
        view.hideProgress()
    }

    override fun onServiceItemChanged(service: ServiceItem) {
        serviceItem = service
    }

    private fun load(info: ObretroVodItemInfo) {
        view.hideError()
        view.showLoading()
        // On error vodItem stays null, so the next onResume tries the fetch again.
        subscribeSingle(obretroRepository.getVodItem(info.id), CallbackSingleObserver<ObretroVodItem>(::onVodItemLoaded, {
            view.hideLoading()
            view.showError()
        }))
    }

    private fun onVodItemLoaded(item: ObretroVodItem) {
        vodItem = item
        view.hideLoading()
        view.showItem(item)
        loadVodDetails(item)
        subscribeToPayment()
    }

    private fun loadVodDetails(item: ObretroVodItem) {
        subscribeObservable(obretroRepository.getCountryFiltersByIds(item.countries), CallbackObserver({
            view.showCountries(item, it)
        }))
        subscribeObservable(obretroRepository.getGenresByIds(item.genres), CallbackObserver({
            view.showGenres(item, it)
        }))
        subscribeObservable(obretroRepository.getCategoriesByIds(item.categories), CallbackObserver({
            // Only the first category is shown; an empty list shows none.
            if (it.isNotEmpty()) {
                view.showCategory(item, it[0])
            }
        }))
    }

}
