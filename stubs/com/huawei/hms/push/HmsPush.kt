// Stand-in for Huawei's push SDK (HMS Core Push Kit): no Huawei cloud is reached here. Only the members
// that this project calls or overrides; a token reaches the app only when the host calls
// HmsMessageService.onNewToken, as Huawei's service would.
package com.huawei.hms.push

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

open class HmsMessageService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onTokenError(e: Exception) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onMessageSent(s: String) {}

    open fun onSendError(s: String, e: Exception) {}
}

/**
 * A data message; data is its JSON text.
 */
class RemoteMessage(val data: String)

class HmsMessaging private constructor() {
    /**
     * Only stored here; in HMS Core, enabling it also requests a token, delivered through
     * onNewToken.
     */
    var isAutoInitEnabled = false

    companion object {
        private val instance = HmsMessaging()

        fun getInstance(context: Context?): HmsMessaging = instance
    }
}
