/*
 * Exercises the account repository over HTTP against the BackendServer that BackendTest starts for
 * each test. It covers code sign-in and sign-out, the limit on code requests, token renewal,
 * service caching, purchase and feedback. Every call blocks through the get, run and error
 * helpers, and signIn is the usual first step, using the code the server recorded for the address.
 */
package app.data

import app.core.getAccountRepository
import app.remote.DatabaseUrlSource
import com.galbero.natbase.data.network.entity.STATUS_CODE_ERROR_FORBIDDEN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountRepositoryTest : BackendTest() {
    /**
     * Looked up through getAccountRepository on every use rather than kept in a field.
     */
    private val account: AccountRepository
        get() = getAccountRepository()

    private fun signIn(email: String) {
        // A sent code is reported as success with a result of true; the login that follows must
        // name the same address as its user.
        val sent = account.requestLoginCode(email).get()
        assertTrue(sent.success && sent.result == true)
        val user = account.loginWithCredentials(email, server.sentCode(email)).get()
        assertEquals(email, user.userName)
    }

    @Test
    fun withoutStoredAddressesTheUsersAndBillingServicesAreReachedOverHttps() {
        // With the api_url table emptied, DatabaseUrlSource has to use its fallbacks;
        // substringBefore(':') keeps only the scheme of each address.
        io { app.database.getApiUrlsDao().deleteAll() }
        val urls = DatabaseUrlSource(app.database)
        assertEquals(listOf("https", "https"), worker { listOf("users", "billing").map { urls.getUrl(it).substringBefore(':') } })
    }

    @Test
    fun registersDeviceAndSignsInWithCode() {
        assertFalse(account.checkSession().get())
        signIn("ann@example.org")
        assertTrue(account.checkSession().get())
        assertEquals("ann@example.org", account.getUserInfo().get().get().userName)

        account.logout().run()
        assertFalse(account.checkSession().get())
    }

    @Test
    fun codeRequestsStopAtTheLimit() {
        // Three requests for the same address succeed; the fourth is refused with
        // STATUS_CODE_ERROR_FORBIDDEN and carries no result.
        repeat(3) { assertTrue(account.requestLoginCode("bob@example.org").get().success) }
        val refused = account.requestLoginCode("bob@example.org").get()
        assertEquals(STATUS_CODE_ERROR_FORBIDDEN, refused.statusCode)
        assertNull(refused.result)
    }

    @Test
    fun expiredTokenIsRenewedOnce() {
        signIn("cid@example.org")
        server.expireTokens()
        // The first call answers 401; a new token is fetched and the call repeated.
        assertEquals("cid@example.org", account.updateUser().get().userName)
    }

    @Test
    fun servicesAreCachedAndOnlyAnActiveOneCounts() {
        signIn("dan@example.org")
        assertEquals(listOf("s1", "s2"), account.getServices().get().map { it.id })
        // Neither service is active, so observeServices completes empty and get gives null.
        assertNull(account.observeServices().get())

        server.activateService("dan@example.org", "s2", "on")
        // Within the server's max-age the stored list is served.
        assertNull(account.observeServices().get())
        // getServices(true) reloads the list, and flatMapMaybe makes observeServices run only
        // after that reload, so it now finds s2.
        assertEquals("s2", account.getServices(true).flatMapMaybe { account.observeServices() }.get()?.id)
    }

    @Test
    fun purchaseIsNotConfirmedWithoutPayment() {
        signIn("eve@example.org")
        val service = account.getServices().get()[0]
        account.buyService(service, "purchase-token", "ru.nat.ektb4", service.product.productId).error()
    }

    @Test
    fun feedbackIsSent() {
        signIn("fay@example.org")
        account.sendFeedback("ektb4 2.4.0", "Works well").run()
        // The server stores the signed-in user's address next to the title and description,
        // exactly as they were passed.
        assertEquals(mapOf("user" to "fay@example.org", "title" to "ektb4 2.4.0", "description" to "Works well"),
            server.feedback().single())
    }
}
