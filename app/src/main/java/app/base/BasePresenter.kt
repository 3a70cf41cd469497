/*
 * Keeps a presenter's view state and its Rx subscriptions. BaseFragment drives the lifecycle
 * calls: onViewAttached sets the flag and runs onBindView and then restoreView, onViewDetached
 * clears the flag, and onPause clears resumed and calls reset. Every subscribe helper subscribes
 * on the io scheduler, delivers on the main thread and adds the observer to one
 * CompositeDisposable. reset clears that composite rather than disposing it, so new subscriptions
 * can still be added after a pause. runOnView and its other names run view work only while the
 * attached flag is set.
 */
package app.base

import base.BaseItem
import com.galbero.natbase.data.entity.ServiceItem
import base.Presenter
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableMaybeObserver
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Base of the screen presenters. Requests run on the io scheduler and answer on the main thread;
 * every subscription is kept until the screen pauses, and reset() drops them all.
 */
abstract class BasePresenter : Presenter {
    /**
     * Shared by every subscribe helper; clearing it disposes the observers, so their callbacks
     * stop arriving once the screen pauses.
     */
    private val disposables = CompositeDisposable()

    private var viewAttached = false
    private var resumed = false

    /**
     * True between the view's attach and detach.
     */
    val isAttached: Boolean
        get() = viewAttached

    fun isViewAttached(): Boolean = viewAttached

    fun isReady(): Boolean = viewAttached

    fun isResumed(): Boolean = resumed

    /**
     * Marks the view attached, then lets the subclass bind and restore it.
     */
    override fun onViewAttached() {
        // The flag is set before onBindView, so runOnView calls made during binding already run.
        viewAttached = true
        onBindView()
        restoreView()
    }

    override fun onViewDetached() {
        // The subscriptions are left alone here; onPause comes before a view is destroyed and has
        // already cleared them.
        viewAttached = false
    }

    override fun onStart() {
    }

    override fun onResume() {
        resumed = true
    }

    /**
     * Pausing drops the running requests and timers; onResume starts what the screen needs again.
     */
    override fun onPause() {
        resumed = false
        // A subclass that overrides reset must call super, or its subscriptions outlive the pause.
        reset()
    }

    /**
     * The screens' presenters run a handed-back command as executeCommand.
     */
    override fun onCommand(command: BaseItem) {
        executeCommand(command)
    }

    open fun executeCommand(command: BaseItem) {
    }

    /**
     * The service a purchase chose, handed on before its command.
     */
    open fun onServiceItemChanged(service: ServiceItem) {
    }

    /**
     * Called with the view attached, to show what the presenter already holds.
     */
    open fun onBindView() {
    }

    open fun restoreView() {
    }

    open fun reset() {
        clearDisposables()
    }

    fun clearDisposables() {
        disposables.clear()
    }

    /**
     * Runs the action only while the view is attached; otherwise it is dropped.
     */
    fun runOnView(action: () -> Unit) {
        if (viewAttached) {
            action()
        }
    }

    /**
     * runWithView, runWhenReady, whenPrepared and runSafely are other names for runOnView.
     */
    fun runWithView(action: () -> Unit) = runOnView(action)

    fun runWhenReady(action: () -> Unit) = runOnView(action)

    fun whenPrepared(action: () -> Unit) = runOnView(action)

    fun runSafely(action: () -> Unit) = runOnView(action)

    fun <T> subscribeSingle(single: Single<T>, observer: DisposableSingleObserver<T>): Disposable =
        keep(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer))

    /**
     * subscribe and execute are other names for subscribeSingle.
     */
    fun <T> subscribe(single: Single<T>, observer: DisposableSingleObserver<T>): Disposable =
        subscribeSingle(single, observer)

    fun <T> execute(single: Single<T>, observer: DisposableSingleObserver<T>): Disposable =
        subscribeSingle(single, observer)

    fun <T> subscribeMaybe(maybe: Maybe<T>, observer: DisposableMaybeObserver<T>): Disposable =
        keep(maybe.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer))

    fun <T> subscribeObservable(observable: Observable<T>, observer: DisposableObserver<T>): Disposable =
        keep(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer))

    fun subscribeCompletable(completable: Completable, observer: DisposableCompletableObserver): Disposable =
        keep(completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer))

    /**
     * Returns the same disposable so a caller can cancel one request early; a disposed one stays
     * in the composite until the next clear.
     */
    private fun keep(disposable: Disposable): Disposable {
        disposables.add(disposable)
        return disposable
    }
}
