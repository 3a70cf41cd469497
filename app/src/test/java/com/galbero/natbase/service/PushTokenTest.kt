/*
 * Follows the push token through three registrations against a per-test backend, observing the
 * result through server.pushTargets. Robolectric only records service starts and does not run
 * them. Each step therefore waits for a started service to be queued and runs it with
 * runStartedServices before checking the server. The sign-in must complete before showProfile is
 * called.
 */
package com.galbero.natbase.service

import androidx.appcompat.widget.SwitchCompat
import backend.BackendServer
import com.galbero.natbase.ui.activity.main.MainActivity
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.nat.ektb4.R
import start.StartFixture
import start.StartFixture.idleUntil
import start.StartFixture.runStartedServices
import app.core.getAccountRepository
import kotlin.concurrent.thread

/**
 * The push token is registered with the notification endpoint at the start, removed when the
 * profile's push switch is turned off and registered again when it is turned on.
 */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest {
    private lateinit var server: BackendServer
    private val EMAIL = "viewer@example.org"

    @Before
    fun setUp() {
        server = StartFixture.startBackend()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun pushSwitchRegistersAndRemovesTheToken() {
        // The token is read without waiting, so the task must already be complete at this point.
        // It is the key the backend stores.
        val token = FirebaseMessaging.getInstance().token.result
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runStartedServices(activity)
        assertTrue(idleUntil { server.pushTargets().containsKey(token) })

        // The profile shows the push switch to a signed-in user.
        thread {
            val account = getAccountRepository()
            account.requestLoginCode(EMAIL).blockingGet()
            account.loginWithCredentials(EMAIL, server.sentCode(EMAIL)!!).blockingGet()
        }.join()
        activity.showProfile()
        // The switch is read only after this wait, once it exists and is checked.
        assertTrue(idleUntil { activity.findViewById<SwitchCompat>(R.id.push_switch)?.isChecked == true })
        val switch = activity.findViewById<SwitchCompat>(R.id.push_switch)

        // Turning the switch off queues a service, and that service must run before the token
        // disappears from the server.
        switch.performClick()
        assertTrue(idleUntil { shadowOf(activity.application).peekNextStartedService() != null })
        runStartedServices(activity)
        assertTrue(idleUntil { server.pushTargets().isEmpty() })

        switch.performClick()
        assertTrue(idleUntil { shadowOf(activity.application).peekNextStartedService() != null })
        runStartedServices(activity)
        assertTrue(idleUntil { server.pushTargets().containsKey(token) })
    }
}
