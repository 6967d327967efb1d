package com.ixbenor.hulk.socket

import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.ixbenor.hulk.next
import com.ixbenor.hulk.notification.NotificationEntity
import com.ixbenor.hulk.notification.NotificationHelper
import com.ixbenor.hulk.socket.crypto.CRYPTO_SM4
import com.ixbenor.hulk.socket.server.ZTPPushServer
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
    private val key = "0123456789abcdef".toByteArray()
    private val port = ServerSocket(0).use { it.localPort }
    private var server = ZTPPushServer(port, CRYPTO_SM4, key)
    private val client = ZTPSocketClient("127.0.0.1", port, HulkDeviceInfo("key", "secret", "1.0"), HulkUserInfo("user"), CRYPTO_SM4, key)
    private val events = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        ZTPSocketManager.client = client
        ZTPSocketManager.lastNoticeStatus = null
        ZTPSocketManager.listeners = mutableListOf(object : ZTPListener() {
            override fun onStateChanged(enabled: Boolean) {
                events.put("state $enabled")
            }

            override fun onData(data: ZTPData?) {
                events.put("data ${data!!.subType} ${String(data.data)}")
            }

            override fun onError(what: Int, msg: String) {
                events.put("error $what")
            }
        })
    }

    @After
    fun tearDown() {
        client.stop()
        server.close()
        ZTPSocketManager.client = null
    }

    override fun getLifecycle() = lifecycle

    private fun message(subType: Int, text: String) = ZTPData().apply {
        type = ZTPSocketClient.TYPE_MESSAGE
        this.subType = subType
        setPayload(text.toByteArray())
    }

    @Test
    fun foregroundObserverRunsAndStopsTheClientThatReadsServerFrames() {
        lifecycle.addObserver(ZTPSocketManagerOnlyWorkOnForegroundObserver())
        lifecycle.currentState = Lifecycle.State.STARTED
        assertEquals("state true", events.next())
        assertEquals(1, client.clientId)

        server.push(message(ZTPSocketClient.SUB_TYPE_STRING, "hello"))
        assertEquals("data 2 hello", events.next())

        lifecycle.currentState = Lifecycle.State.CREATED
        assertEquals("state false", events.next())
        assertFalse(ZTPSocketManager.running)
        assertNull(events.poll())
    }

    @Test
    fun clickAndNoticeStatusReachTheServer() {
        ZTPSocketManager.submitClick("41")
        client.run()
        assertEquals("state true", events.next())
        ZTPSocketManager.submitClick("")
        ZTPSocketManager.submitClick("42")
        ZTPSocketManager.setNoticeStatus(true)

        val click = server.reports.next()!!
        assertEquals(listOf(7, 1, 1, """{"m_id":"42"}"""), listOf(click.type, click.subType, click.clientId, String(click.data)))
        val status = server.reports.next()!!
        assertEquals(listOf(7, 3, """{"notification":true}"""), listOf(status.type, status.subType, String(status.data)))
    }

    @Test
    fun connectFailureIsReportedAndTheClientReconnects() {
        server.close()
        client.run()
        assertEquals("error ${ZTPSocketClient.ERROR_CONNECT}", events.next())

        server = ZTPPushServer(port, CRYPTO_SM4, key)
        assertEquals("state true", events.next())
        server.close()
        assertEquals("error ${ZTPSocketClient.ERROR_CONNECTION_DEAD}", events.next())
        assertEquals("state false", events.next())
    }

    @Test
    fun eachFrameReachesTheHulkMsgListener() {
        NotificationHelper.notificationManager = null
        val calls = LinkedBlockingQueue<String>()
        ZTPSocketManager.listeners.add(HulkZTPListener(object : HulkMsgListener {
            override fun onToken(tid: String?) = calls.put("token $tid")
            override fun onMessage(data: NotificationEntity) = calls.put("message ${data.m_id} ${data.title}")
            override fun onTranceMsg(str: String) = calls.put("string $str")
            override fun onError(code: Int, msg: String) = calls.put("error $code")
            override fun onWithdrawn(msgId: Long) = calls.put("withdrawn $msgId")
            override fun onNotificationOpen(isOpen: Boolean) = calls.put("open $isOpen")
        }))
        client.run()
        assertEquals("token 1", calls.next())

        server.push(message(ZTPSocketClient.SUB_TYPE_NOTIFICATION, """{"title":"T","alert":"A","m_id":3}"""))
        assertEquals("message 3 T", calls.next())
        server.push(message(ZTPSocketClient.SUB_TYPE_STRING, "plain"))
        assertEquals("string plain", calls.next())
        server.push(message(ZTPSocketClient.SUB_TYPE_WITHDRAW, """{"m_id":3}"""))
        assertEquals("withdrawn 3", calls.next())
        server.push(message(ZTPSocketClient.SUB_TYPE_NOTIFICATION_OPEN, """{"notification":false}"""))
        assertEquals("open false", calls.next())
        server.close()
        assertEquals("error ${ZTPSocketClient.ERROR_CONNECTION_DEAD}", calls.next())

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        com.ixbenor.hulk.await("the pushed notification") { shadowOf(manager).getNotification(3) != null }
    }
}
