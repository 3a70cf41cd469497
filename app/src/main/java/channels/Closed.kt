package channels

import kotlinx.coroutines.channels.ClosedSendChannelException

/**
 * The state of a closed channel, with the cause it was closed with (null for a normal close).
 */
class Closed<in E>(@JvmField val closeCause: Throwable?) {
    /**
     * What a sender to this channel fails with: the close cause, else ClosedSendChannelException.
     */
    val sendException: Throwable
        get() = closeCause ?: ClosedSendChannelException("Channel was closed")
}
