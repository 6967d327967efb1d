/*
 * Receives push tokens and data messages from the HMS push service. New tokens go to the callback
 * held by HwPush.instance. Each data message becomes a local notification through
 * NotificationHelper.
 */
package com.ixbenor.hulk.push

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.ixbenor.hulk.notification.IntentObject
import com.ixbenor.hulk.notification.NotificationEntity
import com.ixbenor.hulk.notification.NotificationHelper
import com.ixbenor.hulk.push.manufacturer.HwPush
import org.json.JSONException
import org.json.JSONObject

class HwService : HmsMessageService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        HwPush.instance.callback?.onToken("华为", token)
    }

    override fun onTokenError(e: Exception) {
        super.onTokenError(e)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            // The payload must be a JSON object with string keys alert, extras and title and a
            // long m_id. Bad JSON or a missing or mistyped key throws JSONException, which is
            // caught below, so no notification is shown.
            val json = JSONObject(remoteMessage.data)
            NotificationHelper.showNotification(
                this,
                NotificationEntity(
                    json.getString("alert"),
                    json.getString("extras"),
                    IntentObject(""),
                    json.getString("title"), json.getLong("m_id"), "", 0L, 0, 0
                )
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onMessageSent(s: String) {
    }

    override fun onSendError(s: String, e: Exception) {
    }

}
