/*
 * Drives the news list and the news detail screen against the local backend, whose in-memory JSON
 * is reached by reflection and edited inside a test. The tests cover paging past one page to a
 * footer, a list with no source label, a refresh while offline, stepping between neighbouring
 * items and sharing, and an item that first fails and then loads on resume. An edit only changes
 * what later requests answer, so each is made before the screen asks for that data.
 */
package screens

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbero.natbase.data.entity.Block
import com.google.gson.JsonObject
import app.epg.ui.NewsListAdapter
import news.detail.NewsDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R

class NewsScreensTest : ScreenTest() {

    /**
     * A new block for every call, with id b4 and the short_news_list type that the list screen is
     * opened with.
     */
    private fun newsBlock() = Block("b4", "News", "short_news_list", null, null, true, true, null)

    /** The stand-in's data in its memory, changed for a test. */
    private fun data() = server.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(server) as JsonObject

    /** More news than one page of 20: the stand-in's list, extended in its memory for this test. */
    private fun addOlderNews(count: Int) {
        // The added items go after the existing entries of the news array.
        val news = data().getAsJsonArray("news")
        for (i in 1..count) news.add(JsonObject().apply {
            addProperty("Id", "old$i"); addProperty("Active", true); addProperty("Name", "Older news $i")
            // The %02d day gives 2024-04-01 for i = 1 and 2024-04-20 for i = 20, so "Older news 1"
            // is the one dated 1 April that the header check below relies on.
            addProperty("Description", "<p>Item $i</p>"); addProperty("Date", "2024-04-%02dT10:00:00+0000".format(i))
        })
    }

    @Test
    fun newsListPagesOnToItsEndAndShowsTheSourceLink() {
        addOlderNews(20)
        val view = open(app.news.list.newInstance(newsBlock()), "news_list")
        val list = view.findViewById<RecyclerView>(R.id.content_list)
        // At least 20 items means the first page of 20 has arrived.
        await("first page") { (list.adapter?.itemCount ?: 0) >= 20 }
        assertTrue(texts(list).contains("New bridge opens"))

        // Scrolling to the end asks for the next page (offset 20): 23 news, then the footer link.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // 24 rows are the 23 news plus the footer row.
        await("next page and footer") { list.adapter!!.itemCount == 24 }
        // Position 23 is the footer; scrolling there lays it out so that texts() can see it.
        list.scrollToPosition(23)
        await("footer shown") { texts(list).contains("More news on example.org") }
        assertTrue(texts(list).contains("Older news 1"))

        // The day header drawn over the oldest news (1 April) is its own, not that of 1 May.
        val decoration = list.getItemDecorationAt(0)
        // headerCache is a private field of the decoration, read by reflection and keyed by header
        // id, so it holds only headers that have already been drawn.
        val headers = decoration.javaClass.getDeclaredField("headerCache").apply { isAccessible = true }.get(decoration) as Map<*, *>
        // Position 22 is the last news row, just before the footer at 23.
        val header = headers[(list.adapter as NewsListAdapter).getHeaderId(22)] as NewsListAdapter.DateHeaderViewHolder
        assertEquals("01 April", header.dateView.text.toString())
    }

    @Test
    fun newsListWithoutASourceLabelEndsAtItsLastNews() {
        // The descriptions name no news source (NewsFooter).
        data().getAsJsonArray("descriptions").remove(0)
        val list = open(app.news.list.newInstance(newsBlock()), "news_list").findViewById<RecyclerView>(R.id.content_list)
        // "Library hours change" is taken as the last of the three news.
        await("news listed") { texts(list).contains("Library hours change") }
        // The list is marked loaded to its end 500 ms after its last page.
        idleUntil(1000) { false }
        // An exact list of three rows proves that no footer row was appended.
        assertEquals(listOf("New bridge opens", "Park concert", "Library hours change"),
            rows(list).map { it.findViewById<TextView>(R.id.news_text).text.toString() })
    }

    @Test
    fun anOfflineRefreshShowsTheError() {
        val fragment = app.news.list.newInstance(newsBlock())
        val view = open(fragment, "news_list")
        // Waiting for the footer as well means every page has loaded before the server stops, so
        // only the refresh hits the dead server.
        await("news listed to their end") { texts(view).containsAll(listOf("Park concert", "More news on example.org")) }
        server.stop()
        // What the list's swipe calls.
        fragment.presenter!!.onRefresh()
        // The error view is checked while the list screen stays open.
        await("error shown") { view.findViewById<View>(R.id.view_base_error_root).visibility == View.VISIBLE }
    }

    @Test
    fun newsItemOpensWithItsNeighboursAndShares() {
        val list = open(app.news.list.newInstance(newsBlock()), "news_list").findViewById<RecyclerView>(R.id.content_list)
        await("news listed") { texts(list).contains("Park concert") }
        // The row is found by its text, not by its position.
        rows(list).first { it.findViewById<TextView>(R.id.news_text)?.text == "Park concert" }.performClick()

        // The play button only turns visible once "Park concert" is bound, so this waits for
        // loaded content, not just for the view.
        await("detail shown") { shown<NewsDetailFragment>("news_fragment")?.view?.findViewById<View>(R.id.play_button)?.visibility == View.VISIBLE }
        val detail = shown<NewsDetailFragment>("news_fragment")!!
        val view = detail.requireView()
        assertEquals("Park concert", view.findViewById<TextView>(R.id.toolbar_title).text)
        // n2 lies between the newer n1 and the older n3.
        assertTrue(view.findViewById<View>(R.id.left_button).isEnabled)
        view.findViewById<View>(R.id.right_button).performClick()
        await("older news shown") { view.findViewById<TextView>(R.id.toolbar_title).text == "Library hours change" }
        // After moving to the oldest item there is no older neighbour, and that item shows no play
        // button.
        assertFalse(view.findViewById<View>(R.id.right_button).isEnabled)
        assertEquals(View.GONE, view.findViewById<View>(R.id.play_button).visibility)

        // Share builds the link, then offers the chooser with the title and the link.
        val chooserActivity = ComponentName("android", "com.android.internal.app.ChooserActivity")
        // Robolectric's package manager has no chooser activity by default; one is registered with
        // an ACTION_CHOOSER filter so the chooser intent can resolve to it.
        shadowOf(activity.packageManager).addActivityIfNotPresent(chooserActivity)
        shadowOf(activity.packageManager).addIntentFilterForActivity(chooserActivity,
            IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        shadowOf(activity).clickMenuItem(R.id.share_menu_item)
        // The link is built before the chooser starts, so the started activity is awaited instead
        // of read at once.
        await("share chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT, and its EXTRA_TEXT carries the
        // title and the link.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is passed as the failure message so a mismatch shows what was shared.
        assertTrue(text, text.startsWith("Library hours change") && text.contains("n3"))
    }

    @Test
    fun newsItemThatFailedToLoadLoadsOnReturn() {
        // n4 is not in the data yet, so this load fails.
        val view = open(news.detail.newInstance("n4"), "news_fragment")
        val error = view.findViewById<View>(R.id.view_base_error_root)
        await("error shown") { error.visibility == View.VISIBLE }
        // Nothing to share yet.
        shadowOf(activity).clickMenuItem(R.id.share_menu_item)
        // Runs the looper for 300 ms with no condition, giving a share attempt time to start an
        // activity.
        idleUntil(300) { false }
        assertNull(shadowOf(activity).peekNextStartedActivity())

        data().getAsJsonArray("news").add(JsonObject().apply {
            addProperty("Id", "n4"); addProperty("Active", true); addProperty("Name", "Market day")
            addProperty("Description", "<p>Stalls open at nine.</p>"); addProperty("Date", "2024-05-04T09:00:00+0000")
        })
        // A pause and resume makes the screen load again after its failed load, and this time it
        // finds the added n4.
        controller.pause().resume()
        await("item shown") { view.findViewById<TextView>(R.id.toolbar_title).text == "Market day" }
        assertEquals(View.GONE, error.visibility)

        // Once shown, the item stays as it is when the user comes back: no new load.
        controller.pause().resume()
        // Checked straight after resume, without idling, so any reload started by the resume would
        // still show its indicator.
        assertEquals(View.GONE, view.findViewById<View>(R.id.pb_loading_indicator).visibility)
    }
}
