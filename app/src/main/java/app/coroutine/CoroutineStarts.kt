package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Creates a coroutine from this block and resumes it through its interceptor in a cancellable way.
 * A failure while starting is passed to [completion].
 */
@InternalCoroutinesApi
fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    // Anything thrown while creating, intercepting or dispatching the first step reaches
    // completion as a failure instead of propagating to the caller.
    try {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

/**
 * Creates a coroutine from this block with the given [receiver] and resumes it through its
 * interceptor in a cancellable way. A failure while starting is passed to [completion].
 *
 * @param receiver the coroutine receiver.
 * @param onCancellation not used: coroutines 1.10 resumes without a cancellation handler.
 */
@InternalCoroutinesApi
fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // The receiver becomes the block's `this`.
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

/**
 * Resumes this continuation through its interceptor in a cancellable way.
 * A failure while starting is passed to [completion].
 */
@InternalCoroutinesApi
fun Continuation<Unit>.startCoroutineIntercepted(completion: Continuation<*>) {
    // Here the continuation already exists, so only interception and resume can throw. Completion
    // is a separate continuation of any type.
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
