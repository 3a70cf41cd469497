package app.rx.observers

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** True when the disposable is null or already disposed. */
val Disposable?.isDisposed: Boolean
    get() = this == null || isDisposed

/**
 * Lets callers write disposables += subscription to add it to the composite.
 */
operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}
