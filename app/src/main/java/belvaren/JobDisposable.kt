package belvaren

import io.reactivex.functions.Cancellable
import kotlinx.coroutines.Job

/**
 * Cancels the wrapped job when Rx cancels the emitter.
 */
internal class JobDisposable(private val disposable: Job) : Cancellable {
    /**
     * Runs when Rx disposes the emitter and cancels the wrapped job.
     */
    override fun cancel() {
        disposable.cancel()
    }
}
