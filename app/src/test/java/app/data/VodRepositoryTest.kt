/*
 * Reads a catalogue page, an item with its season numbers and one season's episodes through the
 * VOD repository. It then stops the server and reads the item again.
 */
package app.data

import app.core.getVodRepository
import app.vod.repository.VodRepository
import org.junit.Assert.assertEquals
import org.junit.Test

class VodRepositoryTest : BackendTest() {
    private val vod: VodRepository
        get() = getVodRepository()

    @Test
    fun catalogueItemAndSeason() {
        // A page of 20 starting at 1 holds both catalogue items.
        assertEquals(listOf("v1", "v2"), vod.getVodItems(20, 1).get().map { it.id })
        assertEquals(listOf(1, 2), vod.getVodItemById("v2").get().seasons)
        val season = vod.getSeasonByVodId("v2", 1).get()
        assertEquals(listOf("The new neighbour", "The fence"), season.episodes.map { it.title })

        // The item was kept on the device: it is served with the backend gone.
        server.stop()
        assertEquals("Small Town Stories", vod.getVodItemById("v2").get().title)
    }
}
