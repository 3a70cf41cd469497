// Builds a ScopeCoroutine the way kotlinx.coroutines' own scope builders do.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import java.io.IOException
import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.*
import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.*
import org.junit.Test

/**
 * A Continuation that only records the Result it is resumed with, so a test can read a coroutine's
 * outcome once the start call returns; result stays null until then. The context is what the
 * started coroutine sees, which lets a test supply an interceptor or a dispatcher.
 */
class Capture<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
    var result: Result<T>? = null
    override fun resumeWith(result: Result<T>) { this.result = result }
}

class CoroutineStartsTest {
    @Test fun startsBlocksAndHandsOnTheirResults() {
        val plain = Capture<Int>()
        // Nothing in the block suspends and the empty context has no interceptor, so the coroutine
        // finishes, and result is set, before startCoroutine returns.
        suspend { 42 }.startCoroutine(plain)
        assertEquals(42, plain.result!!.getOrThrow())
        val withReceiver = Capture<String>()
        val block: suspend String.() -> String = { "$this!" }
        // The receiver "hi" becomes this inside the block, giving "hi!".
        block.startCoroutineWithReceiver("hi", withReceiver)
        assertEquals("hi!", withReceiver.result!!.getOrThrow())
    }

    @Test fun aFailureWhileStartingGoesToTheCompletion() {
        // An interceptor that throws whenever a continuation is intercepted, so starting through
        // it can never dispatch the block.
        val broken = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
            override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
                throw IllegalStateException("no dispatch")
        }
        val completion = Capture<Int>(broken)
        suspend { 1 }.startCoroutine(completion)
        assertTrue(completion.result!!.exceptionOrNull() is IllegalStateException)
    }

    @Test fun undispatchedStartRunsOnTheCallersThread() {
        val completion = Capture<Thread>(Dispatchers.IO)
        val block: suspend Unit.() -> Thread = { Thread.currentThread() }
        // The completion's context names Dispatchers.IO, yet the block reports the caller's
        // thread. An undispatched start runs the block in place until it suspends, and this block
        // never does.
        block.startUndispatched(Unit, completion)
        assertSame(Thread.currentThread(), completion.result!!.getOrThrow())
    }

    @Test fun scopedBlockReturnsItsValueOrThrows() = runBlocking {
        // Takes the caller's continuation uncancellable, wraps it in a ScopeCoroutine with the
        // same context and runs the block at once. A value or an exception therefore comes
        // straight back to the call site: 7 is returned, and the IOException is rethrown with its
        // message. The file-level suppressions are what allow these internal members to be called.
        suspend fun <T> scoped(block: suspend Unit.() -> T): T = suspendCoroutineUninterceptedOrReturn { uCont ->
            resumeUndispatchedWithResult(ScopeCoroutine(uCont.context, uCont), Unit, block)
        }
        assertEquals(7, scoped { 7 })
        try {
            scoped<Int> { throw IOException("failed") }
            fail()
        } catch (e: IOException) {
            assertEquals("failed", e.message)
        }
    }
}
