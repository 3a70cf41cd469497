/*
 * Loads a channel's programme list and the channel itself together, caches both, and pushes them
 * to the view. Loading starts from onResume only while the cached list is empty, so a screen that
 * has already loaded does not fetch again.
 */
package app.live.epg

import app.base.BasePresenter
import app.data.ContentRepository
import app.rx.observers.ConsumerSingleObserver
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Epg
import io.reactivex.Single
import io.reactivex.functions.BiFunction

class EpgPresenterImpl(private val view: EpgView,
                       private val mediaRepository: ContentRepository,
                       private val liveId: String?) : BasePresenter(), EpgPresenter {
    private val epgs = mutableListOf<Epg>()
    private var channel: Channel? = null

    private fun loadData() {
        view.showContent()
        view.showLoading()
        // Both requests must succeed. If either fails, the zipped Single errors and the error view
        // is shown.
        val observable = Single.zip(mediaRepository.getEpgProgram(liveId),
            mediaRepository.getChannel(liveId),
            BiFunction<List<Epg>, Channel, Pair<List<Epg>, Channel>> { epgs, channel -> epgs to channel })
        execute(observable, ConsumerSingleObserver(
                ::onLoaded,
                { showLoadError() }))
    }

    private fun showLoadError() {
        view.hideLoading()
        view.showError()
    }

    private fun onLoaded(loaded: Pair<List<Epg>, Channel>) {
        epgs.clear()
        epgs.addAll(loaded.first)
        channel = loaded.second
        view.hideLoading()
        view.showEpgs(epgs)
    }

    override fun onResume() {
        super.onResume()
        if (epgs.isEmpty()) {
            loadData()
        }
    }

    /**
     * The chosen entry itself is not used: the loaded channel is opened, and nothing happens
     * before the channel has loaded.
     */
    override fun selectEpg(epg: Epg) {
        val channel = channel
        if (channel != null) {
            view.openPlayer(channel)
        }
    }
}
