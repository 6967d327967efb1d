/*
 * Turns ZTPSocketClient events into HulkMsgListener calls. Going connected becomes onToken with
 * the client id the server gave at login, and errors pass on with their code and text. Message
 * frames are decoded as UTF-8 and dispatched by sub-type. A notification frame is parsed into a
 * NotificationEntity and posted through the running Application before onMessage is called.
 */
package com.ixbenor.hulk.socket

import com.ixbenor.hulk.notification.NotificationEntity
import com.ixbenor.hulk.notification.NotificationHelper
import com.ixbenor.hulk.push.utils.DeviceUtils
import com.ixbenor.hulk.socket.ZTPSocketClient.Companion.SUB_TYPE_NOTIFICATION
import com.ixbenor.hulk.socket.ZTPSocketClient.Companion.SUB_TYPE_NOTIFICATION_OPEN
import com.ixbenor.hulk.socket.ZTPSocketClient.Companion.SUB_TYPE_STRING
import com.ixbenor.hulk.socket.ZTPSocketClient.Companion.SUB_TYPE_WITHDRAW
import com.ixbenor.hulk.util.MoshiHelper
import org.json.JSONObject

/**
 * 把长连接的消息交给应用的HulkMsgListener。应用把它加入ZTPSocketManager.listeners。
 */
class HulkZTPListener(private val msgListener: HulkMsgListener) : ZTPListener() {

    /**
     * The client id that the server gave at login is the TID.
     */
    override fun onStateChanged(enabled: Boolean) {
        // Only the connected edge is forwarded; with no client set in ZTPSocketManager the token
        // is null.
        if (enabled) msgListener.onToken(ZTPSocketManager.client?.clientId?.toString())
    }

    override fun onData(data: ZTPData?) {
        // A null frame also returns here, since null differs from TYPE_MESSAGE.
        if (data?.type != ZTPSocketClient.TYPE_MESSAGE) return
        val text = String(data.data, Charsets.UTF_8)
        // Sub-types other than the four below are dropped.
        when (data.subType) {
            SUB_TYPE_NOTIFICATION -> {
                val entity = MoshiHelper.fromJson(text, NotificationEntity())
                NotificationHelper.showNotification(DeviceUtils.getApplication(), entity)
                msgListener.onMessage(entity)
            }
            SUB_TYPE_STRING -> msgListener.onTranceMsg(text)
            // A body that is not JSON or has no m_id makes JSONObject throw out of onData.
            SUB_TYPE_WITHDRAW -> msgListener.onWithdrawn(JSONObject(text).getLong("m_id"))
            SUB_TYPE_NOTIFICATION_OPEN -> msgListener.onNotificationOpen(JSONObject(text).getBoolean("notification"))
        }
    }

    override fun onError(what: Int, msg: String) {
        msgListener.onError(what, msg)
    }
}
