package channels

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.n_2
import kotlinx.coroutines.internal.y_2
import w9.k_2
import w9.m0_2
import w9.n0_2

open class SendElement<E>(
    private val element: E,
    @JvmField val continuation: w9.i<Unit>
) : Send() {
    override fun getElement(): E = element
    override fun completeResumeSend() = continuation.u(k_2.a)
    /**
     * A send to a closed channel fails the suspended sender with the channel's send exception.
     */
    override fun resumeSendClosed(closed: Closed<*>) = continuation.resumeWithException(closed.sendException)
    /**
     * Any non-null token from the continuation is returned as k_2.a, the only value the assertion
     * allows. A null token is passed through as null.
     */
    override fun tryResumeSend(otherOp: n_2.b_2?): y_2? {
        val token = continuation.a(Unit, null)
        if (token != null) {
            // the only other possible result
            if (m0_2.a() && token !== k_2.a) throw AssertionError()
            return k_2.a
        }
        return null
    }
    override fun toString(): String = "${n0_2.a(this)}@${n0_2.b(this)}(${getElement()})"
}
