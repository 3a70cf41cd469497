/*
 * Drives the app's own video catalogue, a series' episode list and the episode card against the
 * local backend. The first test steps the main looper one task at a time so that it can scroll
 * while the first page is still loading and check that the page is not requested twice. It then
 * follows a series to its episodes, moves between two episodes and plays one. The other tests
 * check that an episode card's error survives a restart, and that an episode list whose load
 * failed with the server down loads on resume and hides its error.
 */
package screens

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.episode.EpisodeCardFragment
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R

class OwnVodScreensTest : ScreenTest() {

    @Test
    fun catalogueOpensASeriesEpisodesAndAnEpisodeCard() {
        // A block of type vod, opened directly rather than from the home screen.
        val fragment = vodlist.VodListFragment.newInstance(Block("b5", "Our films", "vod", null, null, true, true, null))
        activity.showFullScreenFragment(fragment, "vod_list")
        // One task at a time, so the first page is still on its way when the screen resumes.
        val until = System.currentTimeMillis() + 10000
        while (!fragment.isResumed) {
            check(System.currentTimeMillis() < until) { "catalogue" }
            // Running a single task instead of idling lets the fragment reach resumed while the
            // request for its first page is still outstanding.
            shadowOf(Looper.getMainLooper()).runOneTask()
            // Gives the io threads real time to make progress between tasks.
            Thread.sleep(1)
        }
        val view = fragment.requireView()
        val list = view.findViewById<RecyclerView>(R.id.content_list)
        // A scroll that settles while that page is on its way asks for no second copy of it.
        assertEquals(0, list.adapter?.itemCount)
        list.smoothScrollBy(0, 100)
        // Stopping right after starting makes the scroll settle at once.
        list.stopScroll()
        await("catalogue listed") { list.adapter?.itemCount == 2 && list.childCount == 2 }
        // A further 500 ms with the count still at 2 shows that no duplicate page was appended.
        idleUntil(500) { false }
        assertEquals(2, list.adapter?.itemCount)
        assertEquals("Our films", view.findViewById<TextView>(R.id.toolbar_title).text)
        // No snackbar text view means no error message was shown.
        assertNull(activity.findViewById<View>(R.id.snackbar_text))

        // The series: its first season's episodes, titled by the series.
        rows(list).first { it.tag == "vod_v2" }.performClick()
        await("episodes listed") { shown<app.vod.episodes.EpisodeListFragment>("FRAGMENT_TAG_EPISODE_LIST")?.view?.let { texts(it).contains("The fence") } == true }
        val episodes = shown<app.vod.episodes.EpisodeListFragment>("FRAGMENT_TAG_EPISODE_LIST")!!.requireView()
        assertTrue(texts(episodes).containsAll(listOf("Small Town Stories", "The new neighbour", "Дата выхода: 10.01.2024")))

        // Episode rows are tagged "episode_" plus the episode id.
        episodes.findViewById<RecyclerView>(R.id.content_list).findViewWithTag<View>("episode_e11").performClick()
        await("episode card") { shown<EpisodeCardFragment>("FRAGMENT_TAG_EPISODE_CARD")?.view?.let { texts(it).contains("Someone moves in.") } == true }
        val card = shown<EpisodeCardFragment>("FRAGMENT_TAG_EPISODE_CARD")!!.requireView()
        // The left button is disabled on the first episode. After one step right the right button
        // is disabled too, so the season holds exactly two episodes.
        assertFalse(card.findViewById<View>(R.id.left_button).isEnabled)
        card.findViewById<View>(R.id.right_button).performClick()
        // Asserted without any idling, so the switch happens within the click itself.
        assertTrue(texts(card).contains("A fence splits the street."))
        assertFalse(card.findViewById<View>(R.id.right_button).isEnabled)

        // The poster plays the episode shown.
        card.findViewById<View>(R.id.poster_container).performClick()
        // The poster click starts the player synchronously, so the started activity is read at
        // once.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LivePlayerActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun anEpisodeOutsideTheFirstSeasonShowsTheErrorAlsoAfterARestart() {
        val card = open(EpisodeCardFragment.newInstance("v2", "e21"), "FRAGMENT_TAG_EPISODE_CARD")
        val error = card.findViewById<View>(R.id.view_base_error_root)
        await("error") { error.visibility == View.VISIBLE }
        // A full stop and restart cycle, not just pause and resume.
        controller.pause().stop().restart().start().resume()
        idleUntil(500) { false }
        // After the restart and 500 ms more, the error is still showing and no content has
        // replaced it.
        assertEquals(View.VISIBLE, error.visibility)
    }

    @Test
    fun episodesThatFailedToLoadShowWithoutTheErrorWhenAResumeLoadsThem() {
        // The port is kept so the restarted server listens at the address already stored in the
        // api_url table.
        val port = server.port()
        server.stop()
        val list = open(app.vod.episodes.EpisodeListFragment.create("v2"), "FRAGMENT_TAG_EPISODE_LIST")
        val error = list.findViewById<View>(R.id.view_base_error_root)
        await("error") { error.visibility == View.VISIBLE }
        // Reassigning server makes stopHost stop the new instance.
        server = backend.BackendServer.start(port)
        controller.pause().resume()
        await("episodes listed") { texts(list).contains("The fence") }
        assertEquals(View.GONE, error.visibility)
    }
}
