/*
 * Registers through each vendor strategy with the same AppEntity and recording callback, then
 * calls the vendor's service or receiver entry points directly, as the SDK would. The callback
 * logs each token and each opened notification's extras in calls, so each test's list shows what
 * reached the app and in what order.
 */
package com.ixbenor.hulk.push

import android.app.NotificationManager
import com.heytap.msp.push.mode.DataMessage
import com.huawei.hms.push.RemoteMessage
import com.ixbenor.hulk.await
import com.ixbenor.hulk.notification.NotificationHelper
import com.ixbenor.hulk.push.manufacturer.HwPush
import com.ixbenor.hulk.push.manufacturer.MeiZuPush
import com.ixbenor.hulk.push.manufacturer.MiPush
import com.ixbenor.hulk.push.manufacturer.OppoPush
import com.ixbenor.hulk.push.manufacturer.VivoPush
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.vivo.push.model.UPSNotificationMessage
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Each test registers through the vendor's strategy, then plays the vendor's service.
 */
@RunWith(RobolectricTestRunner::class)
class VendorPushTest {
    private val context = RuntimeEnvironment.getApplication()
    private val app = AppEntity("app-id", "app-key")
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list.
     */
    private val calls = mutableListOf<String>()
    private val callback = object : RegisterCallback {
        override fun onToken(currentType: String?, token: String?) {
            calls += "token $currentType $token"
        }

        override fun onNotifyMessageOpened(extras: String?) {
            calls += "opened $extras"
        }
    }

    @Test
    fun huawei() {
        // Cleared so the helper uses this test's NotificationManager.
        NotificationHelper.notificationManager = null
        HwPush.instance.register(context, app, callback)
        // buildService().create() runs the service's onCreate, as the system would when starting
        // it.
        val service = Robolectric.buildService(HwService::class.java).create().get()
        service.onNewToken("hw-token")
        // The first message has no m_id and is expected to post nothing: only id 8 shows up below.
        service.onMessageReceived(RemoteMessage("""{"alert":"A","extras":"{}","title":"T"}"""))
        service.onMessageReceived(RemoteMessage("""{"alert":"A","extras":"{}","title":"T","m_id":8}"""))

        // The token reaches the callback that HwPush.register stored.
        assertEquals(listOf("token 华为 hw-token"), calls)
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        await("the Huawei notification") { manager.allNotifications.isNotEmpty() }
        assertEquals(1, manager.allNotifications.size)
        assertEquals(8, manager.activeNotifications.single().id)
    }

    @Test
    fun xiaomi() {
        MiPush.instance.register(context, app, callback)
        val receiver = MiReceiver()
        // The first result carries a non-zero code and yields no token; only the second, with code
        // 0, reaches the callback.
        receiver.onCommandResult(context, MiPushCommandMessage("register", listOf("refused"), 70000001L))
        receiver.onCommandResult(context, MiPushCommandMessage("register", listOf("mi-token"), 0L))
        // The token arrives asynchronously, so the test waits for it before the click.
        await("the Xiaomi token") { calls.isNotEmpty() }
        // The click content is URL-encoded; the expected "opened" entry is its decoded text.
        receiver.onNotificationMessageClicked(context, MiPushMessage("k%3Dv%20%E4%BD%A0"))

        assertEquals(listOf("token 小米 mi-token", "opened k=v 你"), calls)
    }

    @Test
    fun oppo() {
        OppoPush.instance.register(context, app, callback)
        // Calls the result method directly, as HeytapPushManager would after register.
        OppoPush.instance.onRegister(0, "oppo-token")
        // The content reaches onNotifyMessageOpened unchanged.
        OppoService().processMessage(context, DataMessage("oppo-content"))

        assertEquals(listOf("token OPPO oppo-token", "opened oppo-content"), calls)
    }

    @Test
    fun vivo() {
        VivoPush.instance.register(context, app, callback)
        val receiver = VivoReceiver()
        receiver.onReceiveRegId(context, "vivo-token")
        // The extras map reaches the callback as its toString, {k=v}.
        receiver.onNotificationMessageClicked(context, UPSNotificationMessage(mapOf("k" to "v")))

        assertEquals(listOf("token vivo vivo-token", "opened {k=v}"), calls)
    }

    @Test
    fun meizu() {
        // MeiZuPush is called on the object itself, not through an instance property.
        MeiZuPush.register(context, app, callback)
        val receiver = MeiZuReceiver()
        receiver.onRegisterStatus(context, RegisterStatus("mz-token"))
        receiver.onNotificationClicked(context, MzPushMessage("k%3Dv"))

        // Unlike the Xiaomi click, this content is passed on still URL-encoded.
        assertEquals(listOf("token 魅族 mz-token", "opened k%3Dv"), calls)
    }
}
