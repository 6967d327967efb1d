// Stand-in for Meizu's push SDK: no Meizu cloud is reached here. Only the members that this project calls
// or overrides; a push id reaches the app only when the host calls the receiver, as Meizu's service would.
package com.meizu.cloud.pushsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

abstract class MzPushMessageReceiver : BroadcastReceiver() {
    // Meizu's service calls the methods below directly; no broadcast carries them here.
    override fun onReceive(context: Context?, intent: Intent?) {}

    abstract fun onRegisterStatus(context: Context?, status: RegisterStatus?)

    abstract fun onUnRegisterStatus(context: Context?, status: UnRegisterStatus?)

    abstract fun onPushStatus(context: Context?, status: PushSwitchStatus?)

    abstract fun onSubTagsStatus(context: Context?, status: SubTagsStatus?)

    abstract fun onSubAliasStatus(context: Context?, status: SubAliasStatus?)

    open fun onNotificationClicked(context: Context?, message: MzPushMessage?) {}

    open fun onNotificationArrived(context: Context?, message: MzPushMessage?) {}
}

object PushManager {
    /**
     * Does nothing; Meizu's PushManager.register starts a registration whose push id reaches the
     * receiver's onRegisterStatus.
     */
    fun register(context: Context?, appId: String?, appKey: String?) {}
}
