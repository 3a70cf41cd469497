/*
 * Tests the bridges between RxJava 2 types and coroutines in both directions: awaiting Singles and
 * Maybes, turning Flows into Observables and Flowables, and running coroutines on an Rx scheduler.
 * Cancellation is checked both ways: a cancelled await disposes its subscription, and a disposed
 * Observable cancels its Flow.
 */
package lib

import belvaren.*
import io.reactivex.*
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Test

class RxBridgeTest {
    @Test fun awaitsSinglesAndMaybes() = runBlocking {
        assertEquals(1, Single.just(1).awaitSingle())
        assertEquals(2, Maybe.just(2).awaitMaybeOrNull())
        assertNull(Maybe.empty<Int>().awaitMaybeOrNull())
        assertEquals(5, Maybe.empty<Int>().awaitMaybeOrDefault(5))
        try {
            // The Single's own exception is rethrown, so both its type and its message survive.
            Single.error<Int>(IOException("down")).awaitSingle()
            fail()
        } catch (e: IOException) {
            assertEquals("down", e.message)
        }
    }

    @Test fun cancellingTheAwaitDisposesTheSubscription() = runBlocking {
        var disposed = false
        // Unconfined runs the coroutine up to its first suspension inside launch, so the Single is
        // subscribed before cancelAndJoin. Otherwise the job could be cancelled before
        // subscribing, and doOnDispose would never run.
        val job = launch(Dispatchers.Unconfined) { Single.never<Int>().doOnDispose { disposed = true }.awaitSingle() }
        job.cancelAndJoin()
        assertTrue(disposed)
    }

    @Test fun flowsBecomeObservablesAndFlowables() {
        flowOf(1, 2, 3).toObservable().test().assertResult(1, 2, 3)
        emptyFlow<Int>().toObservable().test().assertResult()
        flow<Int> { throw IOException() }.toObservable().test().assertError(IOException::class.java)
        assertEquals(listOf(1, 2), flowOf(1, 2).toFlowable().toList().blockingGet())
    }

    @Test fun disposingTheObservableCancelsTheFlow() {
        val cancelled = CountDownLatch(1)
        val observer = flow {
            try { emit(1); awaitCancellation() } finally { cancelled.countDown() }
        }.toObservable().test()
        // assertValues does not wait, so the first value must already have been delivered when
        // test() returns.
        observer.assertValues(1)
        observer.dispose()
        // The finally block runs when dispose cancels the collecting coroutine; the latch waits up
        // to five seconds for it.
        assertTrue(cancelled.await(5, TimeUnit.SECONDS))
    }

    @Test fun schedulerRunsAndDelaysOnItsThreads() = runBlocking {
        val name = withContext(Schedulers.single().asCoroutineDispatcher()) { delay(20); Thread.currentThread().name }
        assertTrue(name, name.startsWith("RxSingleScheduler"))
        // Two dispatchers made from the same scheduler compare equal.
        assertEquals(Schedulers.single().asCoroutineDispatcher(), Schedulers.single().asCoroutineDispatcher())
    }
}
