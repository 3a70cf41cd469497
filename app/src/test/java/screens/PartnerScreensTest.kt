package screens

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.authorization.ui.AuthorizationFragment
import app.buy.BuyFragment
import app.core.getPageCache
import app.core.getSessionStore
import app.filter.FilterDialogFragment
import app.vod.VodDetailFragment
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.DataParameter
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R

class PartnerScreensTest : ScreenTest() {

    /** The partner configuration (categories, genres, countries, years), as the app's background job loads it. */
    @Before
    fun loadConfiguration() {
        getPageCache().loadObretroConfig().subscribeOn(Schedulers.io()).blockingAwait()
    }

    @Test
    fun filterNarrowsTheCatalogue() {
        val block = Block("b6", "Partner films", "content_obretro_v1", null, null, true, true, listOf(DataParameter("category_id", "films")))
        val fragment = app.peltavex.VodListFragment.newInstance(block)
        val view = open(fragment, "partner_list")
        val grid = view.findViewById<RecyclerView>(R.id.content_list)
        await("films listed") { grid.adapter?.itemCount == 2 }
        assertEquals("Каталог: Films", view.findViewById<TextView>(R.id.toolbar_title).text)
        val filters = view.findViewById<RecyclerView>(R.id.catalog_filter_view)
        assertEquals(listOf("Films", "Любой жанр", "Любая страна", "Любой год"), texts(filters))

        // Country: the dialog lists the choices; Southland leaves one film.
        rows(filters)[2].performClick()
        await("filter dialog") { fragment.childFragmentManager.findFragmentByTag("FRAGMENT_DIALOG_TAG_FILTER")?.view != null }
        val dialog = fragment.childFragmentManager.findFragmentByTag("FRAGMENT_DIALOG_TAG_FILTER") as FilterDialogFragment
        val choices = dialog.requireView().findViewById<RecyclerView>(R.id.contentfilter_view)
        await("choices") { choices.childCount == 3 }
        rows(choices).first { texts(it) == listOf("Southland") }.performClick()
        dialog.requireView().findViewById<View>(R.id.tv_ok).performClick()
        await("narrowed") { grid.adapter?.itemCount == 1 && texts(filters).contains("Southland") }
    }

    @Test
    fun searchFindsAndFindsNothing() {
        val fragment = search.SearchFragment.create()
        val view = open(fragment, "FRAGMENT_TAG_OBRETRO_SEARCH")
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        await("search field") { toolbar.menu.findItem(R.id.action_search_input) != null }
        val input = toolbar.menu.findItem(R.id.action_search_input).actionView as SearchView
        val results = view.findViewById<RecyclerView>(R.id.recycler)

        fun type(text: String) = (1..text.length).forEach { input.setQuery(text.take(it), false) }
        type("harbour")
        await("found") { results.adapter?.itemCount == 1 }
        assertEquals(View.GONE, view.findViewById<View>(R.id.empty_view).visibility)

        type("zzz")
        await("nothing found") { view.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
    }

    @Test
    fun itemCardAsksForSignInThenForPurchaseAndPlaysTheTrailer() {
        val view = open(VodDetailFragment.create(ObretroVodItemInfo("p1")), "FRAGMENT_TAG_OBRETRO_VOD_CARD")
        await("card shown") { texts(view).containsAll(listOf("2021, Northland", "Drama", "104 мин., 12+", "Кинопоиск - 7.1, IMDb - 6.9")) }
        val watch = view.findViewById<Button>(R.id.btn_see_film)
        await("purchase state") { watch.text == "Купить" }

        // Signed out: watching asks for sign-in.
        watch.performClick()
        await("sign-in") { shown<AuthorizationFragment>("FRAGMENT_TAG_AUTHORIZATION") != null }

        // Signed in, no active service: watching offers the purchase.
        val account = getSessionStore()
        account.sendPushToken("eve@example.org").subscribeOn(Schedulers.io()).blockingGet()
        account.loginWithCredentials("eve@example.org", server.sentCode("eve@example.org")).subscribeOn(Schedulers.io()).blockingGet()
        activity.onBackPressed()
        await("card back") { shown<VodDetailFragment>("FRAGMENT_TAG_OBRETRO_VOD_CARD")?.view?.let { texts(it).contains("Quiet Harbour") } == true }
        val card = shown<VodDetailFragment>("FRAGMENT_TAG_OBRETRO_VOD_CARD")!!.requireView()
        card.findViewById<View>(R.id.btn_see_film).performClick()
        await("purchase offered") { shown<BuyFragment>("DIALOG_TAG_BUY") != null }
        assertNotNull(shown<BuyFragment>("DIALOG_TAG_BUY"))

        // The trailer plays without either check.
        activity.onBackPressed()
        card.findViewById<View>(R.id.btn_see_trailer).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LivePlayerActivity::class.java.name, started.component!!.className)
    }
}
