/*
 * Walks through the app's side of push in order. A client points at a local ZTPPushServer, a
 * HulkZTPListener records callbacks, and a foreground lifecycle observer starts the connection.
 * The server then pushes a notification, a string and a withdraw frame. The posted notification's
 * intent is opened in MainActivity, and a click report goes back to the server. Each callback is
 * printed as it arrives.
 */
package com.ixbenor.hulk.example

import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.ixbenor.hulk.MainActivity
import com.ixbenor.hulk.await
import com.ixbenor.hulk.message
import com.ixbenor.hulk.next
import com.ixbenor.hulk.recordingMsgListener
import com.ixbenor.hulk.notification.NotificationHelper
import com.ixbenor.hulk.socket.HulkDeviceInfo
import com.ixbenor.hulk.socket.HulkUserInfo
import com.ixbenor.hulk.socket.HulkZTPListener
import com.ixbenor.hulk.socket.ZTPSocketClient
import com.ixbenor.hulk.socket.ZTPSocketManager
import com.ixbenor.hulk.socket.ZTPSocketManagerOnlyWorkOnForegroundObserver
import com.ixbenor.hulk.socket.server.ZTPPushServer
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's part, against the stand-in push server: run with `mvn -B test -Dtest=HulkExample`.
 */
@RunWith(RobolectricTestRunner::class)
class HulkExample : LifecycleOwner {
    /**
     * The test is its own LifecycleOwner, so moving this registry's state plays the app going to
     * the foreground and back.
     */
    private val lifecycle = LifecycleRegistry(this)
    private val callbacks = LinkedBlockingQueue<String>()

    /**
     * Prints null, rather than failing, when no callback arrives within ten seconds.
     */
    private fun nextCallback() = println(callbacks.next())

    override fun getLifecycle() = lifecycle

    @Test
    fun run() {
        // Built with port 0; the client connects to whatever server.port reports.
        val server = ZTPPushServer(0)
        ZTPSocketManager.client = ZTPSocketClient(
            "127.0.0.1", server.port, HulkDeviceInfo("demo-key", "demo-secret", "1.0"), HulkUserInfo("user-1", "demo")
        )
        // Registered before the client starts, so the token from the first login is not missed.
        ZTPSocketManager.listeners.add(HulkZTPListener(recordingMsgListener(callbacks)))
        // Records what MainActivity hands over when the notification is opened.
        NotificationHelper.resultListener = { callbacks.put("resultListener: $it") }

        lifecycle.addObserver(ZTPSocketManagerOnlyWorkOnForegroundObserver())
        // STARTED makes the observer run the client; the first callback to arrive is onToken with
        // the client id.
        lifecycle.currentState = Lifecycle.State.STARTED
        nextCallback()

        server.push(message(ZTPSocketClient.SUB_TYPE_NOTIFICATION, """{"title":"Hello","alert":"A push message","m_id":101}"""))
        // onMessage comes next, while the notification itself is posted later and awaited below.
        nextCallback()
        server.push(message(ZTPSocketClient.SUB_TYPE_STRING, "a string message"))
        nextCallback()
        server.push(message(ZTPSocketClient.SUB_TYPE_WITHDRAW, """{"m_id":100}"""))
        nextCallback()

        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // Notification id 101 is the m_id pushed above.
        await("the notification") { manager.getNotification(101) != null }
        val notification = manager.getNotification(101)
        println("posted: ${notification.extras.getString("android.title")} / ${notification.extras.getCharSequence("android.text")}")
        // Launches MainActivity with the notification's saved content intent, as a tap would, so
        // resultListener receives the entity text.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).create()
        nextCallback()

        // A click report for m_id 101; the server queues what it receives in reports.
        ZTPSocketManager.submitClick("101")
        val report = server.reports.next()!!
        println("server received: type ${report.type}/${report.subType} from client ${report.clientId}: ${String(report.data)}")

        // CREATED stops the client before the server closes, so no connection error is reported.
        lifecycle.currentState = Lifecycle.State.CREATED
        server.close()
    }
}
