/*
 * Runs ZTPSocketClient against a local ZTPPushServer with SM4 on both ends, so every frame goes
 * through wrapData and unwrapData. Each test installs the client and a recording ZTPListener in
 * ZTPSocketManager; state, data and errors become strings in events, read with a ten-second limit.
 * The tests cover lifecycle start and stop, reports sent to the server, reconnecting after a
 * failed connect, and HulkZTPListener's dispatch of each sub-type.
 */
package com.ixbenor.hulk.socket

import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.ixbenor.hulk.await
import com.ixbenor.hulk.message
import com.ixbenor.hulk.next
import com.ixbenor.hulk.recordingMsgListener
import com.ixbenor.hulk.notification.NotificationEntity
import com.ixbenor.hulk.notification.NotificationHelper
import com.ixbenor.hulk.socket.crypto.CRYPTO_SM4
import com.ixbenor.hulk.socket.server.ZTPPushServer
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The real client against the stand-in push server, both SM4-encrypting.
 */
@RunWith(RobolectricTestRunner::class)
class SocketPushTest : LifecycleOwner {
    private val lifecycle = LifecycleRegistry(this)
    /**
     * 16 bytes, the SM4 key size, shared by client and server.
     */
    private val key = "0123456789abcdef".toByteArray()
    /**
     * Opening and closing a ServerSocket on port 0 finds a free port; keeping the number lets a
     * later server start where the client already points.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private var server = ZTPPushServer(port, CRYPTO_SM4, key)
    private val client = ZTPSocketClient("127.0.0.1", port, HulkDeviceInfo("key", "secret", "1.0"), HulkUserInfo("user"), CRYPTO_SM4, key)
    private val events = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        ZTPSocketManager.client = client
        ZTPSocketManager.lastNoticeStatus = null
        // The list is replaced, not added to, so listeners from earlier tests are gone.
        ZTPSocketManager.listeners = mutableListOf(object : ZTPListener() {
            override fun onStateChanged(enabled: Boolean) {
                events.put("state $enabled")
            }

            override fun onData(data: ZTPData?) {
                // Example: a string frame saying hello is recorded as "data 2 hello".
                events.put("data ${data!!.subType} ${String(data.data)}")
            }

            override fun onError(what: Int, msg: String) {
                events.put("error $what")
            }
        })
    }

    @After
    fun tearDown() {
        // Stopping the client first clears running, so closing the server afterwards reports no
        // error.
        client.stop()
        server.close()
        ZTPSocketManager.client = null
    }

    override fun getLifecycle() = lifecycle

    @Test
    fun foregroundObserverRunsAndStopsTheClientThatReadsServerFrames() {
        lifecycle.addObserver(ZTPSocketManagerOnlyWorkOnForegroundObserver())
        lifecycle.currentState = Lifecycle.State.STARTED
        // The first event after STARTED; the server's login answer gives client id 1.
        assertEquals("state true", events.next())
        assertEquals(1, client.clientId)

        server.push(message(ZTPSocketClient.SUB_TYPE_STRING, "hello"))
        assertEquals("data 2 hello", events.next())

        lifecycle.currentState = Lifecycle.State.CREATED
        assertEquals("state false", events.next())
        assertFalse(ZTPSocketManager.running)
        // An empty queue right after stopping shows no error followed the stop.
        assertNull(events.poll())
    }

    @Test
    fun clickAndNoticeStatusReachTheServer() {
        // Made before the client runs; the assertions below show it never reaches the server.
        ZTPSocketManager.submitClick("41")
        client.run()
        assertEquals("state true", events.next())
        // An empty m_id is also expected to send nothing.
        ZTPSocketManager.submitClick("")
        ZTPSocketManager.submitClick("42")
        ZTPSocketManager.setNoticeStatus(true)

        // The two sends run concurrently, so they may arrive in either order; nothing else arrives.
        val reports = listOf(server.reports.next()!!, server.reports.next()!!).associateBy { it.subType }
        // Half a second of quiet shows that neither the early click nor the empty one was sent.
        assertNull(server.reports.poll(500, TimeUnit.MILLISECONDS))
        val click = reports.getValue(1)
        // Click report: type 7, sub-type 1, from client id 1, with the m_id as a JSON string.
        assertEquals(listOf(7, 1, """{"m_id":"42"}"""), listOf(click.type, click.clientId, String(click.data)))
        val status = reports.getValue(3)
        assertEquals(listOf(7, 1, """{"notification":true}"""), listOf(status.type, status.clientId, String(status.data)))
    }

    @Test
    fun connectFailureIsReportedAndTheClientReconnects() {
        // Closing before run makes the first connect fail.
        server.close()
        client.run()
        // ERROR_CONNECT, 1, comes from the failed connect; no state event follows, since connected
        // never became true.
        assertEquals("error ${ZTPSocketClient.ERROR_CONNECT}", events.next())

        // A new server on the same port; the client's loop reconnects after RECONNECT_DELAY
        // without another run call.
        server = ZTPPushServer(port, CRYPTO_SM4, key)
        assertEquals("state true", events.next())
        server.close()
        // The server's close ends the stream cleanly: run's catch reports error 3 first, then its
        // finally reports state false.
        assertEquals("error ${ZTPSocketClient.ERROR_CONNECTION_DEAD}", events.next())
        assertEquals("state false", events.next())
    }

    @Test
    fun eachFrameReachesTheHulkMsgListener() {
        // Cleared so the helper uses this test's NotificationManager.
        NotificationHelper.notificationManager = null
        val calls = LinkedBlockingQueue<String>()
        // Added beside the recording listener, so both see every event.
        ZTPSocketManager.listeners.add(HulkZTPListener(recordingMsgListener(calls)))
        client.run()
        // onToken carries the client id from the login answer, 1.
        assertEquals("onToken: 1", calls.next())

        server.push(message(ZTPSocketClient.SUB_TYPE_NOTIFICATION, """{"title":"T","alert":"A","m_id":3}"""))
        // Missing keys take NotificationEntity's defaults, so the expected text is built from the
        // constructor the same way.
        assertEquals("onMessage: ${NotificationEntity(alert = "A", title = "T", m_id = 3)}", calls.next())
        server.push(message(ZTPSocketClient.SUB_TYPE_STRING, "plain"))
        assertEquals("onTranceMsg: plain", calls.next())
        server.push(message(ZTPSocketClient.SUB_TYPE_WITHDRAW, """{"m_id":3}"""))
        assertEquals("onWithdrawn: 3", calls.next())
        server.push(message(ZTPSocketClient.SUB_TYPE_NOTIFICATION_OPEN, """{"notification":false}"""))
        assertEquals("onNotificationOpen: false", calls.next())
        server.close()
        // The message part names host and port, so only the code prefix is checked.
        assertTrue(calls.next()!!.startsWith("onError: ${ZTPSocketClient.ERROR_CONNECTION_DEAD} "))

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The notification for m_id 3 is posted under id 3, possibly after the callbacks above.
        await("the pushed notification") { shadowOf(manager).getNotification(3) != null }
    }
}
