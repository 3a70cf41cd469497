package account

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialog.ConnectionCallback
import app.dialog.ErrorCallback
import backend.BackendServer
import base.BaseItem
import com.galbero.natbase.App
import com.galbero.natbase.data.entity.ApiUrl
import com.galbero.natbase.data.entity.ServiceItem
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import player.controls.BaseOrientationActivity
import ru.nat.ektb4.R
import start.StartFixture

/**
 * A host of the app's kind (BaseOrientationActivity with the activity_main layout) that keeps what
 * the screens hand back to their host.
 */
class AccountHost : BaseOrientationActivity(), ErrorCallback, ConnectionCallback {
    val results = mutableListOf<BaseItem?>()
    val services = mutableListOf<ServiceItem>()
    val retried = mutableListOf<BaseItem?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun getScreenName() = "account"

    override fun onSearchResult(result: BaseItem?) {
        results += result
    }

    /**
     * Only the service is kept; the item argument is dropped.
     */
    override fun onServiceSelected(service: ServiceItem, item: BaseItem?) {
        services += service
    }

    override fun onCommand(command: BaseItem) {}

    override fun onNoCommand() {}

    override fun onRetryWithCommand(command: BaseItem?) {
        retried += command
    }

    override fun onCancel() {}

    companion object {
        /**
         * setup() brings the activity to resumed and visible, so its layout is in place on return.
         */
        fun launch(): AccountHost = Robolectric.buildActivity(AccountHost::class.java).setup().get()
    }
}

/**
 * The backend stand-in on 127.0.0.1, reached through the app's api_url table.
 */
fun startBackend(): BackendServer {
    val server = BackendServer.start(0)
    // The insert completes before the server is returned, because io blocks until it does.
    io { App.instance!!.database.getApiUrlsDao().insertAll(BackendServer.KEYS.map { ApiUrl(it, server.baseUrl(it)) }) }
    return server
}

/** Room refuses the main thread, which is the test's thread under Robolectric. */
fun io(action: () -> Unit) = Completable.fromAction(action).subscribeOn(Schedulers.io()).blockingAwait()

/**
 * Runs the main looper until the condition holds; the requests run on io threads.
 */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) = StartFixture.idleUntil(timeoutMs, condition)

/** The visible texts of the host's window, snackbars included. */
fun AccountHost.texts(): List<String> = mutableListOf<String>().also { collect(window.decorView, it) }

private fun collect(view: View, out: MutableList<String>) {
    // A hidden view ends the walk for its whole subtree, blank texts are skipped, and the order
    // follows the child order.
    if (view.visibility != View.VISIBLE) return
    if (view is TextView && !view.text.isNullOrBlank()) out += view.text.toString()
    if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
}
