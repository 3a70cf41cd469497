package screens

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.episode.EpisodeCardFragment
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R

class OwnVodScreensTest : ScreenTest() {

    @Test
    fun catalogueOpensASeriesEpisodesAndAnEpisodeCard() {
        val view = open(vodlist.VodListFragment.newInstance(Block("b5", "Our films", "vod", null, null, true, true, null)), "vod_list")
        val list = view.findViewById<RecyclerView>(R.id.content_list)
        await("catalogue listed") { list.adapter?.itemCount == 2 && list.childCount == 2 }
        assertEquals("Our films", view.findViewById<TextView>(R.id.toolbar_title).text)

        // The series: its first season's episodes, titled by the series.
        rows(list).first { it.tag == "vod_v2" }.performClick()
        await("episodes listed") { shown<app.vod.episodes.VodListFragment>("FRAGMENT_TAG_EPISODE_LIST")?.view?.let { texts(it).contains("The fence") } == true }
        val episodes = shown<app.vod.episodes.VodListFragment>("FRAGMENT_TAG_EPISODE_LIST")!!.requireView()
        assertTrue(texts(episodes).containsAll(listOf("Small Town Stories", "The new neighbour", "Дата выхода: 10.01.2024")))

        episodes.findViewById<RecyclerView>(R.id.content_list).findViewWithTag<View>("episode_e11").performClick()
        await("episode card") { shown<EpisodeCardFragment>("FRAGMENT_TAG_EPISODE_CARD")?.view?.let { texts(it).contains("Someone moves in.") } == true }
        val card = shown<EpisodeCardFragment>("FRAGMENT_TAG_EPISODE_CARD")!!.requireView()
        assertFalse(card.findViewById<View>(R.id.left_button).isEnabled)
        card.findViewById<View>(R.id.right_button).performClick()
        assertTrue(texts(card).contains("A fence splits the street."))
        assertFalse(card.findViewById<View>(R.id.right_button).isEnabled)

        // The poster plays the episode shown.
        card.findViewById<View>(R.id.poster_container).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LivePlayerActivity::class.java.name, started.component!!.className)
    }
}
