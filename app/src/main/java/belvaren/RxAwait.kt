/*
 * Suspending bridges from RxJava Single and Maybe sources. Each one subscribes, resumes the
 * coroutine with the value, default or error, and disposes the Rx subscription if the waiting
 * coroutine is cancelled.
 */
package belvaren

import io.reactivex.MaybeObserver
import io.reactivex.MaybeSource
import io.reactivex.SingleObserver
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the source emits or completes; returns null when it completes without a value.
 */
suspend fun <T> MaybeSource<T>.awaitMaybeOrNull(): T? = (this as MaybeSource<T?>).awaitMaybeOrDefault(null)

/**
 * Suspends until the Single succeeds or fails, and rethrows its error to the caller.
 */
suspend fun <T> SingleSource<T>.awaitSingle(): T = suspendCancellableCoroutine { cont ->
    this.subscribe(object : SingleObserver<T> {
        override fun onError(error: Throwable) {
            cont.resumeWithException(error)
        }

        // The value is typed T & Any, so it is never null and satisfies T without a cast.
        override fun onSuccess(value: T & Any) {
            cont.resume(value)
        }

        override fun onSubscribe(disposable: Disposable) {
            cont.disposeOnCancellation(disposable)
        }
    })
}

/**
 * Suspends until the source emits or completes; returns [defaultValue] when it completes without a value.
 */
suspend fun <T> MaybeSource<T>.awaitMaybeOrDefault(defaultValue: T): T = suspendCancellableCoroutine { cont ->
    this.subscribe(object : MaybeObserver<T> {
        override fun onComplete() {
            cont.resume(defaultValue)
        }

        override fun onError(error: Throwable) {
            cont.resumeWithException(error)
        }

        override fun onSuccess(value: T & Any) {
            cont.resume(value)
        }

        override fun onSubscribe(disposable: Disposable) {
            cont.disposeOnCancellation(disposable)
        }
    })
}


/**
 * Registers dispose as a cancellation handler, so cancelling the suspended coroutine also stops
 * the upstream Rx work; RxScheduler uses this to drop a pending delayed task.
 */
fun CancellableContinuation<*>.disposeOnCancellation(disposable: Disposable) {
    invokeOnCancellation {
        disposable.dispose()
    }
}
