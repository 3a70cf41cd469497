/*
 * Stand-in for androidx paging-rxjava2's toObservable extension (not served by Maven Central), in
 * Kotlin because Kotlin code calls it as an extension with named arguments; RxPagedListBuilder (Java)
 * does the work.
 */
package androidx.paging

import io.reactivex.Observable
import io.reactivex.Scheduler

fun <Key, Value> DataSource.Factory<Key, Value>.toObservable(
    pageSize: Int,
    initialLoadKey: Key? = null,
    boundaryCallback: PagedList.BoundaryCallback<Value>? = null,
    fetchScheduler: Scheduler? = null,
    notifyScheduler: Scheduler? = null
): Observable<PagedList<Value>> {
    val builder = RxPagedListBuilder(this, pageSize)
        .setInitialLoadKey(initialLoadKey)
        .setBoundaryCallback(boundaryCallback)
    fetchScheduler?.let { builder.setFetchScheduler(it) }
    notifyScheduler?.let { builder.setNotifyScheduler(it) }
    return builder.buildObservable()
}
