/*
 * Opens the programme guide for channel ch1 over the home screen and checks its toolbar title, the
 * set of programme titles and the day headers. It then requires that only the playing programme's
 * row is clickable, and that clicking it starts the live player, read from the Robolectric
 * shadow's queue of started activities.
 */
package screens

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.epg.ui.EpgHeaderAdapter
import app.live.epg.EpgFragmentFactory
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R

class EpgScreenTest : ScreenTest() {

    @Test
    fun listsTheChannelProgrammesAndOpensTheCurrentOne() {
        val view = open(EpgFragmentFactory.newInstance("ch1"), "epg_fragment")
        val list = view.findViewById<RecyclerView>(R.id.content_list)
        // Both conditions are needed: the adapter can report items before any row is laid out, and
        // rows() below reads laid-out children only.
        await("programmes listed") { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        assertEquals("Телепрограмма", view.findViewById<TextView>(R.id.toolbar_title).text)

        // Yesterday to tomorrow, the channel's cycle repeated: one programme is on now.
        val adapter = list.adapter as EpgHeaderAdapter
        val titles = (0 until adapter.itemCount).map { adapter.getItem(it)!!.title }.toSet()
        assertEquals(setOf("Morning news", "Town hall", "Cooking at home", "Evening news"), titles)
        val now = adapter.findPlayingPosition()
        // A playing position above 2 shows that earlier programmes come before the current one in
        // the list.
        assertTrue(now > 2)
        // The days get their own sticky headers.
        assertTrue(adapter.getHeaderId(0) != adapter.getHeaderId(adapter.itemCount - 1))

        // Only the current programme is clickable; it opens the channel live.
        val current = rows(list).filter { it.hasOnClickListeners() }
        assertEquals(1, current.size)
        assertEquals(adapter.getItem(now)!!.title, current[0].findViewById<TextView>(R.id.epg_title).text)
        current[0].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LivePlayerActivity::class.java.name, started.component!!.className)
    }
}
