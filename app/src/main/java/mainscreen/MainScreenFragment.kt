/*
 * Loads the main page screen from the content repository on an io thread and passes it, on the
 * main thread, to the host's showScreen. The host is taken from the attached context and dropped
 * on detach. The single subscription is cleared when the view is destroyed, so a result that
 * arrives later is discarded. A failure picks the host's network or general error dialog, and
 * stop() starts the same load again.
 */
package mainscreen

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.core.getContentRepository
import app.player.commands.StopCommand
import base.Presenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ru.nat.ektb4.R
import java.io.IOException

/**
 * The start screen: requests the main screen's blocks and hands the screen to the host. A failed
 * request shows the host's no-connection or error dialog, whose retry comes back as stop().
 */
class MainScreenFragment : BaseFragment<Presenter>(), StoppableFragment {
    private val disposables = CompositeDisposable()
    private var callbacks: MainCallbacks? = null

    override fun createPresenter(): Presenter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement MainCallbacks leaves this null, and every result and
        // error is then dropped.
        callbacks = context as? MainCallbacks
    }

    override fun onDetach() {
        callbacks = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadScreen()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * The error dialogs' retry: the screen is requested again.
     */
    override fun stop() {
        loadScreen()
    }

    private fun loadScreen() {
        // Clearing first drops any request still in flight, so a retry never delivers two screens.
        disposables.clear()
        disposables.add(getContentRepository().getPageScreen("main")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callbacks?.showScreen(it) }, { onLoadFailed(it) }))
    }

    private fun onLoadFailed(error: Throwable) {
        if (error is IOException) {
            callbacks?.showNetworkError(StopCommand())
        } else {
            callbacks?.showGeneralError(error)
        }
    }
}
