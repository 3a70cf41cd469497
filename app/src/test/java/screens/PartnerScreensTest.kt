/*
 * Drives the partner catalogue opened from the home screen: its filters and detail card, search,
 * and watching that goes through sign-in and purchase. The local backend also issues sign-in codes
 * and records which services an account has active. Before each test the services the app started
 * are run, so the partner configuration is loaded. openCard and signIn chain the common steps:
 * open the catalogue, switch the category if needed, open the first item's card, then enter the
 * sign-in email and code. Fragments are found by tag through shown(), which returns only resumed
 * ones.
 */
package screens

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.authorization.ui.AuthorizationFragment
import app.buy.BuyFragment
import app.filter.FilterDialogFragment
import app.ui.adapter.VodAdapter
import app.ui.adapter.VodAdapterItem
import app.vod.VodDetailFragment
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.natbase.ui.activity.player.LivePlayerActivity
import com.galbero.natbase.ui.activity.player.PlayerItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R
import start.StartFixture

class PartnerScreensTest : ScreenTest() {

    /** What the app started with it (the partner configuration among them) runs, as on a device. */
    @Before
    fun runStartedServices() = StartFixture.runStartedServices(activity)

    @Test
    fun catalogueFromTheHomeScreenFiltersAndOpensTheCard() {
        StartFixture.tap(activity, "Partner films")
        // One task at a time, so the first page is still on its way when the filters show.
        val until = System.currentTimeMillis() + 10000
        // Steps one looper task at a time until the filter row shows its 4 entries, keeping the
        // first page's request still outstanding.
        while (shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")?.view?.findViewById<RecyclerView>(R.id.catalog_filter_view)?.adapter?.itemCount != 4) {
            check(System.currentTimeMillis() < until) { "filters" }
            shadowOf(Looper.getMainLooper()).runOneTask()
            Thread.sleep(1)
        }
        val fragment = shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")!!
        val view = fragment.requireView()
        val grid = view.findViewById<RecyclerView>(R.id.content_list)
        val empty = view.findViewById<View>(R.id.empty_view)
        val filters = view.findViewById<RecyclerView>(R.id.catalog_filter_view)
        // A scroll that settles while that page is on its way asks for no second copy of it.
        assertEquals(0, grid.adapter?.itemCount)
        grid.smoothScrollBy(0, 100)
        grid.stopScroll()
        await("films listed") { grid.adapter?.itemCount == 2 }
        idleUntil(500) { false }
        assertEquals(2, grid.adapter?.itemCount)
        assertEquals("Каталог: Films", view.findViewById<TextView>(R.id.toolbar_title).text)
        assertEquals(View.GONE, view.findViewById<View>(R.id.pb_loading_indicator).visibility)
        // The first row is the category; the other three show their defaults until a choice is
        // made.
        assertEquals(listOf("Films", "Любой жанр", "Любая страна", "Любой год"), texts(filters))

        // Picks a filter's choice in its dialog, then OK or Cancel.
        fun choose(filter: Int, choice: String, button: Int = R.id.tv_ok) {
            rows(filters)[filter].performClick()
            // The dialog is a child fragment of the catalogue under its own tag, and its view
            // exists only once it is shown.
            await("filter dialog") { fragment.childFragmentManager.findFragmentByTag("FRAGMENT_DIALOG_TAG_FILTER")?.view != null }
            val dialog = fragment.childFragmentManager.findFragmentByTag("FRAGMENT_DIALOG_TAG_FILTER") as FilterDialogFragment
            val choices = dialog.requireView().findViewById<RecyclerView>(R.id.contentfilter_view)
            // Waits until a laid-out row has exactly that single text.
            await("choices") { rows(choices).any { texts(it) == listOf(choice) } }
            rows(choices).first { texts(it) == listOf(choice) }.performClick()
            dialog.requireView().findViewById<View>(button).performClick()
            // Waiting for the dialog to be removed stops the next call from finding the old one.
            await("dialog closed") { fragment.childFragmentManager.findFragmentByTag("FRAGMENT_DIALOG_TAG_FILTER") == null }
        }
        // Choosing Northland for the third filter narrows the grid to one film.
        choose(2, "Northland")
        await("narrowed") { grid.adapter?.itemCount == 1 && texts(filters).contains("Northland") }
        // Cancel leaves the filter labels as they were.
        choose(3, "2010-2019", R.id.tv_cancel)
        assertEquals(listOf("Films", "Любой жанр", "Northland", "Любой год"), texts(filters))
        // With Northland set, the 2010-2019 range matches nothing, so the empty view shows and the
        // grid has no items.
        choose(3, "2010-2019")
        await("nothing matches") { empty.visibility == View.VISIBLE && grid.adapter?.itemCount == 0 }
        // 2020-2029 brings back the one Northland film, from 2021.
        choose(3, "2020-2029")
        await("films again") { grid.adapter?.itemCount == 1 && empty.visibility == View.GONE }

        // The card shows what the configuration names: country, genre and category.
        rows(grid)[0].performClick()
        // "2021, Northland" is the year and the country joined on the card.
        await("card") { shown<VodDetailFragment>("FRAGMENT_TAG_OBRETRO_VOD_CARD")?.view?.let { texts(it).containsAll(listOf("Films", "2021, Northland", "Drama")) } == true }
    }

    @Test
    fun aPlaceholderPosterOpensNothing() {
        StartFixture.tap(activity, "Partner films")
        await("catalogue") { shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")?.view != null }
        val grid = shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")!!.requireView().findViewById<RecyclerView>(R.id.content_list)
        await("films listed") { rows(grid).size == 2 }
        (grid.adapter as VodAdapter).setItems(listOf(VodAdapterItem()))
        await("placeholder") { rows(grid).size == 1 }
        rows(grid)[0].performClick()
        idleUntil(500) { false }
        // After 500 ms no card has been opened for the placeholder.
        assertNull(shown<VodDetailFragment>("FRAGMENT_TAG_OBRETRO_VOD_CARD"))
    }

    @Test
    fun theFilterDialogClosesWhenTheActivityIsRecreated() {
        StartFixture.tap(activity, "Partner films")
        await("catalogue") { shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")?.view != null }
        val fragment = shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")!!
        val filters = fragment.requireView().findViewById<RecyclerView>(R.id.catalog_filter_view)
        await("filters") { rows(filters).size == 4 }
        rows(filters)[2].performClick()
        await("filter dialog") { fragment.childFragmentManager.findFragmentByTag("FRAGMENT_DIALOG_TAG_FILTER")?.view != null }
        controller.recreate()
        // recreate builds a new activity, so the field is reassigned for shown() and every later
        // call.
        activity = controller.get()
        await("catalogue again") { shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")?.view?.findViewById<RecyclerView>(R.id.content_list)?.adapter?.itemCount == 2 }
        // The recreated catalogue has no filter dialog among its children.
        assertNull(shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")!!.childFragmentManager.findFragmentByTag("FRAGMENT_DIALOG_TAG_FILTER"))
    }

    @Test
    fun searchFindsAndFindsNothing() {
        val fragment = search.SearchFragment.create()
        val view = open(fragment, "FRAGMENT_TAG_OBRETRO_SEARCH")
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        await("search field") { toolbar.menu.findItem(R.id.action_search_input) != null }
        val input = toolbar.menu.findItem(R.id.action_search_input).actionView as SearchView
        val results = view.findViewById<RecyclerView>(R.id.recycler)

        // Sets each prefix in turn ("h", "ha", up to the whole text) without submitting, as
        // keystrokes would.
        fun type(text: String) = (1..text.length).forEach { input.setQuery(text.take(it), false) }
        type("harbour")
        await("found") { results.adapter?.itemCount == 1 }
        assertEquals(View.GONE, view.findViewById<View>(R.id.empty_view).visibility)

        type("zzz")
        // The empty view shows together with an empty result list.
        await("nothing found") { view.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE && results.adapter?.itemCount == 0 }

        // The text replaced at once, as pasted.
        input.setQuery("harb", false)
        // A single setQuery that shortens the text must bring the one result back.
        await("found again") { results.adapter?.itemCount == 1 && view.findViewById<View>(R.id.empty_view).visibility == View.GONE }
    }

    /** From the home screen: the partner catalogue, then the card of the item with this title in the sheet. */
    private fun openCard(title: String): View {
        StartFixture.tap(activity, "Partner films")
        await("catalogue") { shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")?.view != null }
        val catalogue = shown<app.peltavex.VodListFragment>("FRAGMENT_TAG_OBRETRO_VOD_LIST")!!.requireView()
        // Only Orchard House needs the category switched; every other title is taken from the
        // default category.
        if (title == "Orchard House") {
            // The series sit in the second category.
            await("filters") { rows(catalogue.findViewById(R.id.catalog_filter_view)).isNotEmpty() }
            rows(catalogue.findViewById(R.id.catalog_filter_view))[0].performClick()
            // The dialog is found by scanning the child fragments of every fragment in the
            // activity, not by its tag.
            await("categories") { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is FilterDialogFragment && it.view != null } }
            val dialog = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { it is FilterDialogFragment }.requireView()
            val choices = dialog.findViewById<RecyclerView>(R.id.contentfilter_view)
            await("series") { rows(choices).any { texts(it) == listOf("Series") } }
            rows(choices).first { texts(it) == listOf("Series") }.performClick()
            dialog.findViewById<View>(R.id.tv_ok).performClick()
        }
        // The grid shows posters only: the item is the category's first.
        val grid = catalogue.findViewById<RecyclerView>(R.id.content_list)
        // The series category holds 1 item and the default one holds 2; either way the card opened
        // is the first row's.
        await("$title listed") { grid.adapter?.itemCount == (if (title == "Orchard House") 1 else 2) }
        rows(grid)[0].performClick()
        // The card must show both the title and the purchase button's label.
        await("card") { shown<VodDetailFragment>("FRAGMENT_TAG_OBRETRO_VOD_CARD")?.view?.let { texts(it).containsAll(listOf(title, "Купить")) } == true }
        return shown<VodDetailFragment>("FRAGMENT_TAG_OBRETRO_VOD_CARD")!!.requireView()
    }

    /** On the sign-in screen that watching opened: the address, then this code. */
    private fun signIn(email: String, code: () -> String) {
        await("sign-in") { shown<AuthorizationFragment>("FRAGMENT_TAG_AUTHORIZATION")?.view != null }
        activity.findViewById<EditText>(R.id.input).setText(email)
        activity.findViewById<View>(R.id.action_button).performClick()
        // Once the server has recorded a code and the input is cleared, the screen has moved on to
        // the code step.
        await("code sent") { server.sentCode(email) != null && activity.findViewById<EditText>(R.id.input).text.isEmpty() }
        activity.findViewById<EditText>(R.id.input).setText(code())
        activity.findViewById<View>(R.id.action_button).performClick()
    }

    @Test
    fun signInHandsWatchBackToTheCardWhichOffersThePurchase() {
        val card = openCard("Quiet Harbour")
        card.findViewById<View>(R.id.btn_see_film).performClick()

        // Sign-in covers the screen: the sheet with the card hides until it closes.
        val sheet = activity.findViewById<View>(R.id.info_dialog_container)
        // "Not visible" covers both invisible and gone.
        await("sheet hidden") { sheet.visibility != View.VISIBLE }

        // A wrong code keeps the user on sign-in, and nothing goes on.
        signIn("eve@example.org") { if (server.sentCode("eve@example.org") == "0000") "0001" else "0000" }
        idleUntil(1000) { false }
        // After a second of idling the sign-in screen is still resumed and no purchase dialog has
        // appeared.
        assertNotNull(shown<AuthorizationFragment>("FRAGMENT_TAG_AUTHORIZATION"))
        assertNull(shown<BuyFragment>("DIALOG_TAG_BUY"))

        // The right code is entered on the same sign-in screen, without sending a new one.
        activity.findViewById<EditText>(R.id.input).setText(server.sentCode("eve@example.org"))
        activity.findViewById<View>(R.id.action_button).performClick()
        // Signing in leads back to the card, which offers the purchase at 199.
        await("purchase offered") { shown<BuyFragment>("DIALOG_TAG_BUY")?.view?.let { texts(it).contains("Подключить за 199") } == true }
        assertNull(shown<AuthorizationFragment>("FRAGMENT_TAG_AUTHORIZATION"))
        // The sheet holding the card is visible again once sign-in closes.
        assertEquals(View.VISIBLE, sheet.visibility)

        // The billing stand-in answers unpaid: nothing is bought and the card stays under the offer.
        shown<BuyFragment>("DIALOG_TAG_BUY")!!.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        idleUntil(1000) { false }
        // Confirming starts no player.
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.onBackPressed()
        // Back closes the purchase dialog, and the card underneath is resumed again.
        await("card back") { shown<VodDetailFragment>("FRAGMENT_TAG_OBRETRO_VOD_CARD") != null }
    }

    @Test
    fun signInHandsAnEpisodeBackToTheCardWhichPlaysItForAnActiveService() {
        val card = openCard("Orchard House")
        // The service is activated before sign-in, so the account already has it when the card
        // checks access after signing in.
        server.activateService("ann@example.org", "s2", "on")
        val episodes = card.findViewById<RecyclerView>(R.id.serials_season)
        // Tapping the "Summer" episode before signing in is what opens sign-in.
        rows(episodes).first { texts(it).contains("Summer") }.performClick()

        signIn("ann@example.org") { server.sentCode("ann@example.org") }
        await("player") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LivePlayerActivity::class.java.name, started.component!!.className)
        val info = started.getParcelableExtra<PlayerItem>("extra_item")!!.info as ObretroVodItemInfo
        // The player receives item p3 with season order 1 and episode order 2, the episode that
        // was tapped.
        assertEquals(listOf("p3", 1, 2), listOf(info.id, info.seasonOrder, info.episodeOrder))
        // With the service active, no purchase is offered.
        assertNull(shown<BuyFragment>("DIALOG_TAG_BUY"))
    }

    @Test
    fun theTrailerPlaysWithoutSignIn() {
        val card = openCard("Quiet Harbour")
        card.findViewById<View>(R.id.btn_see_trailer).performClick()
        // The trailer starts the player at once, with no sign-in screen in between.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LivePlayerActivity::class.java.name, started.component!!.className)
    }
}
