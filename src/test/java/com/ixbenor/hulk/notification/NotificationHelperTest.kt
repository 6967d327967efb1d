/*
 * Checks NotificationHelper.showNotification against Robolectric's NotificationManager shadow. It
 * covers title and body, the content intent that opens MainActivity with the entity as text,
 * entities without a title or alert that post nothing, the large icon loaded from small_icon_url,
 * and the channel's vibration and sound. The last test covers MainActivity passing its param_data
 * extra to resultListener and finishing. Posting is awaited because the notification appears after
 * showNotification returns.
 */
package com.ixbenor.hulk.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.ixbenor.hulk.MainActivity
import com.ixbenor.hulk.await
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The service Robolectric backs with the shadow the tests read.
     */
    private val manager = context.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() {
        // Robolectric gives each test a new application, so a manager kept in the helper from an
        // earlier test is dropped.
        NotificationHelper.notificationManager = null
    }

    private fun show(entity: NotificationEntity): Notification {
        NotificationHelper.showNotification(context, entity)
        // The notification id is m_id as an Int; the wait covers posting that finishes after
        // showNotification returns.
        await("notification ${entity.m_id}") { shadowOf(manager).getNotification(entity.m_id.toInt()) != null }
        return shadowOf(manager).getNotification(entity.m_id.toInt())
    }

    @Test
    fun postsNotificationWhoseClickOpensMainActivityWithTheEntity() {
        // m_id 7 becomes notification id 7.
        val entity = NotificationEntity(alert = "Body", extras = "{}", title = "Title", m_id = 7)
        val notification = show(entity)

        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // The extra holds the entity's data-class toString, not JSON.
        assertEquals(entity.toString(), intent.getStringExtra("param_data"))
    }

    @Test
    fun emptyTitleOrAlertPostsNothing() {
        // Entities 1 and 2 lack a title or an alert; waiting for 3 also gives them time to appear,
        // so a count of 1 shows they were dropped.
        NotificationHelper.showNotification(context, NotificationEntity(alert = "Body", m_id = 1))
        NotificationHelper.showNotification(context, NotificationEntity(title = "Title", m_id = 2))
        show(NotificationEntity(alert = "Body", title = "Title", m_id = 3))

        assertEquals(1, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun smallIconUrlGivesTheLargeIconWhenItLoads() {
        // A 4x4 PNG, served from a loopback HttpServer on a free port.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Any other path gets HttpServer's 404: the second case asks for /missing.png after
        // replacing "icon" in the URL.
        server.createContext("/icon.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.use { it.write(png.toByteArray()) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/icon.png"
            val notification = show(NotificationEntity(alert = "Body", title = "Title", m_id = 4, small_icon_url = url))
            assertNotNull(notification.getLargeIcon())
            // An icon that fails to load still posts the notification, without the large icon.
            val failed = show(NotificationEntity(alert = "Body", title = "Title", m_id = 6, small_icon_url = url.replace("icon", "missing")))
            assertNull(failed.getLargeIcon())
        } finally {
            // Runs even when an assertion fails, releasing the port.
            server.stop(0)
        }
    }

    @Test
    fun vibrateAndVoiceSetTheChannel() {
        // From API 26 the channel, made by the first notification, carries vibration and sound.
        show(NotificationEntity(alert = "a", title = "t", m_id = 5, vibrate = 1, voice = 0))
        // The channel id is the package name plus ".hulk_push"; the !! is needed because
        // getSystemService is typed nullable.
        val channel = manager!!.getNotificationChannel("${context.packageName}.hulk_push")

        assertTrue(channel.shouldVibrate())
        // voice = 0 leaves the channel without a sound.
        assertNull(channel.sound)
    }

    @Test
    fun mainActivityHandsItsDataToTheListenerAndFinishes() {
        val received = mutableListOf<String?>()
        NotificationHelper.resultListener = { received += it }

        // One activity starts with param_data and one with no extras; each calls resultListener
        // once, with the extra or with null, in launch order.
        val opened = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra("param_data", "data")
        ).create().get()
        val plain = Robolectric.buildActivity(MainActivity::class.java).create().get()

        assertEquals(listOf("data", null), received)
        assertTrue(opened.isFinishing && plain.isFinishing)
        // Reset because NotificationHelper is a shared object and the listener would otherwise
        // reach later tests.
        NotificationHelper.resultListener = null
    }
}
