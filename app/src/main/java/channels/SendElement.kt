// Uses internal members of kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")
@file:OptIn(InternalCoroutinesApi::class)

package channels

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.ASSERTIONS_ENABLED
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.RESUME_TOKEN
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.internal.Symbol

open class SendElement<E>(
    private val element: E,
    @JvmField val continuation: CancellableContinuation<Unit>
) : Send() {
    override fun getElement(): E = element
    override fun completeResumeSend() = continuation.completeResume(RESUME_TOKEN)
    /**
     * A send to a closed channel fails the suspended sender with the channel's send exception.
     */
    override fun resumeSendClosed(closed: Closed<*>) = continuation.resumeWithException(closed.sendException)
    /**
     * Any non-null token from the continuation is returned as RESUME_TOKEN, the only value the assertion
     * allows. A null token is passed through as null.
     */
    override fun tryResumeSend(otherOp: Any?): Symbol? {
        val token = continuation.tryResume(Unit, null)
        if (token != null) {
            // the only other possible result
            if (ASSERTIONS_ENABLED && token !== RESUME_TOKEN) throw AssertionError()
            return RESUME_TOKEN
        }
        return null
    }
    override fun toString(): String = "$classSimpleName@$hexAddress(${getElement()})"
}
