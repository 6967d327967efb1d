/*
 * Receives Xiaomi push broadcasts and reports registration ids and clicked-notification extras to
 * MiPush.instance.callback. A successful register command result supplies the id, which is posted
 * to the main looper before dispatch. onReceiveRegisterResult reports a null token.
 */
package com.ixbenor.hulk.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.ixbenor.hulk.push.manufacturer.MiPush
import com.ixbenor.hulk.push.utils.EncodeUtils

class MiReceiver : PushMessageReceiver() {

    /**
     * Each receiver instance gets its own handler, and posting through it runs onToken on the main
     * thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage) {
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage) {
        // Clicked content is decoded with EncodeUtils before it reaches the callback as extras.
        val extras = EncodeUtils.decode(message.content)
        MiPush.instance.callback?.onNotifyMessageOpened(extras)
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage) {
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage) {
        val command = message.command
        val regId =
            if (message.commandArguments != null && message.commandArguments.size > 0) message.commandArguments[0] else null
        if ("register" == command && 0L == message.resultCode) {
            mainHandler.post {
                dispatchRegId(regId)
            }
        }
    }

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage) {
        MiPush.instance.callback?.onToken("小米", null)
    }

    companion object {
        fun dispatchRegId(regId: String?) {
            MiPush.instance.callback?.onToken("小米", regId)
        }
    }
}
