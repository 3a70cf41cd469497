/*
 * Launch helpers for tests that start the app. They set up a local backend registered in the app's
 * API address table, and a wait that pumps the main looper. They also run the services the app
 * started, launch to a loaded home screen, and find and tap home rows by their title. idleUntil is
 * the one waiting step, and runStartedServices, launchHome and block all build on it.
 */
package start

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.galbero.natbase.App
import com.galbero.natbase.data.entity.ApiUrl
import com.galbero.natbase.service.BackgroundJobService
import com.galbero.natbase.ui.activity.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The backend stand-in on 127.0.0.1 with the app's api_url table pointed at it, and the app started
 * from MainActivity up to its home screen.
 */
object StartFixture {

    fun startBackend(): BackendServer {
        // Port 0 lets the server pick a free port.
        val server = BackendServer.start(0)
        // Room refuses the main thread.
        thread { App.instance!!.database.getApiUrlsDao().insertAll(BackendServer.KEYS.map { ApiUrl(it, server.baseUrl(it)) }) }.join()
        return server
    }

    /**
     * Runs the main looper until the condition holds (the loads run on io threads).
     */
    fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        // Each round advances the looper clock by 20 ms, checks the condition, then sleeps 20 real
        // ms so io threads can answer; the default 10000 ms allows up to about 250 rounds.
        val until = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(20)
        }
        // A timeout returns false instead of throwing, so `{ false }` can serve as a fixed pause.
        return false
    }

    /**
     * Delivers the services the app started (BackgroundJobService's loads), as the system would,
     * and waits until each has handled its intent on its worker thread.
     */
    fun runStartedServices(activity: MainActivity) {
        // The sequence ends when nextStartedService returns null. Each intent is built into a
        // service that is created and started with flags 0 and start id 1.
        val started = generateSequence { shadowOf(activity.application).nextStartedService }
            .map { Robolectric.buildService(BackgroundJobService::class.java, it).create().startCommand(0, 1).get() }
            .toList()
        // Every service must have called stopSelf; toList above has already started them all
        // before this wait.
        check(idleUntil { started.all { shadowOf(it).isStoppedBySelf } }) { "started services still running" }
    }

    /**
     * The home screen with its loadable blocks filled: EPG rows and news rows shown.
     */
    fun launchHome(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        check(idleUntil { homeLoaded(activity) }) {
            "home screen not loaded: ${texts(activity)}"
        }
        return activity
    }

    private fun homeLoaded(activity: MainActivity): Boolean {
        val list = activity.findViewById<RecyclerView>(R.id.list_block) ?: return false
        // Loaded means the home list and a nested block list both have adapters.
        return list.adapter != null && list.findViewById<RecyclerView>(R.id.block_list)?.adapter != null
    }

    fun texts(activity: MainActivity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /**
     * The home list's row whose title is this text.
     */
    fun block(activity: MainActivity, title: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.list_block)
        // With no adapter the loop is skipped and the call throws.
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(i)
            // Scrolls, then gives the row 200 ms to be laid out before the children are read.
            idleUntil(200) { false }
            for (c in 0 until list.childCount) {
                val row = list.getChildAt(c)
                // Image-only blocks have no title view, so their label is the image's content
                // description.
                val label = row.findViewById<TextView>(R.id.block_title)?.text ?: row.findViewById<View>(R.id.block_image)?.contentDescription
                if (label?.toString() == title) return row
            }
        }
        throw AssertionError("no block $title")
    }

    /**
     * Taps a block: its title where the title opens the block (blocks with a list), else the row.
     */
    fun tap(activity: MainActivity, title: String) {
        val row = block(activity, title)
        val titleView = row.findViewById<View>(R.id.block_title)
        // The title is tapped only when it has its own click listener; otherwise the whole row is
        // tapped.
        if (titleView != null && titleView.hasOnClickListeners()) titleView.performClick() else row.performClick()
    }
}
