/*
 * Opens LivePlayerActivity with the intents the app builds for channels, series, its own VOD and
 * news, and drives it through its views and its PlayerPresenter. Each test keeps its
 * ActivityController so that teardown can run the lifecycle down. Tests wait through waitFor,
 * which alternates main-looper idling with real sleeps, because UI updates are posted to the
 * looper while playback moves in real time. Tests that need paid content first sign in and
 * activate a service on the backend.
 */
package player

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.getSessionStorage
import app.core.getContentRepository
import app.core.getAccountRepository
import app.data.BackendTest
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import com.galbero.natbase.ui.activity.player.PlayerPresenter
import liveplayer.channelIntent
import liveplayer.newsIntent
import liveplayer.obretroIntent
import liveplayer.vodIntent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.nat.ektb4.R
import vod.VodItemInfo
import java.time.Duration

/**
 * The player opened by its intents, as the app opens it, against the backend stand-in and the
 * native engine stand-in.
 */
class PlayerTest : BackendTest() {
    /**
     * Set by each test that builds the activity. It stays null if a test never opens one, and then
     * teardown does nothing.
     */
    private var controller: ActivityController<LivePlayerActivity>? = null

    @After
    fun closePlayer() {
        // Runs the lifecycle down in order after every test, even one that failed, so no activity
        // is left running.
        controller?.pause()?.stop()?.destroy()
    }

    private fun open(intent: Intent): LivePlayerActivity {
        // The first-run hints are taken as seen, so they do not cover the player.
        getSessionStorage().run { setLiveHintsShown(); setObretroHintsShown(); setVodHintsShown() }
        // Keeping the controller lets a test pause and resume the activity, and lets teardown
        // close it.
        return Robolectric.buildActivity(LivePlayerActivity::class.java, intent).setup().also { controller = it }.get()
    }

    /**
     * The playback controller is expected to be a PlayerPresenter; the cast fails otherwise.
     */
    private val LivePlayerActivity.presenter get() = getPlaybackController() as PlayerPresenter

    private fun LivePlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * False both when the player is not playing and when no player exists yet.
     */
    private fun LivePlayerActivity.playing() = presenter.player?.isPlaying() == true

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Runs up to 400 rounds of 50 ms of fake looper time, at most 20 s in all, and checks the
        // condition after each round. The 10 ms real sleep lets background threads make progress
        // between rounds.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        // Reached only when no round saw the condition; the message names what was awaited.
        fail("waited for: $what")
    }

    /**
     * Parses the player's current video info. Both !! fail if there is no player yet or no info
     * yet.
     */
    private fun LivePlayerActivity.videoInfo() = JSONObject(presenter.player!!.videoInfo!!)

    private fun signInWithActiveService(email: String) {
        val account = getAccountRepository()
        // The requested code is what server.sentCode reads back to complete the login.
        account.requestLoginCode(email).get()
        account.loginWithCredentials(email, server.sentCode(email)).get()
        server.activateService(email, "s2", "on")
        // The services are fetched after activation, so the account knows about the active service
        // before the player opens.
        account.getServices(true).get()
    }

    @Test
    fun channelPlaysSwitchesShowsItsEpgAndTakesSettings() {
        val player = open(channelIntent(app, "ch1", "bbl", listOf("bbl")))
        waitFor("City One plays") { player.playing() && player.text(R.id.toolbar_title) == "City One" }
        // The channel list is loaded: both arrows show, and the programme on air is named.
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.next_channel_container).visibility)
        waitFor("programme title") { player.text(R.id.tv_sub_title).isNotEmpty() }

        player.presenter.selectNextChannel()
        // From ch1, the next channel is ch2.
        waitFor("River Weather plays") { player.presenter.channel?.id == "ch2" && player.playing() }
        assertEquals("River Weather", player.text(R.id.toolbar_title))
        player.presenter.selectPreviousChannel()
        player.presenter.selectPreviousChannel()
        // Two steps back from ch2 go first to ch1, then past the start of the list to ch3, the
        // last channel.
        waitFor("wraps round to Garden Talk") { player.presenter.channel?.id == "ch3" && player.playing() }

        player.findViewById<View>(R.id.img_epg_channel).performClick()
        waitFor("EPG shown") { player.supportFragmentManager.findFragmentById(R.id.epg_screen_container) != null }

        // Quality 360p is the lowest bitrate, fixed; software decoding restarts the stream with it.
        player.findViewById<View>(R.id.rb_360p).performClick()
        // The quality change is read back at once, without waiting.
        assertEquals(360, player.videoInfo().getInt("height"))
        player.findViewById<View>(R.id.rb_mode_sw).performClick()
        // Unlike the quality change, the decoder change is only seen after waiting.
        waitFor("software decoder") { player.playing() && player.videoInfo().getInt("mediaType") == 1 }

        player.findViewById<View>(R.id.img_play_or_pause).performClick()
        waitFor("stopped") { !player.playing() }
        player.findViewById<View>(R.id.img_play_or_pause).performClick()
        waitFor("playing again") { player.playing() }
        // Leaving the screen stops the channel; coming back plays it again.
        controller!!.pause()
        // This is checked at once, without waiting, so onPause stops the player synchronously.
        assertFalse(player.playing())
        controller!!.resume()
        waitFor("playing after resume") { player.playing() }
    }

    @Test
    fun firstRunHintsShowOnceThenGoAway() {
        // Built directly instead of through open, so the first-run hints are not marked as seen.
        val player = Robolectric.buildActivity(LivePlayerActivity::class.java, channelIntent(app, "ch2", "bbl", listOf("bbl")))
            .setup().also { controller = it }.get()
        waitFor("hint shown") { player.findViewById<View>(R.id.player_live_hint_common).visibility == View.VISIBLE }
        // Clicking the first hint's container dismisses it and brings up the touch hint.
        player.findViewById<View>(R.id.rl_live_player_common_hint_container).performClick()
        waitFor("touch hint shown") { player.findViewById<View>(R.id.player_live_hint_touch).visibility == View.VISIBLE }
        player.findViewById<View>(R.id.rl_live_player_hint_touch_container).performClick()
        waitFor("hints gone") { player.findViewById<View>(R.id.player_live_hint_touch).visibility == View.GONE }
        // Dismissing the last hint records the hints as shown in session storage.
        assertTrue(getSessionStorage().isLiveHintsShown())
    }

    @Test
    fun paidSeriesAsksForSignInFirst() {
        val player = open(obretroIntent(app, ObretroVodItemInfo("p3", true, false, 1, 1)))
        // Without a sign-in, the sign-in screen fills the full-screen container and no player is
        // created.
        waitFor("sign-in shown") { player.supportFragmentManager.findFragmentById(R.id.full_screen_container) != null }
        assertNull(player.presenter.player)
    }

    @Test
    fun partnerSeriesPlaysAnEpisodeAndMovesToTheNext() {
        signInWithActiveService("gus@example.org")
        val player = open(obretroIntent(app, ObretroVodItemInfo("p3", true, false, 1, 1)))
        waitFor("episode 1 plays") { player.playing() && player.text(R.id.toolbar_title) == "Orchard House" }
        val first = player.text(R.id.tv_sub_title)

        // Playback runs to the end of the episode: the next one follows.
        player.presenter.seekTo(100)
        // The wait requires a subtitle that is non-empty and different from the first one, so it
        // matches neither the old episode nor a blank subtitle.
        waitFor("episode 2 plays") { player.playing() && player.text(R.id.tv_sub_title).let { it.isNotEmpty() && it != first } }
        assertEquals(app.getString(R.string.season_episode_caption, 1, 2), player.text(R.id.tv_sub_title))
    }

    @Test
    fun episodePickedFromTheListPlaysInTheSeasonShown() {
        signInWithActiveService("ida@example.org")
        val player = open(obretroIntent(app, ObretroVodItemInfo("p3", true, false, 1, 2)))
        waitFor("season 1 episode 2 plays") { player.playing() && player.text(R.id.tv_sub_title) == app.getString(R.string.season_episode_caption, 1, 2) }
        val list = player.findViewById<RecyclerView>(R.id.rv_player_recommendation)
        player.findViewById<View>(R.id.img_recommended).performClick()
        // Season 1 holds two episodes.
        waitFor("season 1 listed") { list.adapter?.itemCount == 2 }

        // The next episode opens season 2, whose one episode the same list then shows.
        player.presenter.seekTo(100)
        // Episode 2 was the last of season 1, so the next one is season 2 episode 1.
        waitFor("season 2 plays") { player.playing() && player.text(R.id.tv_sub_title) == app.getString(R.string.season_episode_caption, 2, 1) }
        player.findViewById<View>(R.id.img_recommended).performClick()
        // The view holder can be clicked only once it exists, and it exists only after the list is
        // laid out.
        waitFor("season 2 listed") { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val shown = player.presenter.getCurrentItem()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The current item is compared by identity, so the wait is for a new item object.
        waitFor("picked episode plays") { player.presenter.getCurrentItem() !== shown && player.playing() }
        // The picked episode belongs to season 2, the season the list showed.
        assertEquals(2, (player.presenter.getCurrentItem()!!.info as ObretroVodItemInfo).seasonNumber)
    }

    @Test
    fun ownVodEpisodePlaysAndPauses() {
        val player = open(vodIntent(app, VodItemInfo("v2", 1, "e11")))
        waitFor("episode plays") { player.playing() && player.text(R.id.tv_sub_title) == "The new neighbour" }
        assertEquals("Small Town Stories", player.text(R.id.toolbar_title))

        // A seek from the seek bar keeps the controls until the player tells its state again.
        player.presenter.seekTo(50)
        waitFor("controls back after the seek") { player.presenter.isActive() }

        player.findViewById<View>(R.id.img_play_or_pause).performClick()
        // For this VOD the button pauses the player, so isPause is what is awaited.
        waitFor("paused") { player.presenter.player!!.isPause() }
    }

    @Test
    fun newsVideoPlays() {
        // Loads the news list first; missingNewsShowsTheError skips this step.
        getContentRepository().getNews(10, 0).get()
        val player = open(newsIntent(app, "n2"))
        waitFor("news video plays") { player.playing() && player.text(R.id.toolbar_title) == "Park concert" }
    }

    @Test
    fun missingNewsShowsTheError() {
        // The news list was never loaded, so the news is not in the cache.
        val player = open(newsIntent(app, "n2"))
        waitFor("error shown") { player.findViewById<View>(R.id.view_base_error_root).visibility == View.VISIBLE }
        // The loading indicator is hidden while the error shows.
        assertEquals(View.GONE, player.findViewById<View>(R.id.pb_loading_indicator).visibility)
    }

    @Test
    fun phonePlayerIsLandscapeWithTapHintsOnTheirSides() {
        val player = open(vodIntent(app, VodItemInfo("v2", 1, "e11")))
        waitFor("plays") { player.playing() }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)

        val right = player.findViewById<View>(R.id.tap_right_view)
        val left = player.findViewById<View>(R.id.tap_left_view)
        // Both requests come before the wait, so both hints show together. The right hint carries
        // the 10 seconds passed to skipForward.
        player.skipForward(10)
        player.onSeekBackwardRequested()
        waitFor("both hints shown") { right.visibility == View.VISIBLE && right.alpha == 1f && left.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.player_seek_seconds, 10), right.findViewById<TextView>(R.id.tap_text).text.toString())
    }

    @Test
    fun swipesChangeBrightnessAndVolume() {
        val player = open(vodIntent(app, VodItemInfo("v2", 1, "e11")))
        waitFor("plays") { player.playing() }
        val decor = player.window.decorView
        val audio = player.getSystemService(AudioManager::class.java)
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)

        swipeUp(player, decor.width * 0.1f, decor.height.toFloat())
        // A window's default screenBrightness is -1, meaning no override, so any other value shows
        // that the swipe at 10% width set it.
        assertNotEquals(-1f, player.window.attributes.screenBrightness)
        swipeUp(player, decor.width * 0.9f, decor.height.toFloat())
        // The swipe at 90% width, on the right side, raises the music stream volume.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume)
    }

    private fun swipeUp(player: LivePlayerActivity, x: Float, height: Float) {
        val time = SystemClock.uptimeMillis()
        // One upward swipe over 150 ms at a fixed x: down at 80% of the height, moves to 60% and
        // then 30%, and up at 30%, covering half the height in all.
        val events = listOf(
            MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, height * 0.8f, 0),
            MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, height * 0.6f, 0),
            MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, height * 0.3f, 0),
            MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, height * 0.3f, 0)
        )
        // The events are dispatched through the activity, so its touch handling sees the whole
        // gesture.
        events.forEach { player.dispatchTouchEvent(it) }
    }

    @Test
    fun headsetUnplugPausesPlayback() {
        val player = open(vodIntent(app, VodItemInfo("v2", 1, "e11")))
        waitFor("plays") { player.playing() }
        // The first broadcast after registering only reports the current state.
        player.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        // Idling delivers the broadcast, so the check below sees its effect at once.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(player.presenter.player!!.isPause())
        // State 0 after state 1 means the headset was unplugged, which pauses playback.
        player.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        waitFor("paused") { player.presenter.player!!.isPause() }
    }
}
