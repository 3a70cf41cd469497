// Queues senders on kotlinx.coroutines' own lock-free list.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package channels

import java.io.IOException
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.internal.LockFreeLinkedListHead
import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.resume

class ChannelsTest {
    @Test fun aSenderIsResumedOnceWithTheToken() = runBlocking {
        withTimeout(5000) {
            // The block never really waits: completeResumeSend must resume cont. If nothing
            // resumes it, withTimeout fails the test after 5000 ms.
            suspendCancellableCoroutine<Unit> { cont ->
                val send = SendElement("x", cont)
                assertSame(RESUME_TOKEN, send.tryResumeSend(null))
                // The first call already claimed the send, so a second claim returns null.
                assertNull(send.tryResumeSend(null))
                send.completeResumeSend()
            }
        }
    }

    @Test fun aSendToAClosedChannelFails() = runBlocking {
        // With no cause, the send fails with ClosedSendChannelException; with a cause, the cause's
        // own class is thrown. javaClass must match exactly, so a subclass would not pass.
        for ((cause, expected) in listOf(null to ClosedSendChannelException::class.java, IOException() to IOException::class.java)) {
            try {
                suspendCancellableCoroutine<Unit> { SendElement(1, it).resumeSendClosed(Closed<Int>(cause)) }
                fail()
            } catch (e: Exception) {
                assertEquals(expected, e.javaClass)
            }
        }
    }

    @Test fun removingAQueuedSenderHandsOverItsElementOnce() = runBlocking {
        val undelivered = mutableListOf<String>()
        suspendCancellableCoroutine<Unit> { cont ->
            val send = SendElementWithHandler("a", cont) { undelivered += it }
            // The element is queued first so that remove has a list entry to unlink; the second
            // call finds it gone.
            LockFreeLinkedListHead().addLast(send, 0)
            assertTrue(send.remove())
            assertFalse(send.remove())
            // Nothing else resumes cont, so the test does it to let the coroutine reach the check
            // below.
            cont.resume(Unit)
        }
        // The handler received the element exactly once, from the one remove that succeeded.
        assertEquals(listOf("a"), undelivered)
    }

    @Test fun channelResultTellsValueFromClosed() {
        val value = ChannelResult<Int>(5)
        assertFalse(value.isClosed())
        assertEquals(5, value.getOrThrow())
        val closed = ChannelResult<Int>(ChannelResult.Closed(null))
        assertTrue(closed.isClosed())
        assertNull(closed.closeCause)
        for (call in listOf({ value.closeCause }, { closed.getOrThrow() })) {
            // fail throws AssertionError, which this catch does not take, so a call that returns
            // normally fails the test.
            try { call(); fail() } catch (e: IllegalStateException) { }
        }
    }
}
