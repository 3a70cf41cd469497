/*
 * The lifecycle calls a screen's fragment forwards (attach and detach, start, resume, pause), plus
 * commands from the host.
 */
package base

/**
 * What a screen's fragment tells its presenter; app.base.BasePresenter implements each call.
 */
interface Presenter {
    /**
     * The fragment's view exists and is bound; called once per view, before onStart.
     */
    fun onViewAttached()

    fun onViewDetached()

    fun onStart()

    fun onResume()

    fun onPause()

    /**
     * A command handed back by the host, for example after sign-in or a purchase.
     */
    fun onCommand(command: BaseItem)
}
