/*
 * Turns a Flow into RxJava streams: toFlowable goes through the reactive Publisher adapter, which
 * honours downstream demand, while toObservable pushes values through FlowSubscriber without
 * backpressure.
 */
package belvaren

import io.reactivex.Flowable
import io.reactivex.Observable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.reactive.asPublisher

fun <T : Any> Flow<T>.toFlowable(
    context: CoroutineContext = EmptyCoroutineContext
): Flowable<T> {
    return Flowable.fromPublisher(asPublisher(context))
}


fun <T : Any> Flow<T>.toObservable(
    context: CoroutineContext = EmptyCoroutineContext
): Observable<T> {
    return Observable.create(FlowSubscriber(this, context))
}
