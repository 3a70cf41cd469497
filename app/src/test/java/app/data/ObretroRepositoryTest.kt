/*
 * Loads the catalogue configuration, reads categories, genres and filters from what it stored, and
 * uses their parameters to ask the BackendServer for filtered lists. It also checks a serial's
 * card and the stream sources. loadObretroConfig must run first, because the category and filter
 * reads that follow take what it stored. Partner tokens are requested only after a sign-in.
 */
package app.data

import app.core.getObretroRepository
import app.core.getAccountRepository
import app.obretro.ObretroRepository
import com.galbero.natbase.data.entity.DataParameter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ObretroRepositoryTest : BackendTest() {
    private val catalogue: ObretroRepository
        get() = getObretroRepository()

    @Test
    fun configurationIsStoredAndFiltersTheList() {
        catalogue.loadObretroConfig().run()
        val categories = catalogue.getCategories().get()
        assertEquals(listOf("films", "series", "shorts"), categories.map { it.id })
        assertEquals(listOf("comedy", "drama"), catalogue.getGenres(categories[0]).get().map { it.id }.sorted())
        assertEquals(2, catalogue.getCountryFilters().get().size)
        // The year filter whose upper bound is 2019; its parameters select p2 below.
        val years = catalogue.getYearFilters().get().first { it.to == 2019 }

        // Each parameter list gives exactly one item: the second category's parameters give p3,
        // the year filter gives p2, and drama with films gives p1.
        assertEquals(listOf("p3"), catalogue.getVodListWithParams(categories[1].params).get().map { it.id })
        assertEquals(listOf("p2"), catalogue.getVodListWithParams(years.params).get().map { it.id })
        assertEquals(listOf("p1"), catalogue.getVodListWithParams(listOf(DataParameter("genre_id", "drama"),
            DataParameter("category_id", "films"))).get().map { it.id })
        assertEquals(listOf("p1"), catalogue.search("harbour", 0).get().map { it.id })
    }

    @Test
    fun serialCardAndItsEpisodes() {
        val item = catalogue.getVodItem("p3").get()
        assertTrue(item.isSerial && item.hasTrailer)
        val first = item.getFirstSeason()!!
        // Returns the episode that follows the given one, together with the season holding it;
        // here that is p3e3, in the season of order 2.
        val (season, next) = item.findNextEpisodeWithSeason(first, first.getEpisode(2)!!)!!
        assertEquals(2, season.order)
        assertEquals("p3e3", next.id)
    }

    @Test
    fun signedInUserGetsPartnerTokensBeforeTheStream() {
        // Before sign-in, the source of p1 still resolves to a playlist address ending in its id.
        assertTrue(catalogue.getSources("p1").get().url!!.endsWith("/p1.m3u8"))

        getAccountRepository().requestLoginCode("gus@example.org").get()
        getAccountRepository().loginWithCredentials("gus@example.org", server.sentCode("gus@example.org")).get()
        assertTrue(catalogue.getSources("p3e1").get().url!!.endsWith("/p3e1.m3u8"))
        val tokens = catalogue.getTokens().get()
        assertTrue(tokens.accessTokenValid)
        // A second request must give an equal pair of tokens.
        assertEquals(tokens, catalogue.getTokens().get())
    }
}
