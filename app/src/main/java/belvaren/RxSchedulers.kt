/*
 * Wraps this Rx scheduler in a new RxScheduler coroutine dispatcher.
 */
package belvaren

import io.reactivex.Scheduler

fun Scheduler.asCoroutineDispatcher(): RxScheduler {
    return RxScheduler(this)
}
