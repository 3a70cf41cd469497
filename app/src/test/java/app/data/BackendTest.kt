/*
 * Before each test, a BackendServer is started and its base address for every key in
 * BackendServer.KEYS is written to the api_url table. After each test, the server is stopped and
 * the database closed. The helpers block the test thread on Rx sources and Room work that run on
 * other threads.
 */
package app.data

import backend.BackendServer
import com.galbero.natbase.App
import com.galbero.natbase.data.entity.ApiUrl
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Runs the app's object graph (App) against the backend stand-in: the api_url table holds the
 * stand-in's 127.0.0.1 addresses, as DatabaseUrlSource reads them before its fallbacks.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    protected lateinit var server: BackendServer
    /**
     * App.instance must be set, or the !! throws.
     */
    protected val app: App
        get() = App.instance!!

    @Before
    fun startBackend() {
        // Port 0 is passed, so the addresses stored below come from server.baseUrl rather than
        // from a fixed port.
        server = BackendServer.start(0)
        io { app.database.getApiUrlsDao().insertAll(BackendServer.KEYS.map { ApiUrl(it, server.baseUrl(it)) }) }
    }

    @After
    fun stopBackend() {
        server.stop()
        app.database.close()
    }

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    protected fun io(action: () -> Unit) = Completable.fromAction(action).subscribeOn(Schedulers.io()).blockingAwait()

    /** A Room call that may give null, off the main thread. */
    protected fun <T> worker(block: () -> T): T = Executors.newSingleThreadExecutor().let { executor ->
        try {
            // Unlike io, this hands back the block's value, which may be null. Each call uses a
            // new single-thread executor, shut down even when the block throws; Future.get
            // rethrows that failure wrapped in an ExecutionException.
            executor.submit(Callable { block() }).get()
        } finally {
            executor.shutdown()
        }
    }

    protected fun <T> Single<T>.get(): T = subscribeOn(Schedulers.io()).blockingGet()

    /**
     * An empty Maybe gives null here.
     */
    protected fun <T> Maybe<T>.get(): T? = subscribeOn(Schedulers.io()).blockingGet()

    protected fun Completable.run() = subscribeOn(Schedulers.io()).blockingAwait()

    protected fun <T> Single<T>.error(): Throwable = subscribeOn(Schedulers.io()).map<Throwable> { throw AssertionError("no error: $it") }
        .onErrorReturn { it }.blockingGet()
}
