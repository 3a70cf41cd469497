/*
 * Feeds data-only push messages directly into the messaging service, created through Robolectric,
 * and then inspects what the notification manager shadow recorded. Each test gets its own backend
 * from StartFixture, which is stopped afterwards. The first test follows the message through the
 * notification's pending intent into a started MainActivity. The second shows that a missing body
 * means no notification is posted.
 */
package com.galbero.natbase.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.galbero.natbase.ui.activity.main.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.StartFixture
import start.StartFixture.idleUntil

/**
 * A push message becomes a notification that opens the app at the message's link.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var server: BackendServer
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read asks the shadow again and sees any notification posted since
     * the last read.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        server = StartFixture.startBackend()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun receive(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(FirebaseMessagingMasterService::class.java).create().get()
        // onMessageReceived is called directly, and the built message carries only the given data
        // pairs, with no notification payload.
        service.onMessageReceived(RemoteMessage.Builder("app").apply { data.forEach { addData(it.first, it.second) } }.build())
    }

    @Test
    fun messageIsShownAndOpensTheAppAtItsLink() {
        receive("title" to "New film", "body" to "Quiet Harbour is here", "deeplink" to "ektb4://obretro/p1")

        // single also fails if the message produced more than one notification.
        val notification = notifications.single()
        assertEquals("New film", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Quiet Harbour is here", notification.extras.getString(Notification.EXTRA_TEXT))
        // The saved intent is the one the notification would launch when tapped.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("ektb4://obretro/p1", intent.dataString)

        // Tapping it starts MainActivity, whose home screen opens the link's card.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // idleUntil keeps idling until the card fragment appears, because the home screen adds it
        // only some time after start.
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_OBRETRO_VOD_CARD") != null })
    }

    @Test
    fun messageWithoutBodyIsDropped() {
        receive("title" to "New film", "deeplink" to "ektb4://obretro/p1")

        assertTrue(notifications.isEmpty())
    }
}
