// Uses internal members of kotlin and kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the block on the current stack with the completion's thread context installed.
internal fun <R, T> (suspend R.() -> T).startUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    // Debug probes may wrap the completion here, so every later resume goes to the returned
    // continuation instead of the raw one.
    val actualCompletion = probeCoroutineCreated(completion)
    val result: Any? = try {
        val context = completion.context
        // The completion context's thread-local elements are installed only for the synchronous
        // part of the block, and the finally block restores the old values even if the block
        // throws.
        val oldValue = updateThreadContext(context, null)
        try {
            // Runs the block on this thread, giving COROUTINE_SUSPENDED if it suspended or its
            // value otherwise.
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw reaches the completion as a failure instead of the caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the completion itself later, so nothing more happens here.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resume(result as T)
    }
}

/**
 * Gives COROUTINE_SUSPENDED or the scope's final value, and throws the cause if the scope ended
 * exceptionally.
 */
internal fun <T, R> resumeUndispatchedWithResult(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    // The scope must be attached to its parent job before the block starts; coroutines 1.10 does
    // that when the scope is made.
    val result: Any? = try {
        // The scope is the completion, so a block that suspends completes the scope later instead
        // of returning here.
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        // A synchronous throw becomes a failed state that makeCompletingOnce handles like any
        // other failure.
        CompletedExceptionally(e)
    }

    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompletingOnce(result)
    // Children are still running, so the scope finishes later and the caller must suspend.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        val uCont = scope.uCont
        // With stack-trace recovery on and a frame available, the cause is rebuilt to include the
        // caller's frame.
        throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(cause, uCont) else cause
    }
    return state.unboxState()
}
