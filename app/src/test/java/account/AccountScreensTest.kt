/*
 * Walks the sign-in, purchase, feedback, survey and no-connection screens inside AccountHost
 * against a fresh BackendServer for each test, typing into R.id.input and clicking views as a user
 * would. Screens that finish hand a FeedbackCommand back to the host, which keeps it in results or
 * retried for the assertions. Screens that need a session are preceded by a sign-in through the
 * account repository, using the code the server recorded. Afterwards the repository's view of the
 * session or the services confirms what the screen did.
 */
package account

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.authorization.ui.AuthorizationFragment
import app.buy.BuyFragment
import app.core.getAccountRepository
import app.dialog.newNoConnectionDialog
import app.feedback.FeedbackCommand
import app.feedback.FeedbackFragment
import app.survey.SurveyDialogFragment
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R

/**
 * The account screens in their host against the backend stand-in, used as a person would.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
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
     * Requests a code, then logs in with the code the server recorded for that address; both calls
     * block inside io.
     */
    private fun signIn(email: String) = io {
        val account = getAccountRepository()
        account.requestLoginCode(email).blockingGet()
        account.loginWithCredentials(email, server.sentCode(email)).blockingGet()
    }

    private fun type(text: String) = host.findViewById<EditText>(R.id.input).setText(text)

    private fun click(id: Int) = host.findViewById<View>(id).performClick()

    private fun shown(text: String) = idleUntil { host.texts().contains(text) }

    /**
     * Leaves the sign-in screen at the code step. A malformed address is tried first and must be
     * refused with the correct-email alert; then a valid one is accepted.
     */
    private fun openSignIn(command: FeedbackCommand) {
        host.replaceFragment(R.id.full_screen_container, AuthorizationFragment.FACTORY.create(command), "auth")
        assertTrue(shown(host.getString(R.string.authorization_sublabel_input_email)))
        type("not an address")
        click(R.id.action_button)
        assertTrue(shown(host.getString(R.string.authorization_alert_input_correct_email)))
        type("ann@example.org")
        click(R.id.action_button)
        assertTrue(shown(host.getString(R.string.authorization_sublabel_input_code)))
    }

    @Test
    fun signInWithTheMailedCodeHandsTheCommandBack() {
        val command = FeedbackCommand("after sign-in")
        openSignIn(command)
        type(server.sentCode("ann@example.org"))
        click(R.id.action_button)

        assertTrue(idleUntil { host.results.isNotEmpty() })
        // Exactly one result must come back, and it must be the command given to the factory, with
        // its text unchanged.
        assertEquals("after sign-in", (host.results.single() as FeedbackCommand).text)
        // Starts false, so the assertion passes only if checkSession really found the session.
        var session = false
        io { session = getAccountRepository().checkSession().blockingGet() }
        assertTrue(session)
    }

    @Test
    fun aWrongCodeIsRefused() {
        openSignIn(FeedbackCommand("x"))
        // Picks a code that cannot match: if the server sent 111111 the test types 222222,
        // otherwise it types 111111.
        type(if (server.sentCode("ann@example.org") == "111111") "222222" else "111111")
        click(R.id.action_button)

        assertTrue(shown(host.getString(R.string.authorization_alert_error_code)))
        assertTrue(host.results.isEmpty())
        // Back leaves the code for the e-mail again.
        click(R.id.restart_button)
        assertTrue(shown(host.getString(R.string.authorization_sublabel_input_email)))
    }

    @Test
    fun buyListsTheProductAndStaysUnpaid() {
        signIn("bob@example.org")
        host.showFragment(BuyFragment.factory.create(FeedbackCommand("x")), "DIALOG_TAG_BUY")

        assertTrue(shown("Films"))
        // The button's price comes from formatting 199, the Films price, through the buy_for
        // string.
        assertEquals(host.getString(R.string.buy_for, "199"), host.findViewById<TextView>(R.id.btn_confirm).text.toString())
        click(R.id.btn_confirm)
        // The store answers the flow as cancelled: nothing is bought and the dialog stays.
        idleUntil(500) { false }
        assertTrue(host.services.isEmpty())
        assertTrue(host.texts().contains("Films"))
        // getServices(true) reloads the list instead of serving the stored one; both services must
        // still report no indent.
        var indents = listOf<Boolean>()
        io { indents = getAccountRepository().getServices(true).blockingGet().map { it.hasIndent } }
        assertEquals(listOf(false, false), indents)
    }

    @Test
    fun feedbackIsSentWithTheAppVersionAndClosesItsScreen() {
        signIn("cid@example.org")
        host.replaceFragment(R.id.full_screen_container, FeedbackFragment.newInstance(), "FRAGMENT_TAG_FEEDBACK")
        // The screen shows the signed-in address at the end of one of its texts, which marks it as
        // loaded.
        assertTrue(idleUntil { host.texts().any { it.endsWith("cid@example.org") } })

        type("The news are late")
        click(R.id.send)
        assertTrue(shown(host.getString(R.string.feedback_message_sent)))
        val sent = server.feedback().single()
        assertEquals("The news are late", sent["description"])
        // The title must begin with 2.4.0 followed by 61 in brackets and a space; the rest of the
        // title is not checked.
        assertTrue(sent["title"]!!.startsWith("2.4.0 (61) "))
        assertFalse(host.supportFragmentManager.findFragmentById(R.id.full_screen_container) is FeedbackFragment)
    }

    @Test
    fun surveyOpensItsPageWithTheClientToken() {
        host.showDialogFragment(SurveyDialogFragment.newInstance("https://survey.example/poll?id=5", "Poll"), "dialog_survey")
        // The WebView may not exist until the dialog is laid out, so the test waits both for it to
        // be present and for a URL to have been loaded.
        assertTrue(idleUntil { host.findViewById<WebView>(R.id.content) != null && shadowOf(host.findViewById<WebView>(R.id.content)).lastLoadedUrl != null })

        val url = shadowOf(host.findViewById<WebView>(R.id.content)).lastLoadedUrl
        // The client token is appended with an ampersand, because the survey address already
        // carries a query.
        assertEquals("https://survey.example/poll?id=5&token=00000000-0000-0000-0000-000000000000", url)
        assertTrue(host.texts().contains("Poll"))
    }

    @Test
    fun noConnectionRetryHandsItsCommandBack() {
        val command = FeedbackCommand("retry me")
        host.showFragment(newNoConnectionDialog(command), "network_error")
        idleUntil(200) { false }
        click(R.id.not_connection_try_again_btn)

        // The retry hands back the very command the dialog was built with; afterwards the same
        // button reads as cancel.
        assertEquals(command, host.retried.single())
        assertEquals(host.getString(R.string.button_cancel), host.findViewById<TextView>(R.id.not_connection_try_again_btn).text.toString())
    }
}
