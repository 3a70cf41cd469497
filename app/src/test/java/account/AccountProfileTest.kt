/*
 * Drives the profile, about and rating screens for a signed-in or signed-out user against a
 * BackendServer. The screens run either inside AccountHost or inside MainActivity, reached from
 * the home screen. Each test gets a fresh server and host in setUp, and tearDown stops the server.
 * Sign-in always goes through the account repository, using the code the server recorded for the
 * address, before any screen that needs a session is opened. Screen changes are awaited with
 * idleUntil, whose boolean result the assertions take.
 */
package account

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.about.AboutAppFragment
import app.authorization.ui.AuthorizationFragment
import app.core.getAccountRepository
import app.profile.ProfileFragment
import app.rating.RateAppFragment
import app.home.blocks.BlockListFragment
import backend.BackendServer
import com.galbero.natbase.ui.activity.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.nat.ektb4.R
import start.StartFixture

/**
 * Profile, about and rating in their host against the backend stand-in. They open their neighbours
 * through MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class AccountProfileTest {
    private lateinit var server: BackendServer
    private lateinit var host: AccountHost

    @Before
    fun setUp() {
        server = startBackend()
        host = AccountHost.launch()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * True once every given text is on the host's screen at the same time, within the wait that
     * idleUntil allows.
     */
    private fun shown(vararg texts: String) = idleUntil { host.texts().containsAll(texts.toList()) }

    /** Signed in, from the app's start: the home screen's profile block opens the profile. */
    private fun startAtProfile(email: String): MainActivity {
        // The session is made before launch, so the profile block finds a signed-in user and opens
        // ProfileFragment rather than AuthorizationFragment; the restore test below shows the
        // signed-out case.
        io {
            getAccountRepository().requestLoginCode(email).blockingGet()
            getAccountRepository().loginWithCredentials(email, server.sentCode(email)).blockingGet()
        }
        val activity = StartFixture.launchHome()
        StartFixture.tap(activity, "Profile")
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentById(R.id.full_screen_container) is ProfileFragment })
        return activity
    }

    @Test
    fun profileListsServicesAndChangesUser() {
        io {
            getAccountRepository().requestLoginCode("eve@example.org").blockingGet()
            getAccountRepository().loginWithCredentials("eve@example.org", server.sentCode("eve@example.org")).blockingGet()
        }
        host.replaceFragment(R.id.full_screen_container, ProfileFragment.factory.create(), "FRAGMENT_TAG_PROFILE")
        // The host's texts serve as the failure message, so a missing price or service name shows
        // what was there instead.
        assertTrue(host.texts().toString(), shown("eve@example.org", "Subscriptions", "Films", "199,00 ₽", "Films and series", "299,00 ₽"))

        host.findViewById<View>(R.id.change_user).performClick()
        // The condition never holds, so this only lets pending work run for the whole wait of 200
        // before the dialog is looked up.
        idleUntil(200) { false }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Signed out, the profile closes.
        assertTrue(idleUntil { host.supportFragmentManager.findFragmentById(R.id.full_screen_container) == null })
        // Starts true, so assertFalse can pass only if checkSession really reported no session
        // from inside io.
        var session = true
        io { session = getAccountRepository().checkSession().blockingGet() }
        assertFalse(session)
    }

    @Test
    fun aboutShowsTheVersionAndTheText() {
        host.replaceFragment(R.id.full_screen_container, AboutAppFragment.newInstance(), "TAG_ABOUT_APP")

        // The version string is formatted with the same pair, 2.4.0 and 61, that opens the
        // feedback title in AccountScreensTest.
        assertTrue(shown(host.getString(R.string.version_placeolder, "2.4.0", 61), "City TV in your pocket: live channels, news and films."))
    }

    @Test
    fun aHighRatingOpensTheStorePage() {
        host.replaceFragment(R.id.full_screen_container, RateAppFragment.newInstance(), "FRAGMENT_TAG_RATE_APP")
        idleUntil(200) { false }
        host.findViewById<View>(R.id.rating_five).performClick()
        assertTrue(shown(host.getString(R.string.rate_app_high_button_text)))
        host.findViewById<View>(R.id.action_button).performClick()

        // Robolectric records the activities the host started; the next one recorded must be the
        // store page that the action button opened.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=ru.nat.ektb4", intent.dataString)
    }

    @Test
    fun supportSaysWhyNothingWasSentAndKeepsTheText() {
        val activity = startAtProfile("gus@example.org")
        activity.findViewById<View>(R.id.support_button).performClick()
        assertTrue(idleUntil { StartFixture.texts(activity).any { it.endsWith("gus@example.org") } })
        val input = activity.findViewById<EditText>(R.id.input)

        // Text of only spaces counts as empty: the send is refused with a hint, and nothing
        // reaches the server's feedback list.
        input.setText("   ")
        activity.findViewById<View>(R.id.send).performClick()
        // This hint is matched as a literal, not through a string resource.
        assertTrue(idleUntil { StartFixture.texts(activity).contains("Введите текст сообщения") })
        assertTrue(server.feedback().isEmpty())

        // The backend goes away: the send fails, says so, and the typed text stays for another try.
        server.stop()
        input.setText("The news are late")
        activity.findViewById<View>(R.id.send).performClick()
        assertTrue(idleUntil { StartFixture.texts(activity).contains(activity.getString(R.string.error_common_hint)) })
        // The input still being shown proves that the screen did not close when the send failed.
        assertTrue(input.isShown)
        assertEquals("The news are late", input.text.toString())
    }

    @Test
    fun restoreSignsOutAndTheProfileBlockAsksToSignInAgain() {
        val activity = startAtProfile("hal@example.org")
        // Restore ends the session and returns to the block list; after that, the Profile block
        // leads to sign-in instead of the profile.
        activity.findViewById<View>(R.id.restore).performClick()

        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentById(R.id.full_screen_container) is BlockListFragment })
        var session = true
        io { session = getAccountRepository().checkSession().blockingGet() }
        assertFalse(session)
        StartFixture.tap(activity, "Profile")
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentById(R.id.full_screen_container) is AuthorizationFragment })
    }
}
