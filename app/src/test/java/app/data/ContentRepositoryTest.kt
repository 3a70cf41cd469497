package app.data

import app.core.getPrimaryCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ContentRepositoryTest : BackendTest() {
    private val content: ContentRepository
        get() = getPrimaryCache()

    @Test
    fun channelsAndEpg() {
        val channels = content.getChannels2().get()
        assertEquals(listOf("ch1", "ch2", "ch3"), channels.map { it.id })
        // Kept in Room: the channel table now answers without the server.
        assertEquals(3, worker { app.database.getChannelDao().getAll() }.size)
        assertEquals("City One", content.getChannel(null).get().title)
        assertEquals(listOf("bbl", "web"), content.getChannel("ch3").get().providers)

        val now = System.currentTimeMillis()
        val near = content.getEpg(2, "ch1").get()
        assertEquals(2, near.size)
        assertTrue(near[0].playedAt(now))
        assertEquals(near[0].endAt, near[1].startAt)

        val day = content.getEpgProgram("ch2").get()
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
        assertEquals(listOf("n1", "n2", "n3"), content.getNews(20, 0).get().map { it.id })
    }

    @Test
    fun screenAndDescriptions() {
        val screen = content.getPageScreen("main", true).get()
        assertEquals("Main", screen.title)
        val epg = screen.blocks.first { it.type == "short_epg" }
        assertEquals("ch1", epg.getDataParameter("live_id"))
        assertEquals(listOf("ch1"), content.getChannelsByBlock(epg).get().map { it.id })

        val texts = content.getDescriptions().get()
        assertEquals("More news on example.org", texts.first { it.name == "NewsFooter" }.value)
    }

    @Test
    fun pushTargetIsSavedAndRemoved() {
        assertTrue(content.isSubscribed("client-1", "push-1").get())
        assertEquals(mapOf("push-1" to "client-1"), server.pushTargets())
        // The removal answers 204 with no body.
        assertTrue(content.isSubscribed("client-1", null).get())
        assertTrue(server.pushTargets().isEmpty())
        assertFalse(content.isSubscribed("client-1", "").get())
    }
}
