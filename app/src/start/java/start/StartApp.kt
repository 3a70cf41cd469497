package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.galbero.natbase.App
import com.galbero.natbase.data.entity.ApiUrl
import com.galbero.natbase.ui.activity.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.nat.ektb4.R
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The start command of the README (`mvn -q -Pstart verify`): the backend stand-in on 127.0.0.1,
 * the app's api_url table pointed at it, then MainActivity as its users start it. Prints what the
 * main screen shows and saves a screenshot to the file named by the start.screenshot property.
 * A launcher, not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val server = BackendServer.start(0)
        try {
            val app = App.instance!!
            // Room refuses the main thread.
            thread { app.database.getApiUrlsDao().insertAll(BackendServer.KEYS.map { ApiUrl(it, server.baseUrl(it)) }) }.join()
            println("Backend stand-in: http://127.0.0.1:${server.port()}/")

            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The blocks load on io threads and come back through the main looper.
            val until = System.currentTimeMillis() + 8000
            while (System.currentTimeMillis() < until) {
                // Each pass advances the paused main looper by 20 ms and runs what is due, then
                // sleeps 50 ms so the io threads can work; the loop never ends early, so it always
                // waits the full 8 s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(50)
            }

            val root = activity.window.decorView
            // Measures the window at its current size and lays it out again, so views changed by
            // the loaded blocks have fresh bounds before drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, root.width, root.height)
            val screen = activity.supportFragmentManager.findFragmentById(R.id.full_screen_container)
            println("Main screen (${screen?.javaClass?.simpleName}):")
            printTexts(root, 1)

            val file = File(System.getProperty("start.screenshot", "start-screen.png"))
            file.absoluteFile.parentFile?.mkdirs()
            // For a full-screen window with the 411x891 dp xxhdpi qualifiers (3x density), the
            // bitmap is 1233 by 2673 pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } finally {
            server.stop()
        }
    }

    /**
     * The texts on screen, one a line; each row of a list one step further in.
     */
    private fun printTexts(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) {
            println("  ".repeat(depth) + view.text)
        }
        if (view is ViewGroup) {
            // A list's rows go one level in and a row's own children one more: a list at depth 1
            // prints its row texts at depth 3, six spaces in.
            val inner = if (view is RecyclerView || view.parent is RecyclerView) depth + 1 else depth
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i), inner)
        }
    }
}
