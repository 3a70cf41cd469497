/*
 * Bridges a Flow into an Observable. Each subscription launches a coroutine that collects the
 * flow, pushes every value to the emitter, and then completes or fails it. Disposing the
 * Observable cancels that coroutine through JobDisposable.
 */
package belvaren

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class FlowSubscriber<T : Any>(
    private val source: Flow<T>,
    private val context: CoroutineContext
) : ObservableOnSubscribe<T> {
    override fun subscribe(emitter: ObservableEmitter<T>) {
        // Elements of context override Unconfined, so collection starts on the subscribing thread
        // unless context brings its own dispatcher. ATOMIC keeps the body from being skipped if
        // the job is cancelled before it starts.
        val job = GlobalScope.launch(Dispatchers.Unconfined + context, CoroutineStart.ATOMIC) {
            try {
                source.collect(object : FlowCollector<T> {
                    override suspend fun emit(value: T) {
                        emitter.onNext(value)
                    }
                })
                emitter.onComplete()
            } catch (cause: Throwable) {
                if (cause !is CancellationException) {
                    // tryOnError returns false once the downstream is gone, and the error then
                    // goes to handleException.
                    if (!emitter.tryOnError(cause)) {
                        handleException(cause, coroutineContext)
                    }
                } else {
                    emitter.onComplete()
                }
            }
        }
        emitter.setCancellable(JobDisposable(job))
    }
}
