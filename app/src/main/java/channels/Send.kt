// Uses internal members of kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE")
@file:OptIn(InternalCoroutinesApi::class)

package channels

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

/**
 * A sender waiting in a channel's queue of nodes, with the element it hands over.
 */
abstract class Send : LockFreeLinkedListNode() {
    /**
     * The element this sender waits to deliver; typed Any? so one node type serves channels of any
     * element type.
     */
    abstract fun getElement(): Any?

    /**
     * Returns RESUME_TOKEN when the sender can be resumed (then call [completeResumeSend]), or null.
     */
    abstract fun tryResumeSend(otherOp: Any?): Symbol?

    abstract fun completeResumeSend()

    /**
     * Receives the Closed state when the channel closes under a waiting sender.
     * Closed.sendException holds the close cause, or a ClosedSendChannelException for a normal
     * close.
     */
    abstract fun resumeSendClosed(closed: Closed<*>)

    /**
     * Hands the element that was never received to the channel's handler, if it has one.
     */
    open fun callUndeliveredElement() {}
}
