package screens

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import app.home.blocks.BlockListFragment
import com.galbero.natbase.App
import com.galbero.natbase.data.entity.ApiUrl
import com.galbero.natbase.ui.activity.main.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import ru.nat.ektb4.R
import start.StartFixture
import kotlin.concurrent.thread

/**
 * A content screen opened in MainActivity, its activity host, against the backend stand-in on
 * 127.0.0.1 (the api_url table points there, as DatabaseUrlSource reads it first).
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    protected lateinit var server: BackendServer
    protected lateinit var activity: MainActivity
    /** The activity's lifecycle: pause and resume it as leaving the app and coming back. */
    protected lateinit var host: ActivityController<MainActivity>

    @Before
    fun startHost() {
        server = BackendServer.start(0)
        thread { App.instance!!.database.getApiUrlsDao().insertAll(BackendServer.KEYS.map { ApiUrl(it, server.baseUrl(it)) }) }.join()
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = host.get()
        // The main screen replaces the container once its screen is loaded: the screens open over it.
        await("home screen") { activity.supportFragmentManager.findFragmentById(R.id.full_screen_container) is BlockListFragment }
    }

    @After
    fun stopHost() {
        server.stop()
        App.instance!!.database.close()
    }

    /** Runs the main looper until the condition holds: the requests answer on io threads. */
    protected fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) = StartFixture.idleUntil(timeoutMs, condition)

    protected fun await(what: String, condition: () -> Boolean) = check(idleUntil(condition = condition)) { "$what: ${texts(activity.window.decorView)}" }

    protected fun open(fragment: app.base.BaseFragment<*>, tag: String): View {
        activity.showFullScreenFragment(fragment, tag)
        await("$tag shown") { fragment.view != null }
        return fragment.requireView()
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T : Fragment> shown(tag: String): T? =
        activity.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed } as T?

    /** The list's rows on screen, laid out. */
    protected fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    protected fun texts(view: View): List<String> = mutableListOf<String>().also { collect(view, it) }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
