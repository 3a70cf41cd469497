/*
 * Adapts an RxJava Scheduler into a coroutine dispatcher. Dispatched blocks run through
 * scheduleDirect, and delay() schedules a timed task that resumes the continuation.
 */
@file:OptIn(InternalCoroutinesApi::class)

package belvaren

import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi

/**
 * Dispatches execution onto a given RxJava scheduler and implements delay
 */
class RxScheduler(
    private val scheduler: Scheduler
) : CoroutineDispatcher(), Delay {

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        scheduler.scheduleDirect(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val disposable = scheduler.scheduleDirect(Runnable {
            // This runs on the scheduler's own thread, so resuming undispatched with this
            // dispatcher avoids a second hop through dispatch.
            with(continuation) { this@RxScheduler.resumeUndispatched(Unit) }
        }, timeMillis, TimeUnit.MILLISECONDS)
        continuation.disposeOnCancellation(disposable)
    }

    /**
     * Two instances are equal only when they wrap the same Scheduler object, and hashCode uses
     * that object's identity to match.
     */
    override fun equals(other: Any?) = other is RxScheduler && other.scheduler === scheduler
    override fun hashCode() = System.identityHashCode(scheduler)
    override fun toString() = scheduler.toString()
}
