package com.ixbenor.hulk.socket

import androidx.annotation.Keep
import com.ixbenor.hulk.notification.NotificationEntity

/**
 * Kept from shrinking so implementations and callers keep these names. onToken may receive a null
 * tid.
 */
@Keep
interface HulkMsgListener {

    /**
     * 登录成功后，返回TID
     * @param tid
     */
    fun onToken(tid: String?)

    /**
     * 收到消息的回调
     * @param data
     */
    fun onMessage(data: NotificationEntity)

    /**
     * 收到字符串消息的回调
     * @param str
     */
    fun onTranceMsg(str: String)

    /**
     * 发生错误的回调
     * @param code
     * @param msg
     */
    fun onError(code: Int, msg: String)

    /**
     * socket消息，撤回回调
     * @param msgId
     */
    fun onWithdrawn(msgId: Long)

    /**
     * socket携独自定义的设备指令NotificationOpen的回调
     * @param isOpen
     */
    fun onNotificationOpen(isOpen: Boolean)
}
