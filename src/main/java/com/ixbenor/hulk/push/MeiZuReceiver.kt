/*
 * Handles Meizu push SDK broadcasts. The registration push id and the content of clicked
 * notifications go to MeiZuPush.callback. Unregistration, switch, tag, alias and arrival events do
 * nothing beyond what the superclass calls do.
 */
package com.ixbenor.hulk.push

import android.content.Context
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus
import com.ixbenor.hulk.push.manufacturer.MeiZuPush

class MeiZuReceiver : MzPushMessageReceiver() {

    override fun onRegisterStatus(context: Context?, status: RegisterStatus?) {
        // The callback is nullable, so an event that arrives before one is set is dropped. A null
        // status gives a null token rather than an exception.
        MeiZuPush.callback?.onToken("魅族", status?.pushId)
    }

    override fun onUnRegisterStatus(context: Context?, status: UnRegisterStatus?) {
    }

    override fun onPushStatus(context: Context?, status: PushSwitchStatus?) {
    }

    override fun onSubTagsStatus(context: Context?, status: SubTagsStatus?) {
    }

    override fun onSubAliasStatus(context: Context?, status: SubAliasStatus?) {
    }

    override fun onNotificationClicked(context: Context?, message: MzPushMessage?) {
        super.onNotificationClicked(context, message)
        // The raw message content is passed as the extras string, without the EncodeUtils decoding
        // that MiReceiver applies.
        MeiZuPush.callback?.onNotifyMessageOpened(message?.content)
    }

    override fun onNotificationArrived(context: Context?, message: MzPushMessage?) {
        super.onNotificationArrived(context, message)
    }

}
