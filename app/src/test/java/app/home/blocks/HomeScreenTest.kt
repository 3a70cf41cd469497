/*
 * Starts MainActivity against a BackendServer through StartFixture and checks the home screen
 * built from the backend's main screen. It checks which blocks appear, which outside app each
 * contact or link block starts, and which fragment each content block opens. The last test swaps
 * the computation scheduler for a TestScheduler and edits the server's data while the screen is
 * shown, following a guide that arrives only after several minute checks. tearDown resets the Rx
 * plugins, so that swap does not outlive its test.
 */
package app.home.blocks

import android.content.Intent
import android.net.Uri
import backend.BackendServer
import com.galbero.natbase.ui.activity.main.MainActivity
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R
import start.StartFixture
import start.StartFixture.block
import start.StartFixture.idleUntil
import start.StartFixture.tap
import start.StartFixture.texts
import app.authorization.ui.AuthorizationFragment
import app.live.epg.EpgFragment
import app.news.list.NewsListFragment
import app.survey.SurveyDialogFragment

/**
 * The start: MainActivity, its start screen, then the home screen with the blocks of the backend's
 * main screen, and what a tap on each kind of block reaches.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StartFixture.startBackend()
    }

    @After
    fun tearDown() {
        server.stop()
        RxJavaPlugins.reset()
    }

    @Test
    fun startShowsTheBlocksOfTheMainScreen() {
        val activity = StartFixture.launchHome()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.full_screen_container) is BlockListFragment)
        val shown = texts(activity)
        // The channel's programmes of the short EPG block, under its title.
        assertTrue(shown.toString(), shown.containsAll(listOf("On air now")))
        for (title in listOf("Our films", "Partner films", "Profile", "Programme guide", "Call us", "Write to us"))
            block(activity, title)
        // No block fell back to the text shown for an unsupported kind.
        assertFalse(shown.contains("Not supported"))
    }

    @Test
    fun blocksOpenOutsideApps() {
        val activity = StartFixture.launchHome()
        val app = shadowOf(activity)

        block(activity, "Call us").performClick()
        // Each tap starts one activity, which is read back from Robolectric's record of started
        // activities.
        val dial = app.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:+10000000000"), dial.data)

        block(activity, "Write to us").performClick()
        val chooser = app.nextStartedActivity
        // Mail goes through a chooser, so the SENDTO intent sits inside its EXTRA_INTENT; the
        // scheme-specific part of that intent's data is the bare address.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@example.org", mail.data!!.schemeSpecificPart)

        block(activity, "Spring offer").performClick()
        assertEquals(Uri.parse("https://example.org/offer"), app.nextStartedActivity.data)

        // This block is tapped only once it has become clickable.
        block(activity, "River Weather").also { idleUntil { it.isClickable } }.performClick()
        assertEquals(LivePlayerActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun blocksOpenTheirScreens() {
        val activity = StartFixture.launchHome()
        val screens = listOf(
            "Programme guide" to EpgFragment::class.java,
            "On air now" to EpgFragment::class.java,
            "News" to NewsListFragment::class.java,
            "Our films" to vodlist.VodListFragment::class.java,
            "Partner films" to app.peltavex.VodListFragment::class.java,
            "Tell us what you think" to SurveyDialogFragment::class.java,
            // No session yet: the profile block asks to sign in.
            "Profile" to AuthorizationFragment::class.java
        )
        for ((title, screen) in screens) {
            tap(activity, title)
            assertTrue(title, idleUntil { activity.supportFragmentManager.fragments.any { screen.isInstance(it) } })
            // Back returns to the home screen, and the short wait lets it settle before the next
            // title is tapped.
            activity.onBackPressed()
            idleUntil(300) { false }
        }
    }

    @Test
    fun allChannelsBlockShowsAGuideThatComesLater() {
        // The block's minute checks run on a clock the test moves.
        val time = TestScheduler()
        // Every timer on the computation scheduler now runs on time, which moves only through
        // triggerActions and advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        // A channel, first in the block, whose guide the backend cannot give yet.
        val channels = (server.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(server) as JsonObject).getAsJsonArray("channels")
        // A copy of the first channel with a new id, number 0, a new title and no programmes.
        val channel = channels[0].asJsonObject.deepCopy().apply {
            addProperty("id", "ch0"); addProperty("number", 0); addProperty("title", "Night Channel"); add("programmes", JsonArray())
        }
        channels.add(channel)
        val activity = StartFixture.launchHome()
        block(activity, "All channels")
        assertTrue(idleUntil { "Night Channel" in texts(activity) })

        // The first check finds the guide missing and asks again, in vain.
        time.triggerActions()
        idleUntil(1000) { false }
        // Only now does the guide appear on the server, as one programme entry.
        channel.add("programmes", JsonArray().apply { add(JsonArray().apply { add("Late film"); add(60) }) })
        // Each poll moves the clock on by one minute, firing the next check, until the new
        // programme is shown.
        assertTrue(idleUntil { time.advanceTimeBy(1, TimeUnit.MINUTES); "Late film" in texts(activity) })
    }
}
