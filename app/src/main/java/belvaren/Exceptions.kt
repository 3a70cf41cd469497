@file:OptIn(InternalCoroutinesApi::class)

package belvaren

import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

/**
 * Hands [cause] to RxJava's global error handler; if that handler throws, [cause] goes to the
 * coroutine exception handling of [context] instead. Cancellations are ignored.
 */
internal fun handleException(cause: Throwable, context: CoroutineContext) {
    // Cancellation is normal coroutine shutdown, not an error to report.
    if (cause is CancellationException) {
        return
    }

    try {
        RxJavaPlugins.onError(cause)
    } catch (handlerException: Throwable) {
        handleCoroutineException(context, cause)
    }
}
