/*
 * Holds the shared socket client and its listeners, and builds two report packets for that client.
 * setNoticeStatus and submitClick each fill a ZTPData with type 7, a subType, a UTF-8 JSON
 * payload, format 1 and a new message id. Each then wraps the packet with the client's crypto and
 * key and passes the send to client.launchTask. internalZTPListener passes every callback on to
 * each entry in listeners, in list order. Neither report sends anything until client is assigned.
 */
package com.ixbenor.hulk.socket

import android.util.Log
import com.ixbenor.hulk.socket.ext.wrapData
import org.json.JSONObject

object ZTPSocketManager {

    /**
     * 所监听的事件
     */
    var listeners = mutableListOf<ZTPListener>()

    /**
     * 客户端实例
     */
    var client: ZTPSocketClient? = null

    var running = false

    var lastNoticeStatus: Boolean? = null

    /**
     * 通知栏开启状态
     */
    fun setNoticeStatus(notificationStatus: Boolean?) {
        // A false status reaches every listener as onStateChanged(false) on each call, even a
        // repeated one, because this runs before the duplicate check.
        if (notificationStatus == false)
            internalZTPListener.onStateChanged(false)

        // Null and unchanged values stop here, so a packet goes out only on a change: the calls
        // true, true, false send two packets.
        if (notificationStatus == null || lastNoticeStatus == notificationStatus)
            return

        Log.d("NoticeStatus", "通知栏开启状态：$notificationStatus")
        // This is recorded before the client check, so a change seen while client is null is not
        // sent later.
        lastNoticeStatus = notificationStatus

        client?.let { client ->
            val packet = ZTPData().apply {
                clientId = client.clientId
                type = 7
                subType = 3
                setPayload(JSONObject().apply { put("notification", notificationStatus) }.toString().toByteArray(Charsets.UTF_8))
                format = 1
                status = 0
                messageId = client.newMessageId(client.clientId).value
            }.wrapData(client.crypto, client.cryptoKey)
            client.launchTask { client.send(packet) }
        }
    }


    /**
     * 上报推送点击事件
     */
    fun submitClick(mId: String) {
        // Unlike setNoticeStatus, this report also needs a live connection and a non-empty id, and
        // it is dropped without notice otherwise.
        if (client == null || mId.isEmpty() || !client!!.isConnected()) {
            return
        }

        client?.let { client ->
            val packet = ZTPData().apply {
                clientId = client.clientId
                type = 7
                subType = 1
                setPayload(JSONObject().apply { put("m_id", mId) }.toString().toByteArray(Charsets.UTF_8))
                format = 1
                status = 0
                messageId = client.newMessageId(client.clientId).value
            }.wrapData(client.crypto, client.cryptoKey)
            client.launchTask { client.send(packet) }
        }
    }

    /**
     * Passes each callback to every registered listener in turn.
     */
    val internalZTPListener = object : ZTPListener() {
        override fun onData(data: ZTPData?) {
            listeners.forEach { it.onData(data) }
        }

        override fun onStateChanged(state: Boolean) {
            listeners.forEach {
                it.onStateChanged(state)
            }
        }

        override fun onSent(data: ZTPData) {
            listeners.forEach {
                it.onSent(data)
            }
        }

        override fun onError(code: Int, msg: String) {
            listeners.forEach { it.onError(code, msg) }
        }
    }

}
