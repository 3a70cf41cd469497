/*
 * Reads channels, programme guides, news, page screens, descriptions and push registration through
 * the content repository against BackendTest's server. Along the way it checks what lands in Room.
 * Room reads go through worker or the Rx get helper, off the main thread. Two tests work under
 * concurrency: descriptions are read while a loop refreshes them, and news dates are parsed on
 * four threads at once.
 */
package app.data

import app.core.getContentRepository
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.network.entity.NewsDeserializer
import com.google.gson.GsonBuilder
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class ContentRepositoryTest : BackendTest() {
    private val content: ContentRepository
        get() = getContentRepository()

    @Test
    fun channelsAndEpg() {
        val channels = content.getChannels().get()
        assertEquals(listOf("ch1", "ch2", "ch3"), channels.map { it.id })
        // Kept in Room: the channel table now answers without the server.
        assertEquals(3, worker { app.database.getChannelDao().getAll() }.size)
        // A null id still yields a channel, here the one titled City One.
        assertEquals("City One", content.getChannel(null).get().title)
        assertEquals(listOf("bbl", "web"), content.getChannel("ch3").get().providers)

        val now = System.currentTimeMillis()
        // The first of the two programmes must be airing now, and the second must start exactly
        // when the first ends.
        val near = content.getEpg(2, "ch1").get()
        assertEquals(2, near.size)
        assertTrue(near[0].playedAt(now))
        assertEquals(near[0].endAt, near[1].startAt)

        val day = content.getEpgProgram("ch2").get()
        // Of ch2's programmes for the day, exactly one is playing at the moment taken above.
        assertTrue(day.count { it.playedAt(now) } == 1)
    }

    @Test
    fun newsPagesAreCachedInRoom() {
        val first = content.getNews(2, 0).get()
        assertEquals(listOf("n1", "n2"), first.map { it.id })
        assertEquals("Park concert", content.getNewsById("n2").get().name)

        // The next older item is read from Room; past the stored ones the next page is loaded.
        val (n1, n2) = first
        assertEquals("n1", worker { content.getPreviousNews(n2) }?.id)
        assertNull(worker { content.getPreviousNews(n1) })
        assertEquals("n2", worker { content.getNextNews(n1) }?.id)
        // 2 stored, not a whole page of 20: the list is complete, nothing older is loaded.
        assertNull(worker { content.getNextNews(n2) })

        content.clearCache().run()
        assertEquals(0, worker { app.database.getNewsDao().getCount() })
        // With the cache empty, a page of 20 comes from the server and includes n3, which the page
        // of 2 left out.
        assertEquals(listOf("n1", "n2", "n3"), content.getNews(20, 0).get().map { it.id })
    }

    @Test
    fun screenAndDescriptions() {
        val screen = content.getPageScreen("main", true).get()
        assertEquals("Main", screen.title)
        val epg = screen.blocks.first { it.type == "short_epg" }
        // The short_epg block names its channel in the live_id parameter, and getChannelsByBlock
        // resolves it to that single channel.
        assertEquals("ch1", epg.getDataParameter("live_id"))
        assertEquals(listOf("ch1"), content.getChannelsByBlock(epg).get().map { it.id })

        val texts = content.getDescriptions().get()
        assertEquals("More news on example.org", texts.first { it.name == "NewsFooter" }.value)
    }

    @Test
    fun descriptionsStayReadableWhileTheyAreRefreshed() {
        // This first refresh fills the table, so any empty read afterwards can only come from a
        // refresh in progress.
        content.refreshDescriptions().run()
        val refreshing = content.refreshDescriptions().repeat(100).subscribeOn(Schedulers.io()).test()
        var emptyReads = 0
        // The test thread polls the table until the 100 refreshes on the io scheduler end,
        // counting every read that sees an empty list.
        while (!refreshing.isTerminated) {
            if (app.database.getDescriptionDao().getAll().get().isEmpty()) emptyReads++
        }
        refreshing.assertComplete()
        assertEquals(0, emptyReads)
    }

    @Test
    fun newsDatesParseRightOnParallelThreads() {
        val gson = GsonBuilder().registerTypeAdapter(News::class.java, NewsDeserializer()).create()
        val json = """{"Id": "n1", "Name": "News", "Date": "2024-04-01T10:00:00+0000"}"""
        val executor = Executors.newFixedThreadPool(4)
        val dates = try {
            // Four threads each parse the same JSON 2000 times and keep the distinct results; a
            // single wrong parse on any thread would add a second value to the set.
            executor.invokeAll(List(4) { Callable { List(2000) { gson.fromJson(json, News::class.java).dateTimeUnix }.toSet() } })
                .flatMap { it.get() }.toSet()
        } finally {
            executor.shutdown()
        }
        // 2024-04-01T10:00:00 at offset +0000 is 1711929600 seconds for midnight plus 36000, which
        // is 1711965600 seconds, or 1711965600000 milliseconds.
        assertEquals(setOf(1711965600000L), dates)
    }

    @Test
    fun pushTargetIsSavedAndRemoved() {
        assertTrue(content.registerPushToken("client-1", "push-1").get())
        // The server keeps each push token mapped to its client id.
        assertEquals(mapOf("push-1" to "client-1"), server.pushTargets())
        // The removal answers 204 with no body.
        assertTrue(content.registerPushToken("client-1", null).get())
        assertTrue(server.pushTargets().isEmpty())
        // An empty token is answered with false.
        assertFalse(content.registerPushToken("client-1", "").get())
    }
}
