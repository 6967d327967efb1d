// Stand-in for Xiaomi's push SDK: no Xiaomi cloud is reached here. Only the members that this project
// calls or overrides; a registration id reaches the app only when the host calls the receiver, as
// Xiaomi's service would.
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class PushMessageReceiver : BroadcastReceiver() {
    // Xiaomi's service calls the methods below directly; no broadcast carries them here.
    override fun onReceive(context: Context?, intent: Intent?) {}

    open fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage) {}

    open fun onNotificationMessageClicked(context: Context?, message: MiPushMessage) {}

    open fun onNotificationMessageArrived(context: Context?, message: MiPushMessage) {}

    open fun onCommandResult(context: Context?, message: MiPushCommandMessage) {}

    open fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage) {}
}

class MiPushMessage(val content: String)

class MiPushCommandMessage(val command: String?, val commandArguments: List<String>?, val resultCode: Long)

object MiPushClient {
    /**
     * Does nothing; Xiaomi's registerPush starts a registration whose result reaches
     * onReceiveRegisterResult and onCommandResult.
     */
    fun registerPush(context: Context?, appId: String?, appKey: String?) {}
}
